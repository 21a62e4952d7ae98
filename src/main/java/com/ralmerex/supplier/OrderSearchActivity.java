/*
 * Searches the seller's orders by keyword and shows them as a paged list with pull-to-refresh and
 * load-more. There are three entry points: the search key or button, the swipe refresh (plus the
 * broadcast that calls refreshOrders), and the adapter's load-more callback. Each one sets page,
 * lastPage and loadMode and then calls loadOrders, which builds a GET query from those fields. Its
 * Volley callbacks branch on loadMode to replace rows, append rows or undo the matching progress
 * indicator. lastPage holds the page to roll back to when a request fails or a load-more comes
 * back empty. The broadcast receiver is registered in initData and unregistered in onDestroy.
 */
package com.ralmerex.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.example.online.BaseFragmentActivity;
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

public class OrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
    // 刷新布局
    private VpSwipeRefreshLayout swipeLayout;
    //显示的View
    private RecyclerView recyclerView;
    // 数据刷新适配器
    private SupplierOrderAdapter orderAdapter;
    /**
     * Stays null until the user submits non-empty text, and both refresh paths skip the request
     * while it is empty, so pulling to refresh before a first search only stops the spinner.
     */
    private String searchKey;
    // 上一页
    private int lastPage;
    /**
     * Page indexes sent to the server start at 1, and every new search or refresh resets page to
     * this value.
     */
    private final int firstPage = 1;
    private int page = firstPage;
    /**
     * A page with fewer rows than this is treated as the last one, so the adapter shows its
     * no-more footer; for example, 40 matches arrive as pages of 15, 15 and 10, and the third ends
     * the list.
     */
    private int pageSize = 15;

    //刷新状态，0 为初始搜索
    private int loadMode;
    //刷新
    private final int refreshState = -1;
    //加载更多
    private final int loadMoreState = -2;
    //订单状态
    private int orderState = -1;
    //当前列表的订单集合
    private List<SupplierOrder> orders = new ArrayList<>();

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_inventory_search);
    }

    @Override
    protected void initData() {
        registerOrderReceiver();
        searchConfirmButton.setVisibility(View.VISIBLE);


        SpannableString searchHint = new SpannableString("搜索商品编码/名称/订单编号");
        searchEditText.setHint(searchHint);
        searchEditText.setVisibility(View.VISIBLE);
        //监听软键盘按下的搜索按钮
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                AppUtils.logNoOp(">>>actionId" + actionId);

                // The listener fires for other IME actions too; only the search action or an Enter
                // key event starts a search, and only those return true, so other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.logNoOp(">>>搜索");
                    searchKey = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        AppUtils.showToast("请输入搜索内容");
                    } else {
                        // The current page is saved before resetting to 1 so that a failed request
                        // can restore it; loadMode 0 makes the response dismiss LoadingHelper and
                        // replace the whole list.
                        lastPage = page;
                        page = firstPage;
                        loadMode = 0;

                        loadOrders();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Puts an existing key back into the box with the cursor placed after its last character.
        if(!TextUtils.isEmpty(searchKey)){
            searchEditText.setText(searchKey);
            searchEditText.setSelection(searchKey.length());
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEditText.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    AppUtils.showToast("请输入搜索内容");
                } else {
                    lastPage = page;
                    page = firstPage;
                    loadMode = 0;

                    loadOrders();
                }
            }
        });
        swipeLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // The adapter starts with no data; the first successful response fills it through
        // replaceAll.
        orderAdapter = new SupplierOrderAdapter(context, null, true);
        orderAdapter.setLoadingView(R.layout.load_loading_layout);
        orderAdapter.setErrorView(R.layout.load_failed_layout);
        orderAdapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Without a network the footer switches to its error view and page is left
                // unchanged, so a later retry requests the same next page.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    orderAdapter.showErrorView();
                    return;
                }
                // page advances before the request is sent; if the request fails or returns no
                // rows, the response handlers set it back to lastPage.
                lastPage = page;
                page++;
                loadMode = loadMoreState;
                loadOrders();
            }


        });
        orderAdapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, SupplierOrder data, int position) {
                Map<String, String> params = new HashMap<>();
                // The order id becomes a parameter of a signed detail URL, which WebGoodsActivity
                // receives as the urlStr extra.
                params.put("id", data.getOrderId() + "");
                startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/Seller/SellerOrder/Detail", params)));

            }
        });
        recyclerView.setAdapter(orderAdapter);

    }

    /**
     * Sends whatever page and searchKey are set now; the response handling branches on
     * loadMode, which the caller sets beforehand.
     */
    private void loadOrders() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // With page 2 and the key "ab c", the query is
        // ?pageIndex=2&pageSize=15&orderState=-1&searchKey=ab%20c, and only the key is
        // URL-encoded.
        StringBuilder params = new StringBuilder();
        params.append("?").append("pageIndex=").append(page).append("&").append("pageSize=").append(pageSize).append("&").append("orderState=").append(orderState).append("&")
                .append("searchKey=").append(Uri.encode(searchKey));

        StringRequest request = new StringRequest("https://api.shop.example/api/order/getselllist" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the initial search dismisses the loading dialog, while the refresh
                        // spinner is turned off for every mode.
                        if (loadMode == 0) {
                            LoadingHelper.dismiss();
                        }
                        swipeLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        AppUtils.logNoOp(">>>" + response);
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        if (resultData.isSuccess()) {
                            SupplierOrderData data = JsonUtils.fromJson(resultData.getData(),SupplierOrderData.class);
                            if (data == null) {
                                AppUtils.showToastResource(R.string.data_fail);
                                return;
                            }
                            List<SupplierOrder> rows = data.getRows();
                            // A load-more appends the new rows to both the local orders list and
                            // the adapter; an empty page instead ends the list and rolls page back
                            // to lastPage.
                            if (loadMode == loadMoreState) {
                                if (rows == null || rows.size() == 0) {
                                    orderAdapter.showNoMoreView();
                                    page = lastPage;
                                } else {
                                    orders.addAll(rows);
                                    orderAdapter.addAll(rows);
                                    if(rows.size()<pageSize){
                                        orderAdapter.showNoMoreView();
                                    }
                                }
                            } else {
                                // Search and refresh replace the list, and a null rows value
                                // becomes an empty list, so the adapter is cleared and a
                                // no-results toast appears rather than old results staying
                                // visible.
                                orders = rows != null ? rows : new ArrayList<SupplierOrder>();
                                if (orders.size() != 0) {
                                    // Scrolls back to the top so that the new first page is shown
                                    // from its start.
                                    recyclerView.scrollToPosition(0);
                                    orderAdapter.replaceAll(orders);
                                    if(orders.size()<pageSize){
                                        orderAdapter.showNoMoreView();
                                    }
                                } else {
                                    orderAdapter.clearAll();
                                    AppUtils.showToast("没有相关订单");
                                }

                            }
                        } else {

                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure restores the previous page and then undoes the indicator its mode
                // started; a 401 status also asks TokenRefresher for a new token, but the request
                // is not retried here.
                page = lastPage;
                if (loadMode == 0) {
                    LoadingHelper.dismiss();
                } else if (loadMode == refreshState) {
                    swipeLayout.setRefreshing(false);
                } else if (loadMode == loadMoreState) {
                    orderAdapter.showErrorView();
                }
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        // Every early exit turns the spinner off, because the swipe layout already shows it before
        // calling onRefresh.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        if (TextUtils.isEmpty(searchKey)) {
            swipeLayout.setRefreshing(false);
            return;
        }
        lastPage = page;
        page = firstPage;
        loadMode = refreshState;
        loadOrders();
    }

    /**
     * 刷新数据
     */
    public void refreshOrders() {
        // Works the same way as onRefresh but has no spinner of its own to stop; the broadcast
        // receiver calls it, so it does nothing until a key has been searched.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        lastPage = page;
        page = firstPage;
        loadMode = refreshState;
        loadOrders();
    }
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the order-search action triggers a refresh.
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                refreshOrders();
            }

        }

    };
    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The field is set to null after unregistering so that a repeated pass skips it, and an
        // IllegalArgumentException from an already-unregistered receiver is only printed.
        if (orderReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }
        super.onDestroy();
    }
}
