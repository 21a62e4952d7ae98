/*
 * Lists the orders fetched with orderState 0 from the buy-list endpoint, 15 at a time, with
 * swipe-to-refresh, load-more paging and a refresh triggered by the payment-wait broadcast. Every
 * load goes through loadOrders, and its two listeners read loadMode to choose what to update:
 * whole-page states for the first load (0), the spinner for MODE_REFRESH, and the adapter footer
 * for MODE_LOAD_MORE. pageIndex is moved before each request and set back to previousPageIndex
 * when a request fails or an extra page comes back empty. Tapping an order opens its details, and
 * the adapter's pay callback opens the payment screen.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.BuyOrderAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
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

public class PendingPaymentFragment extends LazyLoadFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnOrderPayListener {

    private VpSwipeRefreshLayout refreshLayout;
    private BuyOrderAdapter adapter;

    private int pageIndex = 1;// 当前页
    private int previousPageIndex = 1;// 前一页
    private int pageSize = 15;// 每页显示数
    private int loadMode;// 0 为首次加载
    /**
     * Refresh and load-more set loadMode and nothing ever sets it back to 0, so once one of them
     * has run, no later load is handled as a first load.
     */
    private final int MODE_REFRESH = -1;//刷新
    private final int MODE_LOAD_MORE = -2;//加载更多

    /**
     * Sent unchanged as the orderState query parameter on every list request.
     */
    private int orderState = 0;

    /**
     * Replaced by the rows of each first load or refresh and appended to by each load-more, in
     * step with what the adapter holds.
     */
    private List<GoodsOrder> orders = new ArrayList<>();

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.order_empty);

        return view;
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
        // The adapter starts with no rows; they arrive later through replaceAll or addAll in the
        // success listener.
        adapter = new BuyOrderAdapter(context, null, true);
        // The adapter calls orderPay on this fragment when an order's pay action is used.
        adapter.setPayListener(this);

        // The three footer layouts the adapter switches between while paging: loading, failed and
        // no more data.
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
                // Saving the page first lets a failed or empty response undo the increment.
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = MODE_LOAD_MORE;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, GoodsOrder data, int position) {
                // The detail screen gets only the order id, under the key orderId.
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", data.getOrderId()));
            }
        });
        recyclerview.setAdapter(adapter);
    }

    private void loadOrders() {
        // For example, "?pageIndex=2&pageSize=15&orderState=0&type=-1".
        String param = "?pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&orderState=" + orderState
                + "&type=" + PrefsStore.loadInt("type", -1);

        Response.Listener<String> successL = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any answer from the server leaves the first-load state, even one that then turns
                // out empty or reports failure.
                showLoadedPage();
                // Refresh mode is the only one that started the spinner, from a swipe or from
                // refreshWithSpinner, so only it stops the spinner here.
                if (loadMode == MODE_REFRESH) {
                    refreshLayout.setRefreshing(false);
                }
                // An empty body and a body that JsonUtils cannot turn into a ResultData end with
                // the same toast and leave pageIndex and the footer as they are.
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
                    // The order list arrives as a JSON string inside the result and is parsed a
                    // second time; a null OrderData is handled like a page with no rows.
                    OrderData orderData = JsonUtils.fromJson(data, OrderData.class);
                    List<GoodsOrder> rows = orderData == null ? null : orderData.getRows();
                    if (loadMode == MODE_LOAD_MORE) {
                        // An empty extra page ends paging: the footer shows no more data and
                        // pageIndex goes back, so page 3 coming back empty returns pageIndex to 2.
                        if (rows == null || rows.size() == 0) {
                            adapter.showNoMoreView();
                            pageIndex = previousPageIndex;
                        } else {
                            orders.addAll(rows);
                            adapter.addAll(rows);
                            // A short page is taken as the last one, e.g. 9 rows when pageSize is
                            // 15.
                            if (rows.size() < pageSize) {
                                adapter.showNoMoreView();
                            }
                        }
                    } else {
                        // The first load and a refresh both replace the whole list; having no rows
                        // switches to the empty page instead of an empty list.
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
                    // The server answered but reported failure. Its message is shown and the first
                    // load offers a reload.
                    AppUtils.showToast(resultData.getMessage());
                    pageIndex = previousPageIndex;
                    // For MODE_REFRESH neither branch runs, since the spinner was already stopped
                    // at the top.
                    if (loadMode == 0) {
                        showErrorPage();
                    } else if (loadMode == MODE_LOAD_MORE) {
                        adapter.showErrorView();
                    }
                }
            }
        };
        Response.ErrorListener errorL = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP error always restores the page index, then resets only the
                // indicator that the current mode started.
                pageIndex = previousPageIndex;
                if (loadMode == 0) {
                    showErrorPage();
                } else if (loadMode == MODE_REFRESH) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == MODE_LOAD_MORE) {
                    adapter.showErrorView();
                }
                // networkResponse is null when no HTTP response arrived, such as on a timeout;
                // only a 401 starts a token refresh, and the failed request is not resent here.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }

            }
        };

        // The query is appended to the endpoint URL, and with no method given, StringRequest sends
        // a GET.
        StringRequest request = new StringRequest("https://api.mall.example/api/order/getbuylist" + param, successL, errorL) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The header is built each time Volley asks for it, so it carries the access token
                // stored at that moment.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }


    @Override
    protected void loadData() {
        // Registers the payment broadcast receiver before each load. showSuccessPage runs before the
        // network check.
        registerRefreshReceiver();
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            // Without a network the first load ends on the error page and no request is sent.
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
        // A refresh always restarts at page 1, and previousPageIndex keeps the old page so a
        // failure returns to it, e.g. back to 4 while four pages are still shown.
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        loadOrders();
    }

    @Override
    public void orderPay(int orderId, double orderAmount) {
        // The payment screen receives the id and amount as the extras orderId and orderAmount.
        startActivity(new Intent(context, OrderPayActivity.class).putExtra("orderId", orderId).putExtra("orderAmount",orderAmount));
    }

    /**
     * Like onRefresh but shows the spinner itself, for refreshes that no swipe started; when
     * offline it returns before touching refreshLayout.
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
     * The same instance is registered on each loadData call and set to null in onDestroy.
     */
    private BroadcastReceiver payWaitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_PAYMENT_WAIT")) {
                refreshWithSpinner();
            }
        }
    };

    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PAYMENT_WAIT");
        // It is registered on the hosting activity, not the fragment, so onDestroy must unregister
        // it from that same activity.
        getActivity().registerReceiver(payWaitReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Setting the field to null afterwards makes a second onDestroy skip the unregister.
        if (payWaitReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(payWaitReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            payWaitReceiver = null;
        }
        // The receiver is removed before the base class finishes destroying the fragment.
        super.onDestroy();
    }
}
