/*
 * Shows a category browser: top-level categories in a list, the selected category's children in a
 * grid, and a header that opens the whole category. reloadData serves the list from a same-day
 * PrefsStore cache under acCategories or fetches it, and showCategories then fills both adapters.
 * Tapping a child or the header starts GoodsActivity with the parent id, a child position (-1 for
 * the header) and the full child list as parcelables. cateId and selectedIndex are the state
 * shared by these handlers. The cart button opens CartActivity, going through LoginActivity first
 * when no user id is stored.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CategoryMenuAdapter;
import com.ralmerex.adapter.ChildCategoryAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Category;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.set.CartActivity;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryacActivity extends BaseActivity2 implements View.OnClickListener {
    private List<Category> categories;
    /**
     * Id of the currently selected top-level category; the header click sends it as both pCateId
     * and cate_id.
     */
    private int cateId;
    private CategoryMenuAdapter parentAdapter;
    private ChildCategoryAdapter childAdapter;
    private TextView headerTextView;
    private ScrollView scrollView;
    /**
     * Index of the parent whose children are in the grid. It starts at 0, so the first category is
     * shown first.
     */
    private int selectedIndex;

    private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            //返回顶部
            scrollView.smoothScrollTo(0, 0);
            // Re-tapping the current parent skips rebuilding the adapters.
            if (selectedIndex == position) {
                return;
            }
            selectedIndex = position;
            cateId = categories.get(position).getCategoryId();
            parentAdapter.setCategories(categories, categories.get(position).getCategoryId());
            childAdapter.setCategories(categories.get(position).getChildren());
            // The grid is told to refresh explicitly after its data is replaced.
            childAdapter.notifyDataSetChanged();
            // The header label is rebuilt from the newly selected category's name.
            headerTextView.setText("进入" + categories.get(position).getCategoryName() + "频道  >");
        }
    };

    private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Intent intent = new Intent(context, GoodsActivity.class);
            // position indexes into the children list, which travels under "children" so
            // GoodsActivity receives every sibling of the tapped child.
            intent.putExtra("position", position);
            intent.putExtra("pCateId", categories.get(selectedIndex).getCategoryId());
            intent.putExtra("cate_id", categories.get(selectedIndex).getChildren().get(position).getCategoryId());
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("children", (ArrayList) categories.get(selectedIndex).getChildren());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Request code for the login screen and the result code it must return. onActivityResult opens
     * the cart only when both match.
     */
    private final int requestCodeLogin = 2;
    private final int resultCodeOk = 1;

    @Override
    protected void initViews() {
        searchEditText.setVisibility(View.VISIBLE);
        // The search box cannot take focus, so a tap opens SearchActivity instead of letting the
        // user type here.
        searchEditText.setFocusable(false);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        shopButton.setVisibility(View.VISIBLE);
        shopButton.setOnClickListener(this);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.fragment_main_category);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View parent) {
        // The layout is the category tab's: its recycler panes give way to this screen's list and grid.
        parent.findViewById(R.id.swipeLayout).setVisibility(View.GONE);
        parent.findViewById(R.id.llAcCate).setVisibility(View.VISIBLE);
        // Kept so the parent click handler can scroll the child grid back to the top.
        scrollView = (ScrollView) parent.findViewById(R.id.svChildren);
        headerTextView = (TextView) parent.findViewById(R.id.tvCate);
        // Header taps are handled in onClick under R.id.tvCate.
        headerTextView.setOnClickListener(this);
        ListView parentList = (ListView) parent.findViewById(R.id.lvParent);
        parentAdapter = new CategoryMenuAdapter(context);
        parentList.setAdapter(parentAdapter);
        parentList.setOnItemClickListener(parentItemClickListener);
        MyGridView childGrid = (MyGridView) parent.findViewById(R.id.gvChildren);
        childAdapter = new ChildCategoryAdapter(context);
        childGrid.setAdapter(childAdapter);
        childGrid.setOnItemClickListener(childItemClickListener);
    }

    private void showCategories() {
        if (categories != null && categories.size() > 0) {
            // The header text and the parent highlight come from index 0, while cateId and the
            // children come from selectedIndex. On a first load selectedIndex is 0, so all of them
            // refer to the same category.
            headerTextView.setText("进入" + categories.get(0).getCategoryName() + "频道  >");
            cateId = categories.get(selectedIndex).getCategoryId();
            parentAdapter.setCategories(categories, categories.get(0).getCategoryId());
            childAdapter.setCategories(categories.get(selectedIndex).getChildren());
        }
    }

    @Override
    protected void reloadData() {
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        } else {
            // The cache is used only if it was saved on the current day and its string is
            // non-empty; otherwise a fresh request is made. Offline, nothing is loaded, even when
            // a cache exists.
            int currentDay = DateUtils.currentDay();
            int day = PrefsStore.loadInt("acCategories_time", 0);
            if (currentDay == day && !TextUtils.isEmpty(PrefsStore.loadString("acCategories"))) {
                showContentState();
                categories = JsonUtils.parseCategories(PrefsStore.loadString("acCategories"));
                showCategories();
            } else {
                requestCategories();
            }
        }
    }

    private void requestCategories() {
        String url = "https://api.store.example/api/Category/GetACList";
        // The request has no query string and keeps every element of the reply, unlike
        // CategoryActivity, which removes the first.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showContentState();
                // An empty reply shows a toast but leaves the content state in place.
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常.获取数据失败！");
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    categories = JsonUtils.parseCategories(response);
                    // The cache is written only for a non-empty list, so an empty reply never
                    // overwrites a good cached list.
                    if (categories != null && categories.size() > 0) {
                        PrefsStore.saveString("acCategories", new Gson().toJson(categories));
                        PrefsStore.saveInt("acCategories_time", DateUtils.currentDay());
                        showCategories();
                    } else {
                        showEmptyState();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the error state and a toast; a 401 additionally starts a
                // token refresh.
                showErrorState();
                AppUtils.showToast("数据异常.获取数据失败！");
                if (error != null && error.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + error.networkResponse.statusCode);
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCate:
                Intent intent = new Intent(context, GoodsActivity.class);
                // Position -1 stands in for a child index, and cateId fills both id extras, so the
                // receiver gets the parent alone along with its full child list.
                intent.putExtra("position", -1);
                intent.putExtra("pCateId", cateId);
                intent.putExtra("cate_id", cateId);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("children", (ArrayList) categories.get(selectedIndex).getChildren());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ibShop:
                // An empty stored user id is treated as logged out. Login is started for a result,
                // and onActivityResult continues to the cart.
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), requestCodeLogin);
                } else {
                    startActivity(new Intent(context, CartActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only login result code 1 under request code 2 opens the cart; any other result leaves
        // the user on this screen.
        if (resultCodeOk == resultCode && requestCode == requestCodeLogin) {
            startActivity(new Intent(context, CartActivity.class));
        }
    }

    @Override
    protected View createEmptyView() {
        return null;
    }
}
