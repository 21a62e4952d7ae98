/*
 * Lists the orders fetched with orderState 2 from the buy-list endpoint, 15 at a time, and lets
 * the user confirm receipt of an order from the list. Paging and refreshing work through
 * loadOrders, whose listeners branch on loadMode: whole-page states for the first load (0), the
 * spinner for MODE_REFRESH, and the adapter footer for MODE_LOAD_MORE. pageIndex is moved before
 * each request and set back to previousPageIndex when a request fails or an extra page comes back
 * empty. Confirming receipt is a separate POST; when it succeeds it reloads this list with the
 * spinner and broadcasts the all-orders and finished-order actions. A receiver for the
 * received-wait action is registered on the hosting activity in loadData and removed in onDestroy.
 */
package com.ralmerex.home.order;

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
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.BuyOrderAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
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

/**
 * 待收货
 */
public class ReceivedOrdersFragment extends LazyLoadFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnOrderReceiptListener {

    private VpSwipeRefreshLayout refreshLayout;
    private BuyOrderAdapter adapter;

    private int pageIndex = 1;// 当前页
    private int previousPageIndex = 1;// 前一页
    private int pageSize = 15;// 每页显示数
    /**
     * Refresh and load-more set loadMode and nothing sets it back to 0, so after either has run, a
     * later load is never handled as a first load.
     */
    private int loadMode;// 0 为首次加载
    private final int MODE_REFRESH = -1;//刷新
    private final int MODE_LOAD_MORE = -2;//加载更多


