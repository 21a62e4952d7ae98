/*
 * Shows a paged list of custom orders fetched from the server with a bearer token, and lets the
 * user open an order or cancel one after confirming. Reload, pull-to-refresh and load-more each
 * set pageIndex, lastPageIndex and refreshMode before calling requestCustomList; reloadData sends
 * with whatever values are current. requestCustomList copies the mode so its callbacks know which
 * widget to settle and whether to replace or append rows. A page of pageSize rows keeps load-more
 * on, a shorter or empty page ends it, and a failure puts pageIndex back to lastPageIndex. Reloads
 * are also triggered by an order broadcast, a new intent and a successful cancel.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.CustomOrderAdapter;
import com.ralmerex.model.Custom;
import com.ralmerex.model.ResultMessage2;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomOrderActivity extends BaseActivity2 implements CustomOrderAdapter.OnOrderActionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private CustomOrderAdapter adapter ;
    private PullToRefreshLayout refreshLayout;
    /**
     * Rows handed to the adapter; null until the first non-load-more response assigns it, then
     * replaced by each refresh or reload and appended to by each load-more.
     */
    private List<Custom> customList;

    /**
     * Page to fall back to when a request fails or a load-more page comes back empty; refresh and
     * load-more save the current pageIndex here before changing it.
     */
    private int lastPageIndex;
    private int pageIndex = 1;
    /**
     * Rows per request, and also the threshold for more data: a page of 15 or more enables
     * load-more, fewer disables it.
     */
    private int pageSize = 15 ;
    /**
     * Which of the three modes below the next request belongs to; its default 0 matches none of
     * them, so a request sent in that state is handled like MODE_RELOAD.
     */
    private int refreshMode;

    private final int MODE_REFRESH = -1;
    private final int MODE_LOAD_MORE = -2;
    private final int MODE_RELOAD = -3;
    
    private PullableListView listView ;

    @Override
    protected void initContentView(View root) {
        refreshLayout = (PullToRefreshLayout) root
                .findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) root.findViewById(R.id.content_view);
        adapter = new CustomOrderAdapter(this);
        listView.setAdapter(adapter);
        // customList may still be null here; the response callbacks give the adapter the real list
        // later.
        adapter.setOrders(customList);
        
        listView.setOnLoadListener(this);
        // With pageSize 15, a list of 15 rows turns load-more on and a list of 14 turns it off.
        if (customList != null && customList.size() >= pageSize) {
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Bringing this activity back with a new intent fetches page 1 afresh so changes made
        // elsewhere show up.
        reloadList();
        super.onNewIntent(intent);
    }

    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_CUSTOM");
        registerReceiver(orderReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        // The catch covers a receiver that is not registered; nulling the field stops a second
        // pass from unregistering again.
        if (orderReceiver != null) {
            try {
                unregisterReceiver(orderReceiver);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }
        super.onDestroy();
    }
    
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any order change announced by this broadcast discards the loaded pages and fetches
            // page 1.
            if (intent.getAction().equals("czy.ACTION_ORDER_CUSTOM")) {
                reloadList();
            }
        }
    };
    
    /**
     * 刷新定制列表
     */
    public void reloadList() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Clearing empties the rows the adapter is showing at once; the response then replaces
        // customList with a new list.
        if (customList != null) {
            customList.clear();
        }
        lastPageIndex = 1;
        pageIndex = 1;
        refreshMode = MODE_RELOAD;
        requestCustomList();
    }
    
    @Override
    public void onLoadMore(PullableListView view) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // Remember the current page so a failure or empty result can roll back: from page 2,
        // pageIndex becomes 3 and lastPageIndex 2, and if page 3 fails or is empty pageIndex
        // returns to 2.
        lastPageIndex = pageIndex;
        pageIndex++;
        refreshMode = MODE_LOAD_MORE;
        requestCustomList();
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            // Closes the pull header with result code 1, the same code the error callback passes,
            // since no request is sent.
            view.showResult(1);
            return;
        }
        // Keeps the old page so a failed refresh restores it; a successful refresh restarts paging
        // from page 1.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        refreshMode = MODE_REFRESH;
        requestCustomList();
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so order broadcasts reload the list while
        // this activity lives.
        registerOrderReceiver();
        titleView.setText("我的定制");
        
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCustomActivity.class);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected View createContentView() {
        View root = AppUtils.inflateView(R.layout.aty_order_search);
        initContentView(root);
        return root;
    }
    
    @Override
    protected View createEmptyView() {
        View root = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) root.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return root;
    }
    
    @Override
    protected void reloadData() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // Sends with pageIndex and refreshMode unchanged; on first entry refreshMode is still 0,
        // so the response replaces the list the way a reload does.
        requestCustomList();
    }

    private void requestCustomList() {
        RequestParams params = new RequestParams();
        params.put("page_size", pageSize + "");
        params.put("page_index", pageIndex + "");
        AppUtils.logLong(">>>" + params.toString());
        // Copied into a final local so the callbacks handle this response by the mode it was sent
        // with, even if another gesture changes refreshMode before it arrives.
        final int mode = refreshMode;
        
        StringRequest request = new StringRequest(
                "https://api.custom-shop.example/api/Customize/List?"
                        + params.toString(), 
                new Response.Listener<String>() {
                            
                    @Override
                    public void onResponse(String response) {
                        // The widget that started the request is settled before parsing: code 0
                        // closes the pull header, load-more stops the footer, and anything else
                        // moves the base page to its content state.
                        if (mode == MODE_REFRESH) {
                            refreshLayout.showResult(0);
                        } else if (mode == MODE_LOAD_MORE) {
                            listView.finishLoading();
                        } else {
                            showContentState();
                        }
                        if (TextUtils.isEmpty(response)) {
                            showEmptyState();
                            return;
                        }
                        AppUtils.logLong("返回结果：" + response);
                        
                        final ResultMessage2 result = JsonUtils.fromJson(
                                response, ResultMessage2.class);
                        if (mode == MODE_LOAD_MORE) {
                            // Load-more rows are applied after a 1500 ms delay through a Handler
                            // bound to the looper of the thread running onResponse; finishLoading
                            // is called again when it fires.
                            new Handler() {
                                @Override
                                public void handleMessage(
                                        Message msg) {
                                    listView.finishLoading();
                                    List<Custom> orderList = JsonUtils
                                            .parseCustoms(result.getData()
                                                    .toString());
                                    // An empty page ends paging, and the page number is rolled
                                    // back to the last page that had rows.
                                    if (orderList == null
                                            || orderList.size() == 0) {
                                        listView.setHasMoreData(false);
                                        pageIndex = lastPageIndex;
                                        AppUtils.showToast("已经加载完全部定制订单");
                                        return;
                                    }
                                    customList.addAll(orderList);
                                    // A full page of 15 keeps load-more on; a page of, say, 7 is
                                    // treated as the last one.
                                    if (orderList.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setHasMoreData(false);
                                        AppUtils.showToast("已经加载完全部定制订单");
                                    }
                                    adapter.setOrders(customList);
                                }
                            }.sendEmptyMessageDelayed(0, 1500);
                        } else {
                            // Refresh and reload replace the whole list with page 1's rows instead
                            // of appending.
                            customList = JsonUtils.parseCustoms(result.getData()
                                    .toString());
                            if (customList == null || customList.size() == 0) {
                                // With no rows the pull layout is hidden and a toast explains the
                                // empty result.
                                refreshLayout.setVisibility(View.GONE);
                                AppUtils.showToast("没有找到符合条件的订单");
                            } else {
                                refreshLayout.setVisibility(View.VISIBLE);
                                if (customList.size() >= pageSize) {
                                    listView.setHasMoreData(true);
                                } else {
                                    listView.setHasMoreData(false);
                                }
                                AppUtils.logLong("返回："+customList.size());
                            }
                            adapter.setOrders(customList);
                        }
                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any failure undoes the page change made by the caller, whichever
                                // mode sent the request.
                                pageIndex = lastPageIndex;
                                if (mode == MODE_REFRESH) {
                                    refreshLayout.showResult(1);
                                } else if (mode == MODE_LOAD_MORE) {
                                    listView.finishLoading();
                                } else {
                                    showErrorState();
                                }
                                if (error != null && error.networkResponse != null) {
                                    // A 401 asks TokenRefresher to renew the token and returns
                                    // before the generic failure toast.
                                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        TokenRefresher.refreshToken(context);
                                        return ;
                                    }
                                }
                                AppUtils.showToastResource(R.string.data_fail);
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from PrefsStore each time headers are built, not when the
                // request object is created.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void cancelCustomize(int customize_id) {
        // The loading overlay is dismissed in both callbacks, so each outcome clears it.
        LoadingHelper.show(context);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.custom-shop.example/api/Customize/Cancel?customize_id=" 
                    + customize_id, new Response.Listener<String>() {
                    
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return ;
                        }
                        ResultMessage2 result = JsonUtils.fromJson(response, 
                                ResultMessage2.class);
                        // Code 0 reloads page 1 so the cancelled order's new state shows; the
                        // server's message is toasted whatever the code.
                        if (result.getCode() == 0) {
                            reloadList();
                        }
                        AppUtils.showToast(result.getMessage() + "");
                    }
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingHelper.dismiss();
                        // Unlike the list request, a 401 here both triggers a token refresh and
                        // still shows the failure toast.
                        if (error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onToOrder(Custom order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The detail screen receives the order id under the extra key orderId.
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("orderId", order.getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onCancel(final Custom order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        DeleteDialogBuilder db = new DeleteDialogBuilder(context);
        // The cancel request is sent only after the user confirms in the dialog.
        db.build().setTitle("确定取消该定制？")
                .setOkListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        cancelCustomize(order.getCustomize_id());
                    }
                }).show();
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            Intent it = new Intent(CustomOrderActivity.this, OrderInfoActivity.class);
            // The row position indexes customList directly, the same list the load paths give the
            // adapter.
            it.putExtra("orderId", customList.get(pos).getOrder_id());
            startActivity(it);
        }

    };

}
