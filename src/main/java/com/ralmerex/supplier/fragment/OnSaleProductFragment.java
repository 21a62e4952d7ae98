/*
 * Shows the supplier's products with sale state 1 in a paged list and lets a row be marked sold
 * out or taken off shelf. The first load, pull-to-refresh, the adapter's load-more callback and
 * the ACTION_PRODUCT_SALE broadcast each set pageIndex, previousPage and loadMode and then call
 * loadProducts. Its callbacks read loadMode to decide whether to append rows, replace the list or
 * roll the page back. Row actions go through updateProductState, which on success removes the row
 * and broadcasts ACTION_PRODUCT_SELL or ACTION_PRODUCT_OFF so other lists can reload. The receiver
 * is registered in loadData and unregistered in onDestroy.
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
 * 出售中的product
 * <p>
 * 可以将这个产品下架
 * <p>
 * 业务逻辑：</br>
 * 1.仓库中的商品上架，则变成这种状态</br>
 */
public class OnSaleProductFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, ProductInventoryAdapter.ProductOperateListener {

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
     * Sent with every list request and also compared with the row count of each reply. A reply
     * shorter than 15 rows means the server has nothing after it, so the end-of-list footer is
     * shown.
     */
    private int pageSize = 15;

    /**
     * 当前是下拉刷新还是上拉加载模式
     */
    private int loadMode;
    /**
     * Both mode values are negative, so neither equals loadMode's default of 0. The error
     * callback treats 0 as the initial load from loadData.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;

    /**
     * 0代表下架，1代表上架，2代表售罄
     */
    private int saleState = 1;

    /**
     * 数据集合
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Created with no items and then filled only through replaceAll and addAll. Its footer
     * switches between the loading, failure and end-of-list layouts set in initViews.
     */
    private ProductInventoryAdapter adapter;

    /**
     * 当前的商品操作（0无操作，2标记售罄，3下架）
     */
    private int pendingAction;
    /**
     * 记录上一页是第几面，加载过程中出现问题，页码退回到上一页
     */
    private int previousPage = 1;

