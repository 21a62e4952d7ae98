/*
 * Shows a paged list of the user's returned orders loaded from a server endpoint, with
 * pull-to-refresh, load-more paging and a broadcast that reloads the list from its first page.
 * Each trigger (reloadData, onRefresh, onLoadMore, refreshOrders) adjusts pageIndex and
 * requestMode and then calls loadOrders. loadOrders captures the mode, a sequence number and the
 * previous page into its callbacks, so a reply is handled by the state at send time and not by the
 * state at arrival. Replies that replace the list record their sequence in listRequest, which lets
 * older load-more replies be dropped. Adapter callbacks open the detail, return and check-goods
 * screens, and the search receiver is registered in initViews and unregistered in onDestroy.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnedOrderActivity extends BaseActivity2 implements
        OrderListAdapter.OrderActionListener,PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener {

    /**
     * Replaced as a whole by a refresh or plain reload reply and appended to by a load-more reply;
     * item clicks index into it directly, so it must hold the rows the adapter shows.
     */
    private List<OrderListModel> orderList; //订单列表
    private OrderListAdapter orderAdapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Read once by loadOrders when a request is built, so changing it later does not affect
     * replies already in flight; refreshOrders sets it to 0, which takes the same branches as
     * MODE_OTHER.
     */
    private int requestMode;//请求类型：刷新、加载更多或其他
    /**
     * One-based page sent to the server; lastPageIndex keeps the value before the latest change so
     * a failed or empty page can be undone, e.g. page 3, load more sends page 4, an empty reply
     * restores 3.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private int lastPageIndex = 1;
    /**
     * Numbers the requests. listRequest is the number of the request whose reply last replaced
     * the list, so a load-more sent before it belongs to an older list and is dropped.
     */
    private int requestCount, listRequest;
    /**
     * Only written by onCheckGoodsClick, just before they are passed to the next screen.
     */
    private int orderId, itemId; //传给ApplycheckedEditActivity的参数

    private final int MODE_REFRESH = -1;//刷新
    private final int MODE_LOAD_MORE = -2;//加载更多
    private final int MODE_OTHER = -3;

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflateView(R.layout.aty_order_search);
        initContentView(contentView);
        return contentView;
    }

    @Override
    protected void initContentView(View contentView) {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) contentView.findViewById(R.id.content_view);
        orderAdapter = new OrderListAdapter(this);
        listView.setAdapter(orderAdapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView)emptyView.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return  emptyView;
    }

    @Override
    protected void initViews() {
        registerSearchReceiver();
        titleView.setText("退款订单");
    }

    /**
     * The click position is used as an index into orderList to read the order and item ids for the
     * detail screen.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Intent intent = new Intent(ReturnedOrderActivity.this,OrderInfoActivity.class);
            intent.putExtra("orderId",orderList.get(position).getOrder_id());
            intent.putExtra("item_id",orderList.get(position).getItem_id());
            startActivity(intent);
        }
    };

    @Override
    protected void reloadData() {
        // The loading state is shown before the network check so that the no-network path can
        // switch straight to the error state; requestMode and pageIndex are left as they are.
        showLoadingState();
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadOrders();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout.showResult(1); // 1：失败
            return;
        }
        // The current page is remembered so a failed refresh can put it back.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        requestMode = MODE_REFRESH;
        loadOrders();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // Advances one page; the reply handler rolls back to lastPageIndex if the new page turns
        // out to be empty.
        lastPageIndex = pageIndex;
        pageIndex++;
        requestMode = MODE_LOAD_MORE;
        loadOrders();
    }

    @Override
    public void onPayClick(OrderListModel order) {

    }

    @Override
    public void onReturnClick(OrderListModel order) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Only the return id is passed; the return screen looks up the rest itself.
        Intent intent = new Intent(this, RerunGoodsActivity.class);
        intent.putExtra("return_id", order.getReturn_id());
        startActivity(intent);
    }

    @Override
    public void onConfirmReceipt(OrderListModel order) {

    }

    @Override
    public void onCustomerServiceClick(OrderListModel order) {

    }

    @Override
    public void onCheckGoodsClick(OrderListModel order) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        orderId = order.getOrder_id();
        itemId = order.getItem_id();
        Intent intent = new Intent(this, ApplycheckedEditActivity.class);
        intent.putExtra("order_id", orderId );
        intent.putExtra("item_id", itemId);
        startActivity(intent);
    }

    /**
     * 网络请求订单
     */
    private void loadOrders(){

        // The query is built by concatenation from the stored user id and the current paging
        // values, e.g. page 2 of 15 rows.
        String params = "?" + "user_id" + "=" + PrefsStore.getUserId()+"&"
                + "page_index" + "=" + pageIndex+"&"
                + "page_size" + "=" + pageSize;

        // Each call takes the next sequence number; seq, mode and prevPageIndex are final copies
        // so the callbacks see the values at send time even if the fields change while the request
        // runs.
        final int seq = ++requestCount;
        final int mode = requestMode;
        final int prevPageIndex = lastPageIndex;
        StringRequest request = new StringRequest("https://api.mall.example/api/NOrders/GetReturnedPage" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh indicator, load-more footer or content state is always
                        // finished first, before the staleness check, so no spinner is left
                        // running for a dropped reply.
                        if(mode == MODE_REFRESH){
                            refreshLayout.showResult(0); // 0：成功
                        }else if(mode == MODE_LOAD_MORE){
                            listView.finishLoading();
                        }else {
                            showContentState();
                        }
                        // A load-more sent before the list on screen was loaded is discarded, e.g.
                        // load-more sent as request 4, refresh sent as 5 and answered first sets
                        // listRequest to 5, so the later reply with seq 4 is ignored.
                        if(mode == MODE_LOAD_MORE && seq < listRequest){
                            return;
                        }
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp(">>>" + response);
                            if(mode == MODE_LOAD_MORE){
                                List<OrderListModel> pageOrders = JsonUtils.parseOrderList(response);
                                // An empty or unparsable page means the end was reached, so the
                                // page number goes back to the last page that had rows.
                                if(pageOrders == null || pageOrders.size() == 0){
                                    listView.setHasMoreData(false);
                                    pageIndex = prevPageIndex;
                                    AppUtils.showToast("已经加载完全部订单");
                                }else{
                                    orderList.addAll(pageOrders);
                                    // A full page may have more after it; with pageSize 15, a page
                                    // of 15 rows keeps load-more on, a page of 9 turns it off.
                                    if(pageOrders.size() >= pageSize){
                                        listView.setHasMoreData(true);
                                    }else {
                                        listView.setHasMoreData(false);
                                        AppUtils.showToast("已经加载完全部订单");
                                    }
                                    orderAdapter.setOrders(orderList);
                                }
                            }else {
                                // Set before parsing, so even an empty result makes every earlier
                                // load-more stale.
                                listRequest = seq;
                                orderList = JsonUtils.parseOrderList(response);
                                // No rows hides the pull-to-refresh container and shows the empty
                                // view; the adapter is still given the list, which may be null
                                // here.
                                if(orderList == null || orderList.size() == 0){
                                    refreshLayout.setVisibility(View.GONE);
                                    AppUtils.showToast("没有找到符合条件的订单");
                                    showEmptyState();
                                }else{
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    if(orderList.size() >= pageSize){
                                        listView.setHasMoreData(true);
                                    }else{
                                        listView.setHasMoreData(false);
                                    }
                                    AppUtils.logNoOp("返回：" + orderList.size());
                                }
                                orderAdapter.setOrders(orderList);
                            }

                        } else {
                            // An empty body counts as a failed load without changing the list or
                            // paging.
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // pageIndex is restored except for a failed load-more older than the current list,
                // because pageIndex then belongs to that newer list.
                if(mode != MODE_LOAD_MORE || seq > listRequest){
                    pageIndex = prevPageIndex;
                }
                if(mode == MODE_REFRESH){
                    refreshLayout.showResult(1); // 1：失败
                }else if(mode == MODE_LOAD_MORE){
                    listView.finishLoading();
                }else {
                    showErrorState();
                }

                // Without a network response there is no status code, so only a generic failure is
                // shown; a 401 asks TokenRefresher for a new token instead of showing a toast.
                if ((error == null) || (error.networkResponse == null)) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }
            }
        }) {
            /**
             * 添加Token
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on each call, so the token read from PrefsStore is the one current when
                // Volley sends the request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 注册更新ui广播
     */
    public void registerSearchReceiver(){
        // Called from initViews, so the receiver is active for the life of the screen until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(searchReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught; the field is then nulled so a second call skips this block.
        if(searchReceiver != null){
            try {
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            searchReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 刷新订单列表
     */
    public void refreshOrders(){
        // Starts from page 1 like a refresh, but shows the full-screen loading state and empties
        // the current list in place before loading.
        showLoadingState();
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        if(orderList != null){
            orderList.clear();
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        // Mode 0 is neither refresh nor load-more, so the reply ends with showContentState or
        // showErrorState rather than the pull indicators.
        requestMode = 0;
        loadOrders();
    }

    /**
     * 订单搜索、刷新广播
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only adds this action, so the check is a guard before reloading.
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                refreshOrders();
            }
        }
    };

}
