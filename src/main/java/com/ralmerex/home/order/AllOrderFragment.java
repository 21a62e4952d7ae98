/*
 * Lists the buyer's orders in every state as a paged RecyclerView, fetched from a server list
 * endpoint with a bearer token. loadData, onRefresh, refreshWithSpinner and the adapter's
 * load-more callback each set pageIndex, savedPageIndex and refreshMode before calling
 * requestOrders. Its response handler reads refreshMode to choose between replacing the list,
 * appending a page or rolling the page number back. Confirming receipt of an order posts to a
 * second endpoint, reloads this list and broadcasts two actions for other lists. A receiver
 * registered in loadData triggers refreshWithSpinner, and onDestroy unregisters it.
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
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.BuyOrderAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderPayListener;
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
 * 买家订单，所有订单
 */
public class AllOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderPayListener, OnOrderReceiptListener {

    private VpSwipeRefreshLayout refreshLayout;
    private BuyOrderAdapter adapter;
    /**
     * One-based page number sent to the server; load-more raises it, and failures or empty pages
     * restore it from savedPageIndex.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * refreshFlag and loadMoreFlag are the two values refreshMode is given; before either is set,
     * refreshMode is 0, which the error handler treats as the first load.
     */
    private final int refreshFlag = -1;
    private final int loadMoreFlag = -2;
    private int refreshMode;
    /**
     * Holds pageIndex as it was before the latest request, so it can be put back when that request
     * fails or returns no rows.
     */
    private int savedPageIndex = 1;
    /**
     * The value sent as orderState for this tab; the other order tabs send 1 and 4.
     */
    private int orderState = -1;//全部订单
    /**
     * Tracks what the adapter shows: replaced on refresh, appended on load-more; it becomes null
     * if a refresh response carries no rows.
     */
    private List<GoodsOrder> orders = new ArrayList<GoodsOrder>();

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        initRecycler(view);
        return view;
    }

    @SuppressWarnings("ConstantConditions")
    private void initRecycler(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Starts with no data; rows arrive later through replaceAll or addAll in requestOrders.
        adapter = new BuyOrderAdapter(context, null, true);
        // Pay and receipt buttons in each row call back into orderPay and orderReceipt on this
        // fragment.
        adapter.setPayListener(this);
        adapter.setReceiptListener(this);
        // Footer layouts the adapter swaps in through showErrorView and showNoMoreView while
        // paging.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // When offline, the page number is left unchanged and the footer switches to its
                // error layout, so a later retry asks for the same next page.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // Example: with pageIndex 2, savedPageIndex becomes 2 and page 3 is requested.
                savedPageIndex = pageIndex;
                pageIndex += 1;
                refreshMode = loadMoreFlag;
                requestOrders();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {

            @Override
            public void onItemClick(BaseViewHolder holder, GoodsOrder order, int position) {

                // The order id is passed under the "orderId" extra for the detail screen.
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                startActivity(intent);

            }
        });

        recyclerView.setAdapter(adapter);

    }

    private void requestOrders() {
        // Example: page 2, size 15, state -1 and a stored type of 3 give
        // "?pageIndex=2&pageSize=15&orderState=-1&type=3"; when no type is stored, -1 is sent.
        final String param = "?pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&orderState=" + orderState
                + "&type=" + PrefsStore.loadInt("type", -1);

        StringRequest request = new StringRequest("https://api.shop.example/api/order/getbuylist" + param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Called on every response before any check, so the loading page ends even when
                // the data turns out to be bad.
                showLoadedPage();
                if (refreshMode == refreshFlag) {
                    refreshLayout.setRefreshing(false);
                }
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.logNoOp(">>>" + response);
                    // The outer ResultData carries a success flag, a message and a data string,
                    // which is itself JSON and is parsed again into OrderData below.
                    ResultData data = JsonUtils.fromJson(response, ResultData.class);
                    if (data == null) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }
                    if (data.isSuccess()) {

                        OrderData orderData = JsonUtils.fromJson(data.getData(), OrderData.class);
                        if(orderData == null){
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }


                        List<GoodsOrder> orderList = orderData.getRows();
                        if (refreshMode == loadMoreFlag) {
                            // An empty load-more page shows the no-more footer and rolls pageIndex
                            // back; for example, an empty page 4 returns it to 3.
                            if (orderList == null || orderList.size() == 0) {
                                adapter.showNoMoreView();
                                pageIndex = savedPageIndex;
                            } else {
                                orders.addAll(orderList);
                                adapter.addAll(orderList);
                                // A short page, for example 9 rows against pageSize 15, is taken
                                // as the last one.
                                if (orderList.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            }
                        } else {
                            // A first load or refresh replaces all rows; with no rows,
                            // showEmptyPage shows the layout from createEmptyView.
                            orders = orderList;
                            if (orders != null && orders.size() != 0) {
                                adapter.replaceAll(orders);
                                if (orders.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {
                                showEmptyPage();
                            }
                        }

                    } else {
                        // A failure reported by the server shows its message and the error page in
                        // every mode.
                        AppUtils.showToast(data.getMessage());
                        showErrorPage();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page number is restored first, then only the UI state belonging to the
                // current mode is undone.
                pageIndex = savedPageIndex;
                if (refreshMode == 0) {
                    showErrorPage();
                } else if (refreshMode == refreshFlag) {
                    refreshLayout.setRefreshing(false);
                } else if (refreshMode == loadMoreFlag) {
                    adapter.showErrorView();
                }
                if (error != null) {
                    if (error.networkResponse != null) {
                        // An HTTP 401 starts a token refresh; this request is not resent here.
                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String token = "Bearer " + PrefsStore.getAccessToken();
                map.put("Authorization", token);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);

    }

    @Override
    protected void loadData() {
        // The receiver is registered every time loadData runs, and the success page is shown
        // before any request goes out.
        registerRefreshReceiver();
        showSuccessPage();
        // Offline on first load goes to showErrorPage() without a request.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        requestOrders();
    }

    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        // Going back to page 1 keeps the old page in savedPageIndex, so a failed refresh puts it
        // back.
        savedPageIndex = pageIndex;
        pageIndex = 1;
        refreshMode = refreshFlag;
        requestOrders();
    }

    @Override
    public void orderPay(int orderId, double orderAmount) {

        // Opens the payment screen with the order id and amount as extras.
        startActivity(new Intent(context, OrderPayActivity.class)
                .putExtra("orderId", orderId)
                .putExtra("orderAmount", orderAmount));

    }

    @Override
    public void orderReceipt(final int orderId) {

        requestReceipt(orderId);

    }

    private void requestReceipt(final int orderId) {
        // A loading dialog is shown; both callbacks dismiss it.
        LoadingHelper.show(context);
        final String param = "?orderId=" + orderId;
        // A POST that carries orderId only as a query parameter and has no body.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/order/receipt" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        //这个必须刷新列表
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                        } else {
                            AppUtils.logNoOp(">>>" + response);
                            ResultData data = JsonUtils.fromJson(response, ResultData.class);
                            if (data.isSuccess()) {
                                // After a successful receipt, this list reloads with the spinner
                                // visible, and two broadcasts follow.
                                refreshWithSpinner();

                                //通知待收货和已完成列表刷新
                                context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                                context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                            }

                            // The server's message is shown whether or not the receipt succeeded.
                            AppUtils.showToast(data.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String token = "Bearer " + PrefsStore.getAccessToken();
                map.put("Authorization", token);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {
        // Inflated layout that showEmptyPage displays when a first load or refresh returns no
        // rows.
        return AppUtils.inflateView(R.layout.order_empty);
    }

    //用于收货成功后，刷新数据
    public void refreshWithSpinner() {
        // When offline, only a toast is shown; pageIndex and the spinner are left as they were.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        savedPageIndex = pageIndex;
        pageIndex = 1;
        refreshMode = refreshFlag;
        // Unlike onRefresh, no swipe gesture started the spinner, so it is turned on here.
        refreshLayout.setRefreshing(true);
        requestOrders();
    }

    //消息广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this one action triggers a reload; any other action is ignored.
            if (intent.getAction().equals("czy.ACTION_ORDER_ALL")) {
                refreshWithSpinner();
            }
        }
    };

    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_ALL");
        // Registered through the fragment's context field, while onDestroy unregisters through
        // getActivity().
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                // IllegalArgumentException is caught for the case where the receiver is not
                // registered.
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the field makes a repeated onDestroy skip the unregister step.
            receiver = null;
        }
        super.onDestroy();
    }

}
