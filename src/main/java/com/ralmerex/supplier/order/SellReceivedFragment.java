/*
 * Shows the sold orders with order state 2 as a paged list from the sell-list endpoint and lets
 * the user confirm receipt of an order. Listing works as in the other order tabs: loadData
 * registers the receive-wait receiver and sends the first request, and refresh, load-more and that
 * broadcast set pageIndex, previousPage and loadMode before calling requestOrders. The adapter
 * reports a receipt tap through orderReceipt, which posts the receipt request while LoadingHelper
 * is shown. A successful receipt reloads this list from page 1 and sends two broadcasts so other
 * order lists can reload.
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
import com.ralmerex.model.OnOrderReceiptListener;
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
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;
import com.syrerix.BaseViewHolder;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卖出订单
 */

public class SellReceivedFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderReceiptListener {
    private VpSwipeRefreshLayout refreshLayout;
    private SupplierOrderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * One-based page number sent to the server. Load-more raises it first, and failures put it
     * back from previousPage.
     */
    private int pageIndex=1;
    private int pageSize=15;
    /**
     * Example: a load-more from page 1 sets this to 1 and pageIndex to 2, so a failed request
     * returns pageIndex to 1.
     */
    private int previousPage = 1;//刷新或者加载更多失败用到
    //加载模式：初次加载，刷新，加载更多
    private int loadMode;//0初次加载，-1刷新，-2加载更多
    /**
     * Only -1 and -2 are ever assigned to loadMode, so its starting 0 marks the first load only
     * until the first refresh or load-more.
     */
    private final int MODE_REFRESH=-1;
    private final int MODE_LOAD_MORE=-2;
    /**
     * The order state filter sent with every list request; this tab always asks for state 2.
     */
    private int orderState=2;
    /**
     * Copy of the rows on screen. The first load and refresh replace it, and load-more appends to
     * it.
     */
    private List<SupplierOrder>orders=new ArrayList<>();
    /**
     * Built in the instance initializer near the end, registered by loadData, and unregistered and
     * cleared in onDestroy.
     */
    private BroadcastReceiver receivedWaitReceiver;

