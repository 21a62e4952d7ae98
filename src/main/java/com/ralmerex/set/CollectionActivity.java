/*
 * Shows the signed-in user's favourite products as a paged list with pull-to-refresh, load-more,
 * opening a product's detail screen, and removing a favourite. Refresh, load-more and reload all
 * funnel into loadFavorites, which sends a Volley GET with a bearer token. They share the fields
 * pageIndex, lastPageIndex and loadMode, which must be set before the call so the response
 * handlers know how to merge rows and where to roll back. Deleting a favourite goes through
 * onCancel and deleteFavorite, and a successful delete triggers a refresh so the list matches the
 * server.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.set.adapter.ProductAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenRefresher;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*@Description:我的收藏界面
 */
public class CollectionActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, ProductAdapter.CancelListener {

    /**
     * One-based page number sent to the server; it is advanced before a load-more request and
     * restored from lastPageIndex when that request fails or returns nothing.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * The two modes are negative so that neither can clash with loadMode's default of 0, which the
     * response handlers treat as the first load.
     */
    private final int refreshMode = -1;   //刷新标识
    private final int loadMoreMode = -2;  //加载更多标识
    /**
     * Left at 0 until the first refresh or load-more sets it. Once set, it is never put back to 0.
     */
    private int loadMode;                 //加载模式
    /**
     * Page to fall back to if the current request fails, e.g. pageIndex 2 to 3 on load-more keeps
     * 2 here.
     */
    private int lastPageIndex = 1;
    private ProductAdapter adapter;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful refresh or first load. It is the list onCancel indexes
     * into, so its order must stay in step with the adapter's rows.
     */
    private List<Product> products;

    @Override
    protected void initViews() {
        titleView.setText("商品收藏");
    }

    @Override
    protected View createContentView() {
        // The content view uses the full content layout and wires it up through initContentView.
        View view = AppUtils.inflateViewIn(context, R.layout.aty_collection);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View parent) {
        refreshLayout = (VpSwipeRefreshLayout) parent.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.scrollToPosition(0);
        // Starts with no data; rows arrive later through replaceAll or addAll in the load
        // response.
        adapter = new ProductAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Fired by the adapter's load-more footer; without a network it shows the footer's error
        // view and leaves the page counters untouched.
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // Save the current page before advancing, so a failed or empty page can roll back,
                // e.g. from 3 to 2.
                lastPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadFavorites();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Product product, int position) {
                // Opening the detail screen is blocked offline, so the product id is never passed
                // on without a connection.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", product.getProductId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateViewIn(context, R.layout.goods_empty);
    }

    /**
     * 获取收藏列表
     */
    private void loadFavorites() {
        // Paging values go in the query string as text, e.g. pageIndex=2&pageSize=15.
        RequestParams params = new RequestParams();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        StringRequest request = new StringRequest("https://api.shop.example/api/product/getfavoriteslist?" + params.toString(),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Only the first load (loadMode 0) switches the screen from its loading
                        // state to the content state.
                        if (loadMode == 0) {
                            showContentState();
                        }
                        // Stops the pull-to-refresh spinner for every mode, success or not.
                        refreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(s)) {
                            adapter.showErrorView();
                            return;
                        }
                        AppUtils.logNoOp("返回结果：" + s);
                        ResultData data = JsonUtils.fromJson(s, ResultData.class);
                        // A successful result with no data payload shows the empty screen in every
                        // mode.
                        if (data.isSuccess()) {
                            if (data.getData() == null) {
                                showEmptyState();
                                return;
                            }
                            List<Product> rows = JsonUtils.fromJson(data.getData(), ProductData.class).getRows();
                            // Load-more appends; refresh and the first load take the other branch.
                            if (loadMode == loadMoreMode) {
                                if (rows == null || rows.size() == 0) {
                                    //上拉加载更多，之后返回rows的size为0
                                    adapter.showNoMoreView();
                                    // An empty page means the last request went past the end, so
                                    // the counter returns to the last page that had rows.
                                    pageIndex = lastPageIndex;
                                    AppUtils.showToast("已经加载完全部商品");
                                } else {
                                    products.addAll(rows);
                                    adapter.addAll(rows);
                                    // A short page is the last one: with pageSize 15, a page of 9
                                    // rows shows the no-more footer at once.
                                    if (rows.size() < pageSize) {
                                        AppUtils.showToast("已经加载完全部商品");
                                        adapter.showNoMoreView();
                                    }
                                }
                            } else {
                                // Refresh and the first load replace the whole list; products
                                // holds a copy of these rows, and load-more rows are added to
                                // both products and the adapter.
                                products = rows == null ? null : new ArrayList<>(rows);
                                if (products == null || products.size() == 0) {
                                    showEmptyState();
                                } else {
                                    adapter.replaceAll(rows);
                                    // The same short-page rule as load-more, e.g. 4 rows on page 1
                                    // means there is nothing to load next.
                                    if (products.size() < pageSize) {
                                        adapter.showNoMoreView();
                                    }
                                }
                            }
                        } else {
                            // A server-reported failure during load-more rolls back the page and
                            // offers a retry through the footer's error view.
                            if (loadMode == loadMoreMode) {
                                pageIndex = lastPageIndex;
                                adapter.showErrorView();
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Runs for every mode, so a failed refresh puts back the page the list was
                        // on before it was reset to 1.
                        pageIndex = lastPageIndex;
                        if (loadMode == 0) showErrorState();
                        if (loadMode == refreshMode) refreshLayout.setRefreshing(false);
                        if (loadMode == loadMoreMode) adapter.showErrorView();
                        if (volleyError != null && volleyError.networkResponse != null) {
                            // A 401 response hands off to TokenRefresher instead of a toast. This
                            // request is not re-sent here.
                            if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                TokenRefresher.refreshToken(context);
                            } else {
                                AppUtils.showToastResource(R.string.data_fail);
                            }
                        } else {
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 删除收藏
     */
    private void deleteFavorite(int productId) {
        // The loading dialog stays up until one of the two listeners dismisses it.
        LoadingHelper.show(context);
        StringRequest request = new StringRequest("https://api.shop.example/api/product/deletefavorite?productId=" + productId,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LoadingHelper.dismiss();
                        if (TextUtils.isEmpty(s)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        AppUtils.logNoOp("返回结果：" + s);
                        ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                        // The server's message is shown whether the delete succeeded or not. The
                        // concatenation with an empty string turns a null message into text.
                        AppUtils.showToast("" + resultData.getMessage());
                        if (resultData.isSuccess()) {
                            // Reloads from page 1 so the removed product disappears and positions
                            // in products match the adapter again.
                            onRefresh();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingHelper.dismiss();
                        if (volleyError != null && volleyError.networkResponse != null) {
                            if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                TokenRefresher.refreshToken(context);
                            } else {
                                AppUtils.showToastResource(R.string.data_fail);
                            }
                        } else {
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void reloadData() {
        // Offline, this goes straight to the error state without touching the page counters or
        // loadMode.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadFavorites();
    }


    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        // Remember the page in use so that, if the refresh fails, the error listener restores it.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadFavorites();
    }

    /**
     * 删除收藏
     */
    @Override
    public void onCancel(int position) {
        // Offline taps on the cancel control are ignored after a toast, so no loading dialog is
        // shown.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The position is looked up in products, the rows from the latest refresh or first load
        // plus the rows added by load-more.
        deleteFavorite(products.get(position).getProductId());
    }
}