    /**
     * Sent unchanged as the orderState query parameter on every list request.
     */
    private int orderState = 2;
    /**
     * Replaced by the rows of a first load or refresh and appended to by each load-more, matching
     * what the adapter holds.
     */
    private List<GoodsOrder> orders = new ArrayList<>();

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.order_empty);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        // refreshLayout and adapter are assigned only in initRecyclerView, so they stay null until
        // the base class has built the success view.
        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter starts with no rows; the success listener fills it through replaceAll or
        // addAll.
        adapter = new BuyOrderAdapter(context, null, true);
        // The adapter calls orderReceipt on this fragment when an order's confirm-receipt action
        // is used.
        adapter.setReceiptListener(this);

        // The footer layouts the adapter switches between while paging: loading, failed and no
        // more data.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // The current page is saved first so a failed or empty response can undo the
                // increment.
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = MODE_LOAD_MORE;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, GoodsOrder data, int position) {
                // The detail screen receives only the order id, under the key orderId.
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", data.getOrderId()));
            }
        });
        recyclerview.setAdapter(adapter);
    }

    private void loadOrders() {
        // For example, "?pageIndex=3&pageSize=15&orderState=2&type=-1".
        String param = "?pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&orderState=" + orderState
                + "&type=" + PrefsStore.loadInt("type", -1);

        Response.Listener<String> successL = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any answer from the server ends the first-load state, whatever it contains.
                showLoadedPage();
                // Refresh mode is the only one that started the spinner, from a swipe or from
                // refreshWithSpinner, so only it stops the spinner here.
                if (loadMode == MODE_REFRESH) {
                    refreshLayout.setRefreshing(false);
                }
                // An empty body and a body that JsonUtils cannot parse both only show a toast,
                // leaving pageIndex and the footer unchanged.
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData == null) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                if (resultData.isSuccess()) {
                    String data = resultData.getData();
                    // The rows arrive as a JSON string inside the result and are parsed again; a
                    // null OrderData counts as a page with no rows.
                    OrderData orderData = JsonUtils.fromJson(data, OrderData.class);
                    List<GoodsOrder> rows = orderData == null ? null : orderData.getRows();
                    if (loadMode == MODE_LOAD_MORE) {
                        // An empty extra page ends paging and sets pageIndex back, so page 4
                        // coming back empty returns it to 3 and the next load-more requests 4
                        // again.
                        if (rows == null || rows.size() == 0) {
                            adapter.showNoMoreView();
                            pageIndex = previousPageIndex;
                        } else {
                            orders.addAll(rows);
                            adapter.addAll(rows);
                            // Fewer rows than pageSize, e.g. 6 of 15, marks the last page.
                            if (rows.size() < pageSize) {
                                adapter.showNoMoreView();
                            }
                        }
                    } else {
                        // The first load and a refresh both replace the whole list, and having no
                        // rows shows the empty page.
                        orders = rows;
                        if (orders == null || orders.size() == 0) {
                            showEmptyPage();
                        } else {
                            adapter.replaceAll(orders);
                            if (orders.size() < pageSize) {
                                adapter.showNoMoreView();
                            }
                        }
                    }
                } else {
                    AppUtils.showToast(resultData.getMessage());
                    // A failure reported by the server shows the error page in every mode,
                    // including load-more and refresh, and pageIndex keeps the value set before
                    // the request.
                    showErrorPage();
                }

            }
        };
        Response.ErrorListener errorL = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP error restores the page index first, then resets only the
                // indicator that the current mode started.
                pageIndex = previousPageIndex;
                if (loadMode == 0) {
                    showErrorPage();
                } else if (loadMode == MODE_REFRESH) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == MODE_LOAD_MORE) {
                    adapter.showErrorView();
                }
                // networkResponse is null when no HTTP response came back, such as on a timeout;
                // only a 401 starts a token refresh, and the request is not resent.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        };

        // With no method given, StringRequest sends a GET to the endpoint with the query appended.
        StringRequest request = new StringRequest("https://api.mall.example/api/order/getbuylist" + param, successL, errorL) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Built each time Volley asks for headers, so the token stored at that moment is
                // sent.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // Registers the receipt broadcast receiver before each load. showSuccessPage runs before the
        // network check.
        registerRefreshReceiver();
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            // Without a network the first load stops on the error page and no request is made.
            showErrorPage();
            return;
        }
        loadOrders();
    }

    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        previousPageIndex = pageIndex;
        // A refresh always starts again at page 1, and previousPageIndex lets a failed refresh go
        // back to the page already reached.
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        loadOrders();
    }

    /**
     * 确认收货
     *
     * @param orderId 订单 ID
     */
    @Override
    public void orderReceipt(int orderId) {
        // The adapter's callback only forwards the id; the request work is done in confirmReceipt.
        confirmReceipt(orderId);
    }

    /**
     * 确认收货
     *
     * @param orderId 订单 ID
     */
    private void confirmReceipt(int orderId) {
        // Both listeners dismiss this loading indicator before doing anything else, so it closes
        // on success and on failure.
        LoadingHelper.show(context);
        // The order id travels in the query string, e.g. ?orderId=42, and no request body is set.
        String param = "?orderId=" + orderId;
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                // An empty body gets the data_fail toast, and nothing is refreshed or broadcast.
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // Only a success reloads the list and sends the broadcasts; the server's message
                // is shown as a toast in both outcomes.
                if (resultData.isSuccess()) {
                    // Reloads from page 1 with the spinner visible, so the list shows the server's
                    // state after the confirmation.
                    refreshWithSpinner();
                    // Sent through the context as two separate broadcasts; this fragment's own
                    // receiver listens for neither of these actions.
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                }
                AppUtils.showToast(resultData.getMessage());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Every transport or HTTP error gets the same data_fail toast, and a 401 also
                // starts a token refresh.
                AppUtils.showToastResource(R.string.data_fail);
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        };
        // Unlike the list request, this one names POST explicitly and sends the same bearer
        // header.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.mall.example/api/order/receipt" + param, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }


    /**
     * Like onRefresh but shows the spinner itself; it is called after a receipt is confirmed and
     * by the broadcast receiver, and when offline it returns before touching refreshLayout.
     */
    public void refreshWithSpinner() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    /**
     * Reloads the list with the spinner when the received-wait action arrives; the same instance
     * is registered on each loadData call.
     */
    private BroadcastReceiver receivedReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_RECEIVED_WAIT")) {
                refreshWithSpinner();
            }
        }
    };

    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_RECEIVED_WAIT");
        // The receiver is registered on the hosting activity, so onDestroy has to unregister it
        // from that same activity.
        getActivity().registerReceiver(receivedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The field is set to null after the first unregister, so a second onDestroy skips this
        // block.
        if (receivedReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(receivedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receivedReceiver = null;
        }
        super.onDestroy();
    }
}
