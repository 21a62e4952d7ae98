/*
 * Shows the bought orders with order state 4 as a paged list, fetched fifteen rows at a time from
 * the buy-list endpoint with a bearer token. The lazy-load hook loadData registers the
 * order-finish receiver and sends the first request. Pull-to-refresh, the adapter's load-more
 * callback and that broadcast each set pageIndex, previousPage and loadMode before calling
 * requestOrders. The response listener then reads loadMode to replace the rows, append to them, or
 * show the empty or error page. Tapping a row opens the order detail screen with the order id.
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
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.SupplierOrderAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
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
 * 购买订单
 */

public class BuyOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {
    private VpSwipeRefreshLayout refreshLayout;
    private SupplierOrderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * One-based page number sent to the server. Load-more raises it before the request is sent,
     * and failures put it back from previousPage.
     */
    private int pageIndex=1;
    private int pageSize=15;
    /**
     * Example: a load-more from page 2 sets this to 2 and pageIndex to 3, so a failed request puts
     * pageIndex back to 2.
     */
    private int previousPage = 1;//刷新或者加载更多失败用到
    //加载模式：初次加载，刷新，加载更多
    private int loadMode;//0初次加载，-1刷新，-2加载更多
    /**
     * loadMode starts at 0, and only these two values are ever assigned to it. So 0 means the
     * first load only until the first refresh or load-more, and it never returns to 0 after that.
     */
    private final int MODE_REFRESH=-1;
    private final int MODE_LOAD_MORE=-2;
    /**
     * The order state filter sent with every request; this tab always asks for state 4.
     */
    private int orderState=4;
    /**
     * Copy of the rows on screen. The first load and refresh replace it with the server list, and
     * load-more appends to it.
     */
    private List<SupplierOrder>orders=new ArrayList<>();
    /**
     * Built in the instance initializer at the bottom, so it already exists when loadData
     * registers it; onDestroy unregisters it and clears it.
     */
    private BroadcastReceiver orderFinishReceiver;
    /**
     * Builds the content view for the lazy-load base by inflating the shared recycler layout and
     * wiring the list, adapter and listeners.
     */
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
        // The adapter starts with no rows. The three layouts below are the footers it shows for
        // loading, failure and end of list.
        adapter=new SupplierOrderAdapter(context,null,true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            // Without a network, the footer switches to the failed view and the page number stays
            // as it is. Otherwise the next page is requested in load-more mode. isReload is not
            // read. Because the error path has already put pageIndex back, a retry from the failed
            // footer asks again for the page that failed.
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
                // Only the order id is passed to the detail screen, under the extra key orderId.
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId",data.getOrderId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestOrders() {
        // The query is built by concatenation; for page 2 it reads
        // pageIndex=2&pageSize=15&orderState=4.
        String param="?pageIndex="+pageIndex+"&pageSize="+pageSize+"&orderState="+orderState;
        String url="https://api.shop.example/api/order/getbuylist"+param;
        // This Volley StringRequest is a GET request. Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        StringRequest request=new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // This runs before any branch, so every response, even an empty body,
                        // leaves the loading state.
                        showLoadedPage();
                        // Only refresh mode stops the spinner here. reloadFirstPage also uses refresh
                        // mode, so the spinner it shows is stopped on this path too.
                        if (loadMode==MODE_REFRESH){
                            refreshLayout.setRefreshing(false);
                        }
                        // An empty body returns after a toast and leaves pageIndex, the rows and
                        // the footer unchanged.
                        if (TextUtils.isEmpty(s)){
                            AppUtils.showToast("数据异常");
                            return;
                        }
                        AppUtils.logNoOp(">>>"+s);
                        // The body is an envelope. Its data field is parsed again below into the
                        // page of rows.
                        ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                        if (resultData.isSuccess()){
                            SupplierOrderData data= JsonUtils.fromJson(resultData.getData(),SupplierOrderData.class);
                            // A missing data object is treated the same as an empty page.
                            List<SupplierOrder>list=data==null?null:data.getRows();
                            if (loadMode==MODE_LOAD_MORE){
                                // An empty extra page means the last page was already shown. The
                                // footer shows the end view and pageIndex drops back, for example
                                // from 4 to 3, so the next load-more asks for 4 again.
                                if (list==null || list.size()==0){
                                    //隐藏正在加载布局
                                    adapter.showNoMoreView();
                                    pageIndex=previousPage;
                                }else {
                                    orders.addAll(list);
                                    adapter.addAll(list);
                                    // A short page, for example 9 rows against 15, is taken as the
                                    // last page.
                                    if (list.size()<pageSize){
                                        adapter.showNoMoreView();
                                    }
                                }
                            }else {
                                // The first load and refresh share this branch: the server list
                                // replaces both this field and the adapter content.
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
                            // A server-reported failure goes to showErrorPage() in every mode, including
                            // load-more.
                            showErrorPage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every failure rolls the page back first; a failed refresh made while on
                        // page 3 restores 3, so a later load-more continues from there.
                        pageIndex = previousPage;
                        // Only the first load swaps the whole page for the error view. A refresh
                        // just stops the spinner, and a load-more shows the failed footer, so rows
                        // already shown stay visible.
                        if (loadMode == 0) {
                            showErrorPage();
                        } else if (loadMode == MODE_REFRESH) {
                            refreshLayout.setRefreshing(false);
                        } else if (loadMode == MODE_LOAD_MORE) {
                            adapter.showErrorView();
                        }
                        // A 401 reply starts a token refresh; this request is not resent here.
                        if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }){
            // Volley reads the headers when it sends the request, so each request carries the
            // token stored at that moment.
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
     * The receiver is registered before the network check, so it is in place even when the offline
     * branch returns early. Offline, the error page replaces the content and no request is sent.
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
     * keeps the current page number.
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
     * Works like onRefresh but turns the spinner on itself, because it is started by the broadcast
     * rather than by a pull. Offline it only shows a toast.
     */
    public void reloadFirstPage() {
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPage=pageIndex;
        pageIndex=1;
        loadMode=MODE_REFRESH;
        refreshLayout.setRefreshing(true);
        requestOrders();
    }
    //注册订单完成的广播
    public void registerRefreshReceiver() {
        // The filter holds only the order-finish action.
        IntentFilter filter=new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_FINISH");
        // Registers on the host activity, so the fragment must be attached at this point;
        // onDestroy unregisters from the same activity.
        getActivity().registerReceiver(orderFinishReceiver,filter);
    }

    /**
     * Clearing the field after the null check makes any later call skip the unregister. The
     * platform throws IllegalArgumentException for a receiver that is not registered; that
     * exception is caught and printed.
     */
    @Override
    public void onDestroy() {
        if (orderFinishReceiver!=null){
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(orderFinishReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderFinishReceiver=null;
        }
        super.onDestroy();
    }

    {
        // The instance initializer runs at construction, before any lifecycle callback, so the
        // receiver exists before loadData can register it.
        orderFinishReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads page 1 when an order finishes, for example after SellReceivedFragment
                // confirms a receipt.
                if (intent.getAction().equals("czy.ACTION_ORDER_FINISH")){
                    reloadFirstPage();
                }
            }
        };
    }

    /**
     * The layout the base class shows when showEmptyPage runs, after a first load or refresh
     * returns no rows.
     */
    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.order_empty);
    }
}
