/*
 * Shows every seller order (orderState -1) in a paged, pull-to-refresh list, with the same paging
 * flow as the deliver-wait list: the lazy first load, pull-to-refresh, the
 * "czy.ACTION_SELL_ORDER_ALL" broadcast and load-more set pageIndex, lastPageIndex and loadMode
 * before calling loadOrders. The response and error callbacks read those fields to append,
 * replace, show the empty page or restore the previous page. Tapping an order opens its signed
 * detail page, and the adapter's verify callback calls the verify-state endpoint. confirmReceipt
 * posts a receipt for an order and, on success, reloads page 1 and sends two broadcasts for other
 * order lists.
 */
package com.ralmerex.supplier.order;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.SupplierOrderAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.UrlUtils;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellerOrderAllFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, SupplierOrderAdapter.OrderVerifyListener {
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SupplierOrderAdapter adapter;

    /**
     * pageIndex is the 1-based page to request and lastPageIndex its previous value for rollback:
     * on page 3, load-more stores 3 and asks for 4, and a failure or empty reply sets it back to
     * 3.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private int lastPageIndex = 1;
    /**
     * Left at 0 for the first lazy load; refresh and load-more set it to the negative mode values,
     * which the callbacks compare against.
     */
    private int loadMode;
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    /**
     * Passed as orderState in the list query.
     */
    private int orderState = -1;
    /**
     * Kept in step with the adapter: appended on load-more, replaced on refresh or first load.
     */
    private List<SupplierOrder> orders = new ArrayList<>();

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        adapter = new SupplierOrderAdapter(context, null, true);
        // The verify listener is attached before the footer layouts; the order of these adapter
        // setters does not matter here.
        adapter.setOrderVerifyListener(this);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Offline load-more shows the footer error state without changing any counter.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // The old page is saved first so the callbacks can undo the increment.
                lastPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder holder, SupplierOrder order, int position) {
                // The order id is sent as the id parameter of a URL signed by UrlUtils.signUrl and
                // opened in WebGoodsActivity.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", order.getOrderId() + "");
                String target = "https://h5.mall.example/Seller/SellerOrder/Detail";
                startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", UrlUtils.signUrl(target, params)));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadOrders() {
        String urlStr = "https://api.mall.example/api/order/getselllist";
        // With pageIndex 1 the query is "?pageIndex=1&pageSize=15&orderState=-1".
        String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;
        urlStr += params;
        StringRequest request = new StringRequest(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The page and spinner are settled before any parsing, so they are cleared on
                // every successful transport reply.
                showLoadedPage();
                refreshLayout.setRefreshing(false);
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                ResultData result = JsonUtils.fromJson(response, ResultData.class);
                // The outer ResultData supplies the success flag and message; its data part is
                // parsed a second time into SupplierOrderData.
                if (result.isSuccess()) {
                    SupplierOrderData supplierOrderData = JsonUtils.fromJson(result.getData(), SupplierOrderData.class);
                    // Missing order data shows a failure toast and leaves the list and page
                    // counters unchanged.
                    if (supplierOrderData == null) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }
                    List<SupplierOrder> newData = supplierOrderData.getRows();
                    if (loadMode == loadMoreMode) {//加载更多的情况
                        // An empty extra page shows the end footer and restores the previous page
                        // number.
                        if (newData == null || newData.size() == 0) {
                            adapter.showNoMoreView();
                            pageIndex = lastPageIndex;
                        } else {
                            orders.addAll(newData);
                            adapter.addAll(newData);
                            // Fewer rows than pageSize marks the last page, so 15 rows keeps
                            // paging open but 14 shows the end footer.
                            if (newData.size() < pageSize) {
                                adapter.showNoMoreView();
                            }
                        }
                    } else {
                        // Refresh and first load replace the list and jump to the top.
                        orders = newData;
                        if (orders != null && orders.size() != 0) {
                            recyclerView.scrollToPosition(0);
                            adapter.replaceAll(orders);
                            if (orders.size() < pageSize) {
                                adapter.showNoMoreView();
                            }
                        } else {
                            // An empty first page shows the view from createEmptyView.
                            showEmptyPage();
                        }
                    }
                } else {
                    AppUtils.showToast(result.getMessage());
                    // A server-reported failure shows its message and the full error page whatever
                    // the load mode.
                    showErrorPage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport error rolls the page number back first, then the UI follows
                // loadMode: the full error page on the first load, stopping the spinner on
                // refresh, the footer error on load-more.
                pageIndex = lastPageIndex;
                if (loadMode == 0) {
                    showErrorPage();
                } else if (loadMode == refreshMode) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == loadMoreMode) {
                    adapter.showErrorView();
                }
                // On 401 the token refresh is started; the failed request is not sent again.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built per request, so the current access token from PrefsStore is always the one
                // sent.
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return params;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // The receiver is registered before the network check, so later broadcasts can still
        // reload an offline page.
        registerRefreshReceiver();
        // The list page is shown first; going offline then replaces it with the error page and
        // leaves loadMode at 0.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        loadOrders();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Offline pull-to-refresh only stops the spinner.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadOrders();
    }

    /**
     * A broadcast with this action reloads page 1.
     */
    private BroadcastReceiver orderAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_SELL_ORDER_ALL")) {
                reloadFirstPage();
            }
        }
    };

    /**
     * Same counter reset as onRefresh, but an offline call leaves the spinner alone.
     */
    public void reloadFirstPage() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadOrders();
    }

    //加载相应的广播
    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_SELL_ORDER_ALL");
        // Registered on the fragment's context field.
        context.registerReceiver(orderAllReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (orderAllReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            // The IllegalArgumentException from unregistering a receiver that was never registered
            // is caught; the field is then nulled so later calls skip this block.
            try {
                getActivity().unregisterReceiver(orderAllReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderAllReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.order_empty);
    }

    //确认收货
    private void confirmReceipt(int orderId) {
        // Unlike editVerifyState there is no network check; the dialog is closed in both
        // callbacks.
        LoadingHelper.show(context);
        String urlStr = "https://api.mall.example/api/order/receipt";
        String params = "?orderId=" + orderId;
        urlStr += params;
        // A POST with the order id in the query string and no body.
        StringRequest request = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                ResultData result = JsonUtils.fromJson(response, ResultData.class);
                // On success page 1 is reloaded and the two broadcasts tell receivers of those
                // actions to update; the server message is shown in either case.
                if (result.isSuccess()) {
                    reloadFirstPage();
                    context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                }
                AppUtils.showToast(result.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Any transport failure shows the generic failure toast, and a 401 also starts a
                // token refresh.
                AppUtils.showToastResource(R.string.data_fail);
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return params;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    //核销
    private void editVerifyState(int orderId) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Shown only after the network check passes, and dismissed by both callbacks.
        LoadingHelper.show(context);
        String urlStr = "https://api.mall.example/api/order/editverifystate";
        String params = "?orderId=" + orderId;
        // GET request, as no method is passed to StringRequest, with the order id as the only
        // parameter.
        urlStr += params;

        StringRequest request = new StringRequest(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                // An empty body closes the dialog silently; otherwise the server message is shown,
                // and the list is not reloaded.
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData result = JsonUtils.fromJson(response, ResultData.class);
                    AppUtils.showToast(result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return params;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onVerify(int orderId) {
        editVerifyState(orderId);
    }
}