    @Override
    protected View createSuccessView() {
        View view= AppUtils.inflateView(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout= (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerview);
        adapter=new SupplierOrderAdapter(context,null,true);
        // This fragment becomes the adapter's receipt listener, so a receipt tap in a row arrives
        // at orderReceipt.
        adapter.setReceiptListener(this);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);

        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            // Offline, the footer switches to the failed view and the page number stays as it is.
            // Otherwise the next page is requested in load-more mode. isReload is not read; after
            // a rollback, a retry asks again for the page that failed.
            @Override
            public void onLoadMore(boolean isReload) {
                if (!AppUtils.isNetworkAvailable()){
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                previousPage=pageIndex;
                pageIndex++;
                loadMode=MODE_LOAD_MORE;
                requestOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder vh, SupplierOrder data, int position) {
                // The order id goes in as text under the key id, and UrlUtils.signUrl builds the
                // detail page URL from the base address and this map.
                Map<String,String>param=new HashMap<>();
                param.put("id",""+data.getOrderId());
                // This is the same detail page that SellOrderFragment opens; the web screen reads
                // it from the extra urlStr.
                String sellJumpUrl = UrlUtils.signUrl("https://h5.shop.example/Seller/SellerOrder/Detail", param);
                startActivity(new Intent(context,WebGoodsActivity.class)
                        .putExtra("urlStr",sellJumpUrl));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestOrders() {
        // For page 2 the query reads pageIndex=2&pageSize=15&orderState=2, against the same
        // endpoint SellOrderFragment uses.
        String param="?pageIndex="+pageIndex+"&pageSize="+pageSize+"&orderState="+orderState;
        String url="https://api.shop.example/api/order/getselllist"+param;
        StringRequest request=new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // This runs before any branch, so every response leaves the loading state.
                        showLoadedPage();
                        // Stops the spinner in every mode, so the reloadFirstPage path is covered too.
                        refreshLayout.setRefreshing(false);
                        // An empty body returns after a toast and leaves pageIndex, the rows and
                        // the footer unchanged.
                        if (TextUtils.isEmpty(s)){
                            AppUtils.showToast("数据异常");
                            return;
                        }
                        AppUtils.logNoOp(">>>"+s);
                        // The body is an envelope; its data field is parsed a second time into the
                        // page of rows.
                        ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                        if (resultData.isSuccess()){
                            SupplierOrderData data= JsonUtils.fromJson(resultData.getData(),SupplierOrderData.class);
                            // A missing data object is treated the same as an empty page.
                            List<SupplierOrder>list=data==null?null:data.getRows();
                            if (loadMode==MODE_LOAD_MORE){
                                // An empty extra page shows the end footer and restores the page
                                // number, for example from 3 back to 2.
                                if (list==null || list.size()==0){
                                    //隐藏正在加载布局
                                    adapter.showNoMoreView();
                                    pageIndex=previousPage;
                                }else {
                                    orders.addAll(list);
                                    adapter.addAll(list);
                                    // A page shorter than 15 rows is taken as the last page.
                                    if (list.size()<pageSize){
                                        adapter.showNoMoreView();
                                    }
                                }
                            }else {
                                // The first load and refresh share this branch and replace both
                                // the field and the adapter content.
                                orders=list;
                                if (orders==null || orders.size()==0){
                                    showEmptyPage();
                                }else {
                                    // Jumps to the top so a reloaded list starts at its first row.
                                    recyclerView.scrollToPosition(0);
                                    adapter.replaceAll(orders);
                                    //不满一页时显示加载完毕布局
                                    if (orders.size()<pageSize){
                                        adapter.showNoMoreView();
                                    }
                                }
                            }
                        }else {
                            AppUtils.showToast(resultData.getMessage());
                            // Server-reported failures call showErrorPage() in every mode.
                            showErrorPage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Each failure restores the page number before it chooses what to show.
                        pageIndex = previousPage;
                        // Only the first load replaces the whole page with the error view. Refresh
                        // stops the spinner and load-more shows the failed footer, so rows already
                        // shown stay visible.
                        if (loadMode == 0) {
                            showErrorPage();
                        } else if (loadMode == MODE_REFRESH) {
                            refreshLayout.setRefreshing(false);
                        } else if (loadMode == MODE_LOAD_MORE) {
                            adapter.showErrorView();
                        }
                        // A 401 reply starts a token refresh; this request is not sent again here.
                        if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }){
            // Volley reads the headers when it sends the request, so the token is the one stored
            // at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("Authorization","Bearer "+ PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Queues the request on the request queue held by the application instance.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * The receiver is registered before the network check, so it is in place even when offline. In
     * that case the error page is shown and no request is sent.
     */
    @Override
    protected void loadData() {
        registerRefreshReceiver();
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        requestOrders();
    }

    /**
     * Always asks for page 1 in refresh mode. Offline, it stops the spinner the user pulled and
     * keeps the current page.
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        previousPage=pageIndex;
        pageIndex=1;
        loadMode=MODE_REFRESH;
        requestOrders();
    }


    /**
     * Called by the adapter for a receipt tap; it sends the receipt request for that order id with
     * no confirmation step in between.
     */
    @Override
    public void orderReceipt(int orderId) {
        requestReceipt(orderId);
    }

    private void requestReceipt(final int orderId) {
        // The helper goes up before the request is queued. Both listeners dismiss it as their
        // first step, so each outcome takes it down.
        LoadingHelper.show(context);
        // The order id travels in the query string. No params are supplied, so the POST carries no
        // form fields.
        String param="?orderId="+orderId;
        String url="https://api.shop.example/api/order/receipt"+param;
        // This request is a POST, unlike the list requests, which use the default GET.
        StringRequest request=new StringRequest(
                Request.Method.POST,
                url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before any check, so an empty or unparsable body still takes the
                // helper down.
                LoadingHelper.dismiss();
                // An empty body shows the generic failure text and leaves the list as it is.
                if (TextUtils.isEmpty(s)){
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>"+s);
                // The server message is toasted after the success branch for either result, so a
                // refused receipt reaches the user only through that text.
                ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                // On success this tab reloads from page 1, then the SELL_ORDER_ALL and ORDER_FINISH
                // broadcasts go out. BuyOrderFragment reloads on ORDER_FINISH.
                if (resultData.isSuccess()){
                    // The reload is sent first, and the broadcasts for the other lists follow.
                    reloadFirstPage();
                    context.sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                    context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));//通知刷新
                }
                //提示请求结果
                AppUtils.showToast(resultData.getMessage());
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network or HTTP failure takes down the helper and shows the generic
                        // failure text; the list state is unchanged.
                        LoadingHelper.dismiss();
                        AppUtils.showToastResource(R.string.data_fail);
                        // A 401 reply starts a token refresh; the receipt is not sent again, so
                        // the user has to tap again.
                        if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }){
            // Volley reads the headers when it sends the request, so the token is the one stored
            // at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Queues the request on the request queue held by the application instance.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Same steps as onRefresh without touching the spinner; it is used after a successful receipt
     * and by the receive-wait broadcast. Offline it only shows a toast.
     */
    public void reloadFirstPage() {
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPage=pageIndex;
        pageIndex=1;
        loadMode=MODE_REFRESH;
        requestOrders();
    }
    //注册待收货订单的广播
    public void registerRefreshReceiver() {
        // The filter holds only the receive-wait action.
        IntentFilter filter=new IntentFilter();
        filter.addAction("czy.ACTION_SELL_RECEIVED_WAIT");
        // Registers on the host activity, so the fragment must be attached at this point;
        // onDestroy unregisters from the same activity.
        getActivity().registerReceiver(receivedWaitReceiver,filter);
    }
    /**
     * Clearing the field makes any later call skip the unregister. The IllegalArgumentException
     * that the platform throws for a receiver that is not registered is caught and printed.
     */
    @Override
    public void onDestroy() {
        if (receivedWaitReceiver !=null){
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(receivedWaitReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receivedWaitReceiver =null;
        }
        super.onDestroy();
    }

    {
        // The instance initializer runs at construction, so the receiver exists before loadData
        // registers it.
        receivedWaitReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads page 1 whenever the receive-wait broadcast arrives.
                if (intent.getAction().equals("czy.ACTION_SELL_RECEIVED_WAIT")){
                    reloadFirstPage();
                }
            }
        };
    }
    /**
     * The layout the base class shows when a first load or refresh returns no rows.
     */
    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.order_empty);
    }
}
