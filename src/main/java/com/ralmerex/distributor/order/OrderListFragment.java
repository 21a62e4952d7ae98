/*
 * Shows a paged list of buy orders in a swipe-refreshable RecyclerView and lets the user confirm
 * receipt of an order. loadData starts the first fetch, onRefresh and refreshWithSpinner reload
 * from page 1, and the adapter's load-more callback asks for the next page. All three paths go
 * through loadOrders, whose callbacks read loadMode to decide whether to replace the list, append
 * to it or roll pageIndex back. Confirming receipt posts to the server, then reloads page 1 and
 * broadcasts two actions. A receiver registered in loadData reloads page 1 when its action
 * arrives, and onDestroy removes it.
 */
package com.ralmerex.distributor.order;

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
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.home.OrderInfoActivity;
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
 * @Description 订单列表
 */
public class OrderListFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderReceiptListener{
    private VpSwipeRefreshLayout refreshLayout;
    private BuyOrderAdapter adapter;
    /**
     * Page to restore when a request fails or returns no rows; each load path copies pageIndex
     * here before changing it.
     */
    private int previousPage = 1;
    private int pageIndex = 1;
    /**
     * loadMode starts at 0, which the error callback treats as the first load; later paths set it
     * to modeRefresh or modeLoadMore, and nothing in this class sets it back to 0.
     */
    private int pageSize = 15, loadMode;
    /**
     * Negative so that both differ from the 0 of the first load.
     */
    private final int modeRefresh = -1, modeLoadMore = -2;
    /**
     * Sent unchanged as the orderState query parameter of every list request.
     */
    private int orderState = 2;
    /**
     * Rows loaded so far, kept alongside the adapter; a reload replaces this reference with the
     * server's list, which can be null.
     */
    private List<GoodsOrder> orders = new ArrayList<>();

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    /**
     * 控件初始化
     */
    private void initViews(View view){
        refreshLayout = (VpSwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        // The adapter starts with no data; rows arrive through replaceAll or addAll in loadOrders.
        adapter = new BuyOrderAdapter(context, null, true);
        adapter.setReceiptListener(this);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Offline, the footer shows its error view and pageIndex is left unchanged, so a
                // later retry asks for the same next page.
                if (!AppUtils.isNetworkAvailable()){
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // Example: on page 3 this sets previousPage to 3 and requests page 4; an empty or
                // failed response sets pageIndex back to 3.
                previousPage = pageIndex;
                pageIndex++;
                loadMode = modeLoadMore;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
            @Override
            public void onItemClick(BaseViewHolder holder, GoodsOrder data, int position) {
                startActivity(new Intent(context, OrderInfoActivity.class)
                        .putExtra("orderId", data.getOrderId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 根据订单状态加载订单列表数据
     */
    private void loadOrders(){
        // pageIndex is 1-based, and pageSize is also the row count below which a page is treated
        // as the last one.
        String url = "https://api.store.example/api/order/getbuylist" + "?"
                + "pageIndex=" + pageIndex + "&"
                + "pageSize=" + pageSize + "&"
                + "orderState=" + orderState;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                showLoadedPage();
                // The spinner is stopped only in refresh mode; in load-more mode the adapter
                // footer is updated further down instead.
                if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                }
                // A body that is empty, or that JsonUtils does not turn into a ResultData, shows a
                // toast and leaves the rows and pageIndex as they are.
                if (TextUtils.isEmpty(s)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>" + s);
                ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                if (resultData == null) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                if (resultData.isSuccess()) {
                    // The data field is parsed a second time into OrderData, whose rows are this
                    // page of orders.
                    OrderData data = JsonUtils.fromJson(resultData.getData(), OrderData.class);
                    List<GoodsOrder> orderList = data == null ? null : data.getRows();
                    if (loadMode == modeLoadMore){
                        // An empty next page means the previous page was the last: the footer
                        // shows no more, and pageIndex returns to previousPage so a later
                        // load-more requests the same page number again.
                        if (orderList == null || orderList.size() == 0) {
                            adapter.showNoMoreView();
                            pageIndex = previousPage;
                        } else {
                            orders.addAll(orderList);
                            adapter.addAll(orderList);
                            // A short page is taken as the last one, for example 9 rows when
                            // pageSize is 15.
                            if (orderList.size() < pageSize){
                                adapter.showNoMoreView();
                            }
                        }
                    }else {
                        // Refresh and first load replace the whole list; a null or empty result
                        // switches to the empty page built by createEmptyView.
                        orders = orderList;
                        if (orders != null && orders.size() != 0){
                            adapter.replaceAll(orders);
                            if (orders.size() < pageSize){
                                adapter.showNoMoreView();
                            }
                        } else {
                            showEmptyPage();
                        }
                    }
                } else {
                    AppUtils.showToast(resultData.getMessage());
                    // On a server-reported failure, a load-more keeps the current rows and shows
                    // the footer error view, while a refresh or first load shows the error page.
                    if (loadMode == modeLoadMore) {
                        pageIndex = previousPage;
                        adapter.showErrorView();
                    } else {
                        showErrorPage();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport error restores the previous page number; on a first load both
                // values are 1.
                pageIndex = previousPage;
                // 0: 首次进入
                if (loadMode == 0){
                    showErrorPage();
                } else if (loadMode == modeRefresh) {
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == modeLoadMore) {
                    adapter.showErrorView();
                }
                // A 401 starts a token refresh; the list is not reloaded here, so the user has to
                // refresh again.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                    TokenRefresher.refreshToken(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer token is read from PrefsStore each time headers are built, so the
                // next request uses a refreshed token.
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // The receiver is registered before the network check, so broadcasts are still handled
        // when this first load fails.
        registerRefreshReceiver();
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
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
        // Same reset as refreshWithSpinner, but the spinner is not turned on, because
        // SwipeRefreshLayout already shows it for a swipe.
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadOrders();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.order_empty);
    }

    /**
     * 确认收货
     */
    @Override
    public void orderReceipt(int orderId) {
        // Called by the adapter through the receipt listener set in initViews.
        confirmReceipt(orderId);
    }

    /**
     * 确认收货
     */
    private void confirmReceipt(int orderId){
        // The loading dialog stays up until one of the two callbacks dismisses it.
        LoadingHelper.show(context);
        String url = "https://api.store.example/api/order/receipt" + "?orderId=" + orderId;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(s)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>" + s);
                ResultData result = JsonUtils.fromJson(s, ResultData.class);
                // On success the list reloads from page 1 and two order actions are broadcast; the
                // server message is shown in both cases.
                if (result.isSuccess()) {
                    refreshWithSpinner();
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                }
                AppUtils.showToast(result.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                    TokenRefresher.refreshToken(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 刷新数据
     */
    public void refreshWithSpinner(){
        // Unlike onRefresh, going offline here changes nothing except the toast.
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        // The spinner is turned on in code because this path does not start with a swipe; both
        // callbacks of loadOrders turn it off in refresh mode.
        refreshLayout.setRefreshing(true);
        loadOrders();
    }
    /**
     * Reloads page 1 when the czy.ACTION_RECEIVED_WAIT broadcast arrives; any other action is
     * ignored.
     */
    private BroadcastReceiver waitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_RECEIVED_WAIT")){
                refreshWithSpinner();
            }
        }
    };

    /**
     * 注册广播接收者
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_RECEIVED_WAIT");
        // Registered on the getActivity() result; onDestroy() unregisters it from the same call.
        getActivity().registerReceiver(waitReceiver, intentFilter);
    }

    /**
     * 取消广播
     */
    @Override
    public void onDestroy() {
        if (waitReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when loadData never ran. It is caught so that
            // super.onDestroy() still runs.
            try {
                getActivity().unregisterReceiver(waitReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Nulling the field makes a second onDestroy() call skip the unregister.
            waitReceiver = null;
        }
        super.onDestroy();
    }
}
