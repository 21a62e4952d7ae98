/*
 * Shows the supplier's products with sale state 0 in a paged list and lets a row be put on shelf.
 * The first load, pull-to-refresh, the adapter's load-more callback and the ACTION_PRODUCT_WARE
 * broadcast set pageIndex, previousPage and loadMode, and then loadProducts applies the reply
 * according to that mode. onShelf passes state 1 to updateProductState. On success the row is
 * removed here and ACTION_PRODUCT_SALE is broadcast, which makes the on-sale list reload its first
 * page.
 */
package com.ralmerex.supplier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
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
 * 仓库中的商品
 * <p>
 * 状态处理如下：
 * 1.标记上架（状态state改为1即可）
 */
public class WarehouseProductFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, ProductInventoryAdapter.ProductOperateListener {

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
     * Sent with each request and compared with the rows returned: asking for 15 and getting 4
     * means the last page was reached, so the end footer is shown.
     */
    private int pageSize = 15;

    /**
     * 当前是下拉刷新还是上拉加载模式
     */
    private int loadMode;
    /**
     * Negative values keep both modes apart from loadMode's default of 0, which the error
     * callback reads as the first load.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;

    /**
     * 0代表下架，1代表上架，2代表售罄
     */
    private int saleState = 0;

    /**
     * 数据集合
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Created with no items and filled only through replaceAll and addAll. Its footer switches
     * between the loading, failure and end-of-list layouts.
     */
    private ProductInventoryAdapter adapter;


    /**
     * 标记之前的操作（0无操作，1上架）
     */
    private int pendingAction;

    /**
     * 记录上一页是第几面，加载过程中出现问题，页码退回到上一页
     */
    private int previousPage = 1;

    /**
     * refreshLayout, recyclerView and adapter are assigned only in initViews, called from here.
     * The loadProducts callbacks use them.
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
        // saved before advancing, so 2 becomes previousPage 2 and pageIndex 3, and a failed page
        // can be undone.
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                pendingAction = 0;
                previousPage = pageIndex;
                pageIndex++;
                loadMode = modeLoadMore;
                loadProducts();
            }
        });
        // Row actions from the adapter come back to this fragment's listener methods, which is how
        // onShelf is reached.
        adapter.setListenerFragment(this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 请求产品列表接口
     */
    private void loadProducts() {
        // The body uses the current pageIndex and saleState 0, so callers must set the paging
        // fields and loadMode before calling.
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
                            if (pageProducts != null && pageProducts.size() != 0) {
                                // Appending to products as well as the adapter keeps
                                // updateProductState's contains check in step with the rows on
                                // screen.
                                products.addAll(pageProducts);
                                adapter.addAll(pageProducts);
                                if (pageProducts.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {//没有数据了
                                adapter.showNoMoreView();
                                // An empty page after advancing restores the old page number, so
                                // the next load-more asks for the same page again.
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
                                // An empty or missing first page switches to the layout returned
                                // by createEmptyView.
                                showEmptyPage();
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A refresh from page 2 set pageIndex to 1 and previousPage to 2. Failing restores
                // 2 so paging matches the old rows still shown.
                pageIndex = previousPage;
                if (loadMode == 0) {//首次加载
                    showErrorPage();
                } else if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == modeLoadMore) {
                    adapter.showErrorView();
                }
                // A 401 starts a token refresh instead of the toast. A failure without a
                // networkResponse, such as a timeout, shows the toast.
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
                // Built at send time, so the bearer header carries the token PrefsStore holds
                // then.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // Registers the receiver before the network check, so a later ACTION_PRODUCT_WARE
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
     * Resets to page 1 in refresh mode and clears pendingAction. Offline, the spinner is stopped
     * here because no response will stop it.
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
        pendingAction = 0;
        loadProducts();
    }

    /**
     * Called by the receiver. It does the same reset as onRefresh but leaves pendingAction as it
     * is, and offline it only shows a toast.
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
     * Reloads the first page whenever another screen broadcasts ACTION_PRODUCT_WARE.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_PRODUCT_WARE")) {
                //刷新仓库
                reloadFirstPage();
            }
        }
    };

    /**
     * Stops a second registration when loadData runs again, and guards the unregister in
     * onDestroy.
     */
    private boolean receiverRegistered;

    public void registerRefreshReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PRODUCT_WARE");
        // The receiver is registered on the hosting activity, and onDestroy uses the same activity
        // to unregister it.
        getActivity().registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        // The getActivity check skips unregistering when the fragment is detached; the flag then
        // stays set.
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.goods_empty);
    }

    @Override
    public void deleteProduct(int position, Product product) {
    }

    /**
     * 标记上架
     */
    @Override
    public void onShelf(int position, Product product) {
        // 1 is the on-sale state code. On success the row leaves this list and the on-sale list is
        // told to reload.
        pendingAction = 1;
        updateProductState(position, product, pendingAction);
    }

    /**
     * 标记下架，这里没用
     */
    @Override
    public void offShelf(int position, Product product) {
    }

    /**
     * 标记售罄，这里没用
     */
    @Override
    public void markSold(int position, Product product) {
    }

    /**
     * 设置商品状态，发送请求
     * 参数：（用GET方式拼接在URI后）
     * productId--产品id               state--状态值
     */
    private void updateProductState(final int position, final Product product, final int productState) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        // LoadingHelper stays shown until one of the two callbacks dismisses it. Offline, the
        // method returns before showing it.
        LoadingHelper.show(context);
        //拼接url
        String params = "?productId=" + product.getProductId() + "&state=" + productState;
        // Product 42 with state 1 produces the query ?productId=42&state=1 on this endpoint.
        String productUrl = "https://api.shop.example/api/product/editproductstate" + params;
        StringRequest request = new StringRequest(productUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        //发广播，说明其他页面有变化
                        if (productState == 1) {//标记上架
                            // Only state 1 sends a broadcast here. The row is removed for any
                            // successful state change.
                            context.sendBroadcast(new Intent("czy.ACTION_PRODUCT_SALE"));
                        }
                        // The row is removed only while the product is still in products. position
                        // is the adapter index captured when the action began.
                        if (products.contains(product)) {
                            products.remove(product);
                            adapter.removeItem(position);
                        }
                    }
                    // The server's message is toasted whether or not the change succeeded.
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // The failure toast is shown even after a 401 starts a token refresh.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

}
