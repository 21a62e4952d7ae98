/*
 * Builds the home screen's tab pager: three fixed pages come first, then one product-list page for
 * each category in the category response. loadData shows the page, registers a broadcast receiver
 * and, when online, calls loadCategories. A successful response fills categories, then bindTabs
 * rebuilds the titles, fragments and adapter, and adjustTabPadding resizes each tab after layout.
 * A category broadcast and a finished token refresh both lead back to loadCategories, so the tabs
 * can be rebuilt several times while the fragment lives. onDestroy removes the receiver that
 * loadData registered.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.goods.LimitedTimeTabAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.model.ResultData;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home page tabs: three fixed pages first, then one page per category fetched from the server. It
 * implements RefreshCallback so that a completed token refresh calls onTokenRefreshed, which fetches the
 * categories again.
 */
public class HomeFragment extends LazyLoadFragment implements TokenRefresher.RefreshCallback {
    /**
     * Titles in tab order. After bindTabs the three fixed titles sit at indices 0 to 2, so
     * category i's name is at index i + 3.
     */
    private List<String> tabTitles = new ArrayList<>();//tab名称列表
    private List<Integer> tabTypes = new ArrayList<>();
    /**
     * Holds only category pages, in server order. The fixed pages go to the adapter separately, so
     * this list is always three entries shorter than tabTitles after bindTabs.
     */
    private ArrayList<com.ralmerex.home.goods.ProductListFragment> tabFragments = new ArrayList<>();
    /**
     * The fixed pages are created once in initViews and reused by every adapter that bindTabs
     * builds.
     */
    private com.ralmerex.home.goods.RecommendFragment firstTabPage;
    private com.ralmerex.home.goods.SpecialFragment secondTabPage;
    private com.ralmerex.home.goods.GoodsFragment thirdTabPage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced on each successful fetch. bindTabs calls size() on it, and onResponse only calls
     * bindTabs right after assigning it.
     */
    private List<Category> categories; //返回分类集合