    /**
     * refreshLayout, recyclerView and adapter are assigned only in initViews, called from here.
     * The loadProducts callbacks use all three.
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

        // The adapter calls this when the list reaches its end. Offline, the footer shows the
        // error layout and pageIndex is left alone. Otherwise the current page is saved before
        // advancing, so page 2 becomes previousPage 2 and pageIndex 3, and an empty or failed page
        // can be rolled back.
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
        // Row buttons report off-shelf and mark-sold actions back to this fragment's
        // ProductOperateListener methods.
        adapter.setListenerFragment(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 请求产品列表接口
     */
    private void loadProducts() {
        // The body is built from the current pageIndex, pageSize and saleState, so callers must
        // set the paging fields and loadMode before calling.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("pageIndex", pageIndex);
            requestParams.put("pageSize", pageSize);
            requestParams.put("saleState", saleState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks read loadMode and previousPage when the reply arrives, not when the
        // request was queued.
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/product/getmyproductlist", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoadedPage();
                // Only the refresh mode, which reloadFirstPage also uses, has a spinner to stop.
                // Load-more reports its state through the adapter footer instead.
                if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                }
                //返回结果
                if (response != null) {
                    AppUtils.logNoOp("返回结果：" + response.toString());
                    // Only a successful result changes the list. Any other result leaves the rows
                    // as they were; the page view and spinner were already updated above.
                    ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
                    if (result.isSuccess()) {
                        ProductData data = JsonUtils.fromJson(result.getData(), ProductData.class);
                        //先单独获取list集合
                        List<Product> pageProducts = data == null ? null : data.getRows();
                        if (loadMode == modeLoadMore) {//加载更多
                            // Rows are appended to products as well as to the adapter, so
                            // updateProductState's contains check sees what is shown. Example: 9
                            // rows with pageSize 15 means this was the last page, so the end
                            // footer appears.
                            if (pageProducts != null && pageProducts.size() != 0) {
                                products.addAll(pageProducts);
                                adapter.addAll(pageProducts);
                                if (pageProducts.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {//没有数据了
                                adapter.showNoMoreView();
                                // An empty page means the advance went past the end. pageIndex
                                // goes back, for example from 4 to 3, so the next load-more asks
                                // for page 4 again.
                                pageIndex = previousPage;
                            }
                        } else {//下拉刷新
                            // Both the first load (loadMode 0) and a refresh land here. The reply
                            // replaces the whole list and the view jumps back to the top.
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
                // Any failure restores the page saved before the call. A refresh from page 3 set
                // pageIndex to 1 and previousPage to 3, so failing puts back 3, which matches the
                // old rows still on screen.
                pageIndex = previousPage;
                // 0 is loadMode's default. It is only seen before any refresh or load-more has set
                // a mode.
                if (loadMode == 0) {//首次加载
                    showErrorPage();
                } else if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == modeLoadMore) {
                    adapter.showErrorView();
                }
                // A 401 starts a token refresh instead of the generic failure toast. When Volley
                // has no networkResponse, as for a timeout or lost connection, the toast is shown.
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
                // Built when Volley sends the request, so the bearer header carries whatever token
                // PrefsStore holds at that moment.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // registerRefreshReceiver registers the receiver for ACTION_PRODUCT_SALE. It runs before the
        // network check, so the page listens even when the first load cannot start.
        registerRefreshReceiver();
        // The success layout is shown before the network check. Without a network it is replaced
        // by the error page and no request is queued.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        loadProducts();
    }

    /**
     * Resets to page 1 in refresh mode, and previousPage keeps the old page for rollback. Offline,
     * the spinner must be stopped here because no response will arrive to stop it.
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        pendingAction = 0;
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadProducts();
    }

    /**
     * Does the same reset as onRefresh and is called from the broadcast receiver. It leaves
     * pendingAction unchanged, and offline it only shows a toast.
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
     * Reloads the first page when another screen broadcasts ACTION_PRODUCT_SALE, as the warehouse
     * list does after putting a product on shelf.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_PRODUCT_SALE")) {//刷新销售中的这个页面
                reloadFirstPage();
            }
        }
    };

    /**
     * Stops a second registration when loadData runs again, and stops onDestroy from unregistering
     * a receiver that was never registered.
     */
    private boolean receiverRegistered;

    public void registerRefreshReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PRODUCT_SALE");
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * Unregisters only when registerRefreshReceiver has run. Clearing the flag makes a repeated
     * call do nothing.
     */
    @Override
    public void onDestroy() {
        AppUtils.logNoOp(">>>onDestroy");
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        AppUtils.logNoOp(">>>onDestroyView");
        super.onDestroyView();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.goods_empty);
    }

    @Override
    public void onShelf(int position, Product product) {
        //没用...

    }


    /**
     * 下架
     */
    @Override
    public void offShelf(int position, Product product) {
        // 3 is the state code sent for taking the product off shelf. The response picks the
        // matching broadcast from the state its own request sent.
        pendingAction = 3;
        updateProductState(position, product, pendingAction);
    }

    /**
     * 标记售罄
     */
    @Override
    public void markSold(int position, Product product) {
        // 2 is the sold-out state code. On success the row leaves this list and
        // ACTION_PRODUCT_SELL tells the sold-out list to reload.
        pendingAction = 2;
        updateProductState(position, product, pendingAction);
    }


    @Override
    public void deleteProduct(int position, Product product) {
        //do nothing...
    }

    /**
     * LoadingHelper stays shown until one of the two callbacks dismisses it. Offline, nothing is
     * shown and no request is made.
     */
    private void updateProductState(final int position, final Product product, final int productState) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        //拼接url
        String params = "?productId=" + product.getProductId() + "&state=" + productState;
        String productUrl = "https://api.shop.example/api/product/editproductstate" + params;
        StringRequest request = new StringRequest(productUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    // The server's message is toasted whether or not the change succeeded. Only
                    // success removes the row and broadcasts.
                    if (resultData.isSuccess()) {
                        //发广播，说明其他页面有变化
                        if (productState == 2) {//标记售罄
                            AppUtils.logNoOp(">>>发送售罄");
                            context.sendBroadcast(new Intent("czy.ACTION_PRODUCT_SELL"));
                        } else if (productState == 3) {//下架
                            AppUtils.logNoOp(">>>发送离线");
                            context.sendBroadcast(new Intent("czy.ACTION_PRODUCT_OFF"));
                        }
                        // The row is removed only while the product is still in products. position
                        // is the adapter index captured when the action started.
                        if (products.contains(product)) {
                            products.remove(product);
                            adapter.removeItem(position);
                        }
                    }
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Unlike the list error handler, this one shows the failure toast even after a 401
                // starts a token refresh.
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
