/*
 * Shows the sold orders with order state 0 as a paged list, fetched fifteen rows at a time from
 * the sell-list endpoint with a bearer token. loadData registers the receiver for the sell
 * payment-wait broadcast and sends the first request. Pull-to-refresh, the adapter's load-more
 * callback and that broadcast set pageIndex, previousPage and loadMode before calling
 * requestOrders. The response listener reads loadMode to replace or append rows. A tapped row
 * opens a web page at a signed detail URL, and orderPay opens the payment screen.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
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

public class SellOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderPayListener {
    private VpSwipeRefreshLayout refreshLayout;
    private SupplierOrderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * One-based page number sent to the server. Load-more raises it first, and failures or empty
     * bodies put it back from previousPage.
     */
    private int pageIndex=1;
    private int pageSize=15;
    /**
     * Example: a load-more from page 2 sets this to 2 and pageIndex to 3, so a rollback returns
     * pageIndex to 2.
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
     * The order state filter sent with every request; this tab always asks for state 0.
     */
    private int orderState=0;
    /**
     * Copy of the rows on screen. The first load and refresh replace it, and load-more appends to
     * it.
     */
    private List<SupplierOrder>orders=new ArrayList<>();
    /**
     * Built in the instance initializer near the end, registered by loadData, and unregistered and
     * cleared in onDestroy.
     */
    private BroadcastReceiver paymentWaitReceiver;

    @Override
    protected View createSuccessView() {
        View view= AppUtils.inflateView(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    /**
     * Wires the swipe layout, the vertical list and an adapter that starts with no rows and has
     * loading, failed and end footers.
     */
    private void initViews(View view) {
        refreshLayout= (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerview);
        adapter=new SupplierOrderAdapter(context,null,true);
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
                String sellJumpUrl = UrlUtils.signUrl("https://h5.shop.example/Seller/SellerOrder/Detail", param);
                // The web screen receives the full URL under the extra key urlStr.
                startActivity(new Intent(context,WebGoodsActivity.class)
                .putExtra("urlStr",sellJumpUrl));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestOrders() {
        // For page 3 the query reads pageIndex=3&pageSize=15&orderState=0.
        String param="?pageIndex="+pageIndex+"&pageSize="+pageSize+"&orderState="+orderState;
        String url="https://api.shop.example/api/order/getselllist"+param;
        StringRequest request=new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // This runs before any branch, so every response leaves the loading state.
                        showLoadedPage();
                        // Stops the spinner in every mode, so reloadFirstPage, which never shows it,
                        // is covered as well.
                        refreshLayout.setRefreshing(false);
                        // An empty body shows a toast and rolls pageIndex back.
                        if (TextUtils.isEmpty(s)){
                            AppUtils.showToast("数据异常");
                            // Example: a load-more for page 3 that gets an empty body sets
                            // pageIndex back to 2, so the next attempt asks for 3 again. Only in
                            // load-more mode does the footer switch to the failed view.
                            pageIndex=previousPage;
                            if (loadMode==MODE_LOAD_MORE){
                                adapter.showErrorView();
                            }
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
                                // An empty extra page shows the end footer and restores the
                                // previous page number, so later load-more calls keep asking for
                                // the same next page.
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
                            // Server-reported failures call showErrorPage() whatever the mode. Its
                            // retry asks for the same page in the same mode, so pageIndex stays.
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
     * Passes the order id and the amount, as a double, to the payment screen under orderId and
     * orderAmount.
     */
    @Override
    public void orderPay(int orderId, double price) {
        startActivity(new Intent(context, OrderPayActivity.class)
                        .putExtra("orderId",orderId)
                        .putExtra("orderAmount",price)
        );
    }
    /**
     * Same steps as onRefresh without touching the spinner. Offline it only shows a toast.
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
    //注册待付款订单的广播
    public void registerRefreshReceiver() {
        // The filter holds only the sell payment-wait action.
        IntentFilter filter=new IntentFilter();
        filter.addAction("czy.ACTION_SELL_PAYMENT_WAIT");
        // Registers on the host activity, so the fragment must be attached at this point;
        // onDestroy unregisters from the same activity.
        getActivity().registerReceiver(paymentWaitReceiver,filter);
    }
    /**
     * Clearing the field makes any later call skip the unregister. The IllegalArgumentException
     * that the platform throws for a receiver that is not registered is caught and printed.
     */
    @Override
    public void onDestroy() {
        if (paymentWaitReceiver!=null){
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(paymentWaitReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            paymentWaitReceiver=null;
        }
        super.onDestroy();
    }

     {
        // The instance initializer runs at construction, so the receiver exists before loadData
        // registers it.
        paymentWaitReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads page 1 whenever the payment-wait broadcast arrives.
                if (intent.getAction().equals("czy.ACTION_SELL_PAYMENT_WAIT")){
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
