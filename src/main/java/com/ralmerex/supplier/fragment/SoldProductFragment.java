/*
 * Shows the supplier's sold-out products (sale state 2) in a paged list whose adapter gets no row
 * action listener. The first load, pull-to-refresh, the adapter's load-more callback and the
 * ACTION_PRODUCT_SELL broadcast set pageIndex, previousPage and loadMode before calling
 * loadProducts. Its callbacks read loadMode to append rows, replace the list or roll the page
 * back. The receiver, registered on the hosting activity in loadData and removed in onDestroy,
 * lets the on-sale list trigger a reload after it marks a product sold out.
 */
package com.ralmerex.supplier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.ProductInventoryAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已售罄的商品页面
 */
public class SoldProductFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 刷新布局
     */
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * 分页信息
     */
    private int pageIndex = 1;
    /**
     * Page length sent with each request. A shorter reply marks the end of the list: asking for 15
     * and getting 6 shows the end footer.
     */
    private int pageSize = 15;

    /**
     * 当前是下拉刷新还是上拉加载模式
     */
    private int loadMode;
    /**
     * These are negative so they differ from loadMode's default of 0, which the error callback
     * reads as the first load.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;

    /**
     * 0代表下架，1代表上架，2代表售罄
     */
    private int saleState = 2;

    /**
     * 数据集合
     */
    private List<Product> products = new ArrayList<>();

    /**
     * No row operation listener is set on this adapter, so its rows only display products.
     */
    private ProductInventoryAdapter adapter;

    /**
     * 记录上一页是第几面，加载过程中出现问题，页码退回到上一页
     */
    private int previousPage = 1;

    /**
     * Set after registering on the activity and cleared after unregistering, so each step happens
     * once per registration.
     */
    private boolean receiverRegistered;

    /**
     * refreshLayout, recyclerView and adapter are assigned only in initViews, called from here.
     * loadProducts' callbacks use all three.
     */
    @Override
    protected View createSuccessView() {
        View rootView = AppUtils.inflateView(R.layout.aty_recyclerview);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        //总的refreshLayout
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        adapter = new ProductInventoryAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Offline, the footer shows the error layout and pageIndex is kept. Otherwise the page is
        // saved before advancing, so 1 becomes previousPage 1 and pageIndex 2, ready for rollback.
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                previousPage = pageIndex;
                pageIndex++;
                loadMode = modeLoadMore;
                loadProducts();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 请求产品列表接口
     */
    private void loadProducts() {
        // The body uses the current pageIndex and saleState 2, so callers must set the paging
        // fields and loadMode first.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("pageIndex", pageIndex);
            requestParams.put("pageSize", pageSize);
            requestParams.put("saleState", saleState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/product/getmyproductlist", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoadedPage();
                if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                }
                //返回结果
                if (response != null) {
                    AppUtils.logNoOp("返回结果：" + response.toString());
                    ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
                    if (result.isSuccess()) {
                        ProductData data = JsonUtils.fromJson(result.getData(), ProductData.class);
                        //先单独获取list集合
                        List<Product> pageProducts = data == null ? null : data.getRows();
                        if (loadMode == modeLoadMore) {//加载更多
                            // Rows go into products as well as the adapter, so both hold the same
                            // list.
                            if (pageProducts != null && pageProducts.size() != 0) {
                                products.addAll(pageProducts);
                                adapter.addAll(pageProducts);
                                if (pageProducts.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {//没有数据了
                                // No rows after advancing: the end footer is shown and pageIndex
                                // is restored, so the next load-more asks for the same page again.
                                adapter.showNoMoreView();
                                pageIndex = previousPage;
                            }
                        } else {//下拉刷新
                            // The first load (loadMode 0) and a refresh both replace the whole
                            // list and scroll back to the top.
                            products = pageProducts;
                            if (products != null && products.size() != 0) {
                                recyclerView.scrollToPosition(0);
                                adapter.replaceAll(products);
                                if (products.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {//显示空页面
                                showEmptyPage();
                            }
                        }
                    } else if (loadMode == modeLoadMore) {
                        pageIndex = previousPage;
                        adapter.showErrorView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A refresh from page 3 set pageIndex to 1 and previousPage to 3. Failing restores
                // 3, which matches the old rows still on screen.
                pageIndex = previousPage;
                if (loadMode == 0) {//首次加载
                    showErrorPage();
                } else if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == modeLoadMore) {
                    adapter.showErrorView();
                }
                // A 401 starts a token refresh. Any other failure, including one with no
                // networkResponse such as a timeout, shows the generic toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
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
                // Built at send time, so the header uses the token PrefsStore holds then.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // Registers the ACTION_PRODUCT_SELL receiver before the network check, so a later
        // broadcast can still reload the list after an offline first attempt.
        registerRefreshReceiver();
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        loadProducts();
    }

    /**
     * Offline, the spinner is stopped here because no request will run to stop it.
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadProducts();
    }

    /**
     * Called by the receiver. It does the same reset as onRefresh, and offline it only shows a
     * toast.
     */
    public void reloadFirstPage() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadProducts();
    }

    /**
     * Reloads the first page when another screen broadcasts ACTION_PRODUCT_SELL, as the on-sale
     * list does after marking a product sold out.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_PRODUCT_SELL")) {//刷新已售罄的这个页面
                reloadFirstPage();
            }
        }
    };

    public void registerRefreshReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PRODUCT_SELL");
        // The receiver is registered on the hosting activity, and onDestroy uses the same activity
        // to unregister it.
        getActivity().registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        // The getActivity check skips unregistering when the fragment is no longer attached; the
        // flag then stays set.
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * This layout is shown by showEmptyPage when the first page comes back empty.
     */
    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.goods_empty);
    }

}
