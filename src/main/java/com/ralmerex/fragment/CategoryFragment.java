/*
 * Shows a two-pane product category browser: a narrow list of top-level categories beside a
 * three-column grid that flattens every category into a title row, an optional banner and its
 * sub-categories. Categories are fetched over HTTP with a bearer token; bindCategories then feeds
 * the raw list to the level 1 adapter and the flattened list to the level 2 adapter. Tapping a
 * level 1 row scrolls the grid to that category's title. Scrolling the grid by hand moves the
 * level 1 highlight to match. The level2TargetPosition field decides which of the two directions
 * is active at a given moment.
 */
package com.ralmerex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.DiscoverLevel1Adapter;
import com.ralmerex.adapter.DiscoverLevel2Adapter;
import com.ralmerex.adapter2.OnItemClickListener;
import com.ralmerex.decoration.IndexLevel2ItemDecoration;
import com.ralmerex.goods.GoodsList2Activity;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.TopSnappedLayoutManager;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.UrlUtils;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private VpSwipeRefreshLayout swipeLayout;

    RecyclerView level1Recycler;


    RecyclerView level2Recycler;
    private List<Category> categories;
    /**
     * Both adapters are created in initViews, before any data arrives, so bindCategories and the
     * scroll listeners can use them directly.
     */
    public DiscoverLevel1Adapter level1Adapter;
    public DiscoverLevel2Adapter level2Adapter;
    public LinearLayoutManager level1LayoutManager;
    public TopSnappedLayoutManager level2LayoutManager;
    private List<Category> displayItems = new ArrayList<>();
    private String bannerUrl = "http://imgcdn.shop.example/static/cattopbanner.png";
    private float scrollThreshold = -1;
    /**
     * Marker distinct from -1, which the code treats as "not found". While level2TargetPosition
     * holds a real position, scroll-driven level 1 sync is suppressed.
     */
    private final int NO_POSITION = -1024;
    /**
     * Holds the grid position of a category being scrolled to after a level 1 tap; it is reset to
     * NO_POSITION once the grid goes idle or the user starts dragging.
     */
    private int level2TargetPosition = NO_POSITION;
    private int selectedPosition;
    private int scrollPosition;
    private Unbinder unbinder;
    /**
     * Level 1 index last highlighted by scroll sync; it lets syncLevel1WithScroll skip re-centring
     * and re-highlighting while the top title stays the same.
     */
    private int lastTopPosition;


    public CategoryFragment() {
    }


    @Override
    protected View createSuccessView() {
        // The views must exist before initViews runs, because initViews looks up the refresh
        // layout and both lists in this inflated tree.
        View view = AppUtils.inflateView(R.layout.fragment_main_category);
        unbinder = ButterKnife.bind((Activity) context);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        level1Recycler = (RecyclerView) view.findViewById(R.id.ervLevel1);
        level2Recycler = (RecyclerView) view.findViewById(R.id.ervLevel2);
        initRecyclers();
    }

    /**
     * Builds the flat grid list in category order: the title, then a banner if adsFile is set,
     * then each child. For example, category A with an ad and two children plus category B with
     * null children gives A title(0,0), banner(0,0), child(0,0), child(0,1), B title(1,1) as
     * (parent, child) pairs.
     */
    private void bindCategories() {
        // Cleared in place rather than replaced, so a refresh rebuilds the same list instance that
        // the level 2 adapter was given.
        if (displayItems != null)
            displayItems.clear();
        // With a null or empty category list, neither adapter is updated, so the previously shown
        // data stays on screen.
        if (categories != null && categories.size() > 0) {
            setLevel1Data(categories);
            for (int i = 0; i < categories.size(); i++) {
                Category item = categories.get(i);
                item.setElementType("title");
                item.setParentPosition(i);
                item.setChildPosition(i);
                displayItems.add(item);
                if (!TextUtils.isEmpty(item.getAdsFile())) {
                    Category banner = new Category();
                    banner.setElementType("banner");
                    banner.setParentPosition(i);
                    banner.setChildPosition(0);
                    banner.setAdsFile(item.getAdsFile());
                    banner.setTargetUrl(item.getTargetUrl());
                    displayItems.add(banner);
                }
                if (item.getChildren() == null) {
                    continue;
                }
                for (int j = 0; j < item.getChildren().size(); j++) {
                    Category category = item.getChildren().get(j);
                    category.setElementType("webview");
                    category.setParentPosition(i);
                    category.setChildPosition(j);
                    displayItems.add(category);
                }
            }
            setLevel2Data(displayItems);
        }
    }

    private void setLevel1Data(List<Category> data) {
        level1Adapter.setData(data);
        level1Adapter.notifyDataSetChanged();
    }

    private void setLevel2Data(List<Category> data) {
        level2Adapter.setData(data);
        level2Adapter.notifyDataSetChanged();
    }


    /**
     * 请求数据
     */
    @Override
    protected void loadData() {
        // The content page is shown before the network check so the views exist; without a
        // connection the error page replaces it.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int mon = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        loadCategories();
    }

    /**
     * 从网络获取数据,并解析
     */
    private void loadCategories() {
        // The header override below reads the access token each time the request is built, so a
        // token refreshed after a 401 is used by the next load.
        StringRequest request = new StringRequest("https://api.shop.example/api/product/getnewcatelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both listeners stop the pull-to-refresh spinner, whichever way the request ends.
                swipeLayout.setRefreshing(false);
                AppUtils.logNoOp(">>>成功...." + s);
                showLoadedPage();
                if (!TextUtils.isEmpty(s)) {
                    ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                    if (resultData.isSuccess()) {
                        Gson gson = new Gson();
                        categories = JsonUtils.parseCategories(resultData.getData());
                        if (categories != null && categories.size() > 0) {
                            // A successful load resets the selection to the first category, then
                            // caches the categories as JSON along with the day of the month they
                            // were saved on.
                            selectedPosition = 0;
                            bindCategories();
                            PrefsStore.saveString("categories", gson.toJson(categories));
                            AppUtils.logNoOp(">>>" + gson.toJson(categories));
                            PrefsStore.saveInt("categories_time", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        } else AppUtils.showToastResource(R.string.data_fail);

                    } else {
                        AppUtils.showToast(resultData.getMessage());
                    }
                } else {
                    // Only an empty body shows the error page; a server-side failure shows the
                    // server's message and leaves the loaded page up.
                    showErrorPage();
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeLayout.setRefreshing(false);
                showErrorPage();
                // Only an HTTP 401 with a network response triggers a token refresh; any other
                // error just shows the error page.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * RecyclerView初始化
     */
    private void initRecyclers() {
        initLevel1();
        initLevel2();
    }

    /**
     * level1
     */
    private void initLevel1() {
        level1Adapter = new DiscoverLevel1Adapter();
        level1Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onLevel1Selected(position);
            }
        });
        level1LayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        level1Recycler.setLayoutManager(level1LayoutManager);
        level1Recycler.setAdapter(level1Adapter);
        // The level 1 list takes a quarter of the screen width (0.75 / 3) and the grid takes three
        // quarters, so on a 1080 px screen they get 270 px and 810 px.
        level1Recycler.getLayoutParams().width = (int) (ScreenConstants.screenWidth * 0.75 / 3);
    }

    /**
     * level2
     */
    private void initLevel2() {
        level2Adapter = new DiscoverLevel2Adapter();
        level2Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onLevel2ItemClick(position);
            }
        });
        level2LayoutManager = new TopSnappedLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
        level2LayoutManager.setRecycleChildrenOnDetach(true);
        // Title and banner rows span all 3 columns, and sub-categories take one column each. For
        // example, a title, a banner and 5 children lay out as a title row, a banner row, a row of
        // 3 and a row of 2.
        level2LayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int type = level2Adapter.getItemViewType(i);
                if (type == DiscoverLevel2Adapter.TYPE_TITLE || type == DiscoverLevel2Adapter.TYPE_BANNER) {
                    // 返回的数字表示，将其占3个位置(占满)
                    return 3;
                } else {
                    // 将其占一个位置
                    return 1;
                }
            }
        });
        level2Recycler.setLayoutManager(level2LayoutManager);
        level2Recycler.setItemViewCacheSize(10);
        level2Recycler.addItemDecoration(new IndexLevel2ItemDecoration());
        level2Recycler.setAdapter(level2Adapter);
        level2Recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING is left out, so a tap-driven smooth scroll keeps suppressing scroll
                // sync until it comes to rest. A user drag clears it at once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    level2TargetPosition = NO_POSITION;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a tapped category is being scrolled to, the level 1 highlight is not moved
                // by the titles passing by.
                if (level2TargetPosition == NO_POSITION) {
                    syncLevel1WithScroll();
                }
            }
        });
        // Sub-category cells are the most numerous view type, so the pool keeps up to 20 of them
        // for reuse while scrolling.
        RecyclerView.RecycledViewPool viewPool = level2Recycler.getRecycledViewPool();
        viewPool.setMaxRecycledViews(DiscoverLevel2Adapter.TYPE_MINI, 20);
        level2Recycler.getLayoutParams().width = (int) (ScreenConstants.screenWidth * 0.75);
    }


    /**
     * 滚动level1联动
     */
    private void syncLevel1WithScroll() {
        try {
            int targetPosition = findVisibleTitle();
            // -1 means no title is among the visible grid rows, or the top one belongs to the
            // first category and sits below the threshold.
            if (targetPosition == -1) {
                return;
            }
            // When the grid cannot scroll further down, the last level 1 entry is selected, since
            // short final categories may never bring their title to the top.
            if (!level2Recycler.canScrollVertically(1)) {
                targetPosition = level1Adapter.getLastIndex();
            }
            // First brings the target row into the visible part of the level 1 list; centring and
            // highlighting only happen when the target changes.
            if (level1LayoutManager.findFirstVisibleItemPosition() > targetPosition) {
                level1Recycler.smoothScrollToPosition(targetPosition);
            } else if (level1LayoutManager.findLastVisibleItemPosition() < targetPosition) {
                level1Recycler.smoothScrollToPosition(targetPosition);
            }
            if (lastTopPosition != targetPosition) {
                scrollLevel1To(targetPosition);
                lastTopPosition = targetPosition;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 寻找顶部可见的Title的位置
     */
    private int findVisibleTitle() {
        // Walks the visible grid rows from the top and uses only the first title found.
        int first = level2LayoutManager.findFirstVisibleItemPosition();
        int last = level2LayoutManager.findLastVisibleItemPosition();
        if (scrollThreshold == -1) {
            // Computed once, on the first call, as half of the grid's height then; for example 800
            // px gives a 400 px threshold.
            scrollThreshold = level2Recycler.getHeight() * 0.5f;
        }
        for (int i = first; i <= last; i++) {
            Object item = level2Adapter.getItem(i);
            if (item instanceof Category && ((Category) item).isTypeTitle()) {
                // The child index is the adapter position minus the first visible position, since
                // children are laid out in adapter order from the top.
                View view = level2Recycler.getChildAt(i - first);
                // 如果title超过了一半的高度,就让前一个title显示
                if (view.getTop() > scrollThreshold) {
                    // A title lying below the threshold means the previous category still fills
                    // the upper half. For example, category 3's title at top 450 with a 400
                    // threshold selects category 2.
                    return ((Category) item).getParentPosition() - 1;
                }
                return ((Category) item).getParentPosition();
            }
        }
        return -1;
    }

    /**
     * level1的点击事件相应
     *
     * @param position 分类的位置
     */
    private void onLevel1Selected(int position) {
        selectedPosition = position;
        // scrollLevel2ToCategory sets level2TargetPosition, which keeps the grid's own scroll
        // events from moving the level 1 selection during the jump.
        scrollLevel1To(position); // 纵向滚动居中
        scrollLevel2ToCategory(position); // 切换level2的内容
    }

    private void onLevel2ItemClick(int position) {
        Object item = level2Adapter.getItem(position);
        if (item instanceof Category) {
            Category category = (Category) item;
            // A banner with no target URL is ignored. Any other item, title or sub-category, opens
            // the goods list with its type and category ids.
            if (category.isTypeBanner()) {
                if (TextUtils.isEmpty(category.getTargetUrl())) {
                    return;
                }
                startActivity(new Intent(context, WebGoodsActivity.class)
                        .putExtra("urlStr", UrlUtils.signUrl(category.getTargetUrl(), null)));
            } else
                startActivity(new Intent(getActivity(), GoodsList2Activity.class).putExtra("pdtTypeId", category.getPdtTypeId()).putExtra("categoryId", category.getCategoryId()));
        }
    }

    /**
     * 纵向滚动level1,传进来的position会尽量在中央
     *
     * @param position 分类的位置
     */
    private void scrollLevel1To(int position) {
        try {
            int visiableIndex = position - level1LayoutManager.findFirstVisibleItemPosition();
            View view = level1Recycler.getChildAt(visiableIndex);
            if (view != null) {
                // The scroll distance is the row's top minus half the list height. For example, a
                // row at 600 px in a 1000 px list scrolls by 100, bringing it near the middle.
                int distance = view.getTop() - level1Recycler.getHeight() / 2;
                level1Recycler.smoothScrollBy(0, distance);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            // Runs in finally so the highlight changes even when the row is off screen (view is
            // null) or the scroll throws.
            level1Adapter.setSelectedPosition(position);
        }
    }

    /**
     * 纵向滚动level2,使其分类开头的内容展现
     *
     * @param position 分类的位置
     */
    private void scrollLevel2ToCategory(int position) {
        Object obj = level1Adapter.getItem(position);
        if (obj instanceof Category) {
            Category category = (Category) obj;
            // Looks up the grid position of the category's title by its id; the smooth scroll only
            // starts when a position of 0 or more is found.
            level2TargetPosition = level2Adapter.findPositionByCategoryId(category.getCategoryId());
            if (level2TargetPosition > -1) {
                level2Recycler.smoothScrollToPosition(level2TargetPosition);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once and the current content stays, unlike
        // loadData, which shows the error page.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        loadCategories();
    }
}