    @Override
    protected View createSuccessView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_home1, null);
        initViews(view);
        return view;
    }

    /**
     * 初始化页面静态控件
     */
    private void initViews(View view) {
        firstTabPage = new com.ralmerex.home.goods.RecommendFragment();
        secondTabPage = new com.ralmerex.home.goods.SpecialFragment();
        thirdTabPage = new com.ralmerex.home.goods.GoodsFragment();
        viewPager = (ViewPager) view.findViewById(R.id.vpPurchar);
        tabLayout = (TabLayout) view.findViewById(R.id.tl);
        // Linking before any adapter exists lets the TabLayout rebuild its tabs from the adapter's
        // pages whenever bindTabs sets a new one. bindTabs then replaces each tab's view.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void loadData() {
        // The success page is shown and the category receiver registered before the network check,
        // so the page exists even when offline. In that case showErrorPage() is used instead of a fetch.
        showSuccessPage();
        registerCategoryReceiver();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
       loadCategories();
    }

    /**
     * Fetches the category list. A 401 hands off to TokenRefresher, which reports back through
     * onTokenRefreshed. Any other error, or an error with no network response, falls back to showErrorPage().
     * Tabs are rebuilt only when the parsed result reports success.
     */
    private void loadCategories() {
        // The three-argument StringRequest constructor issues a GET. Volley delivers the body as a
        // string to the listener on the main thread.
        StringRequest request = new StringRequest("https://api.shop.example/api/index/getIndexCate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loaded state is shown for every response, including an empty body or a
                // failed result, so the loading page never stays up after a reply. Only an empty
                // body skips parsing.
                showLoadedPage();
                if (TextUtils.isEmpty(response)) return;
                AppUtils.logNoOp("返回结果：" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // When the result reports failure, the existing tabs and categories stay
                // unchanged.
                if (resultData.isSuccess()) {
                    categories = JsonUtils.parseCategories(resultData.getData());
                    bindTabs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    // A 401 starts a token refresh instead of showing the error page.
                    // onTokenRefreshed then sends a new request, which reads whatever token
                    // PrefsStore holds by then.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        //没登录或token过期
                        new TokenRefresher(HomeFragment.this).refreshTokenWithFallback(HomeFragment.this.context);
                    } else {
                        showErrorPage();
                    }
                } else {
                    showErrorPage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // The request is queued on the app-wide Volley queue. Both listeners run later, after this
        // method has returned.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 绑定商品分类
     */

    private void bindTabs() {
        // The lists are cleared rather than replaced, so the same list objects are reused. For
        // example, a fetch with 5 categories after one with 8 leaves 5 category titles, not 13.
        if (null != tabTitles) {
            tabTitles.clear();
        }
        if (null != tabTypes) {
            tabTypes.clear();
        }
        if (null != tabFragments) {
            tabFragments.clear();
        }
        // Example: categories A and B give tabFragments [A, B]. After the inserts below, tabTitles
        // is [three fixed titles, A, B], which makes five tabs.
        for (int i = 0; i < categories.size(); i++) {
            tabTitles.add(categories.get(i).getCategoryName());
            new com.ralmerex.home.goods.ProductListFragment();
            com.ralmerex.home.goods.ProductListFragment pageFragment = com.ralmerex.home.goods.ProductListFragment.newInstance(categories.get(i).getCategoryId(), categories.get(i).getPdtTypeId());
            tabFragments.add(pageFragment);
        }
        //默认推荐
        tabTitles.add(0, "推荐");
        // The inserts at 0, 1 and 2 run in turn after the loop. This keeps the fixed titles first,
        // in that order, and shifts every category title up by three.
        tabTitles.add(1, "自营严选");
        tabTitles.add(2, "联营");
        // The cast requires the context to be a FragmentActivity. The adapter gets the activity's
        // fragment manager, not this fragment's child manager.
        LimitedTimeTabAdapter productTabAdapter = new LimitedTimeTabAdapter(context, ((FragmentActivity) context).getSupportFragmentManager(), tabTitles, tabFragments, firstTabPage, secondTabPage, thirdTabPage);
        viewPager.setAdapter(productTabAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // This runs after setAdapter, so the tab count already matches the new page count. Each
        // tab gets the adapter's custom view for its index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(productTabAdapter.getTabView(i));
            }
        }
        adjustTabPadding(tabLayout);
    }

    /**
     * 1.每个tab宽度设为其文字宽度
     * 2.各tab左右间距相等
     */

    public void adjustTabPadding(final TabLayout tabLayout) {
        // Posting defers the work until after the pending layout pass, when the new tab views can
        // report real widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child 0 of TabLayout is the tab strip. The text view is read through the
                    // private field "textView". If the field is missing, the loop stops at the
                    // exception and any tabs already processed keep their new sizes.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int eachPadding = com.ralmerex.util.ScreenMetrics.dpToPx(tabLayout.getContext(), 10f);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //因为我想要的效果是   字多宽 线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // A text view that has not been laid out reports width 0. measure(0, 0)
                        // passes UNSPECIFIED specs, so the view measures the width its text needs.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            mTextView.getText().toString().length();
                            width = mTextView.getMeasuredWidth();
                        }
                        AppUtils.logNoOp(">>>>" + mTextView.getText().toString().length());
                        AppUtils.logNoOp("width =>>>>" + width);
                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = eachPadding;
                        params.rightMargin = eachPadding;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Any broadcast with this action re-runs loadCategories, which rebuilds every tab if the fetch
     * succeeds. Other actions are ignored.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_HOME_CATE")) {
                loadCategories();
            }
        }
    };

    public void registerCategoryReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("czy.ACTION_HOME_CATE");
        // The receiver is registered on the fragment's context, so onDestroy unregisters it from
        // that same context.
        context.registerReceiver(categoryReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        AppUtils.logNoOp(">>>关闭广播注销l");
        // The field is nulled after unregistering, so a second pass through onDestroy skips the
        // call. The catch covers a receiver that was never registered, for example when loadData
        // did not run.
        if (categoryReceiver != null) {
            try {
                context.unregisterReceiver(categoryReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            categoryReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTokenRefreshed(boolean isSuccess) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        loadCategories();
    }
}
