/*
 * Searches the user's products by free text and shows them in a paged, swipe-refreshable list
 * where items can be taken off shelf, marked sold or deleted. Every trigger sets pageIndex and
 * requestMode and then calls loadProducts: the search button, the keyboard search action,
 * pull-to-refresh, load-more at the list end and a broadcast. loadProducts posts one JSON request,
 * and its callbacks either replace or append adapter rows according to that mode.
 * previousPageIndex is saved before each change so a failed or empty request can roll the page
 * counter back. State changes go through setProductState, which removes the item locally once the
 * server reports success.
 */
package com.ralmerex.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.supplier.adapter.ProductInventoryAdapter;
import com.syrerix.listener.OnLoadMoreListener;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进销存系统商品搜索
 */

public class InventorySysSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, ProductInventoryAdapter.ProductOperateListener {

    /**
     * Page number in force before the latest trigger changed pageIndex; a failure, an empty search
     * text or an empty load-more page restores pageIndex from it. For example, on page 3 a
     * load-more sets this to 3 and pageIndex to 4, and an empty answer sets pageIndex back to 3.
     */
    private int previousPageIndex;
    private final int initialPageIndex = 1;
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Sent as saleState when the launching intent carries none.
     */
    private final int defaultSaleState = -1;
    private int saleState=defaultSaleState;
    private ProductInventoryAdapter adapter;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private String searchText;
    /**
     * requestMode value for appending the next page; the other modes used are 0 for a new search,
     * which shows a blocking loading dialog, and -1 for a refresh, which uses the swipe spinner.
     */
    private final int loadMoreMode=-2;
    /**
     * Mirrors the rows shown by the adapter: a new search or refresh swaps it wholesale, load-more
     * appends to it, and setProductState checks membership here before removing a row.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Read by the asynchronous callbacks of loadProducts when they run, so a trigger fired before
     * an earlier answer arrives changes how that earlier answer is handled.
     */
    private int requestMode;
    private int listPosition;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_inventory_search);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so the broadcast refresh works only while
        // this screen exists.
        registerSearchReceiver();
        // saleState comes from the launching screen's current tab; the search text, when given,
        // prefills the box below.
        searchText = getIntent().getStringExtra("strSearch");
        saleState = getIntent().getIntExtra("saleState", defaultSaleState);
        AppUtils.logNoOp("saleState>>>"+saleState);
        //搜索框
        SpannableString ss = new SpannableString(AppUtils.getString(R.string.txt_search_hint));
        searchEditText.setHint(ss);
        searchConfirmButton.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, before the action is checked, so
                // even ignored actions close it.
                InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                AppUtils.logNoOp(">>>actionId" + actionId);
                // Accepts the IME search action or an Enter key; event can be null for IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.logNoOp(">>>搜索");
                    searchText = searchEditText.getText().toString();
                    if (!AppUtils.isNetworkAvailable()) {
                        AppUtils.showToastResource(R.string.not_network);
                    } else {
                        // A new search always restarts at the first page, keeping the old page for
                        // rollback.
                        previousPageIndex = pageIndex;
                        pageIndex = initialPageIndex;
                        requestMode = 0;
                        loadProducts();
                    }
                    // Returning true consumes the action so the editor does not handle it further.
                    return true;
                }
                return false;
            }
        });
        if (!TextUtils.isEmpty(searchText)) {
            searchEditText.setText(searchText);
            // Places the cursor after the prefilled text.
            searchEditText.setSelection(searchText.length());
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = searchEditText.getText().toString();
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    previousPageIndex = pageIndex;
                    pageIndex = initialPageIndex;
                    requestMode = 0;
                    loadProducts();
                }
            }
        });

        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new ProductInventoryAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Without network the error footer is shown instead of requesting, and pageIndex
                // is left unchanged.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                } else {
                    previousPageIndex = pageIndex;
                    // Requests the next page; the counter is rolled back if that page turns out
                    // empty or fails.
                    pageIndex = pageIndex + 1;
                    requestMode = loadMoreMode;
                    loadProducts();
                }
            }
        });
        adapter.setListenerContext(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadProducts() {
        // An empty query sends nothing: a refresh spinner is stopped, the page counter is rolled
        // back and the user is asked for search text.
        if (TextUtils.isEmpty(searchText)) {
            if (requestMode == -1) {
                swipeRefreshLayout.setRefreshing(false);
            }
            pageIndex = previousPageIndex;
            AppUtils.showToast("请输入搜索内容");
            return;
        }
        // The request body carries the page, the page size of 15, the sale-state filter and the
        // query; a JsonObjectRequest with a non-null body is sent as a POST.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("saleState", saleState);
            jsonObject.put("searchContent", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a new search blocks the screen with the loading dialog; a refresh uses the swipe
        // spinner and a load-more uses the adapter's footer.
        if (requestMode==0) {
            LoadingHelper.show(context);
        }
        JsonObjectRequest request = new JsonObjectRequest("https://api.supplier.example/api/product/getmyproductlist",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestMode == 0) {
                    LoadingHelper.dismiss();
                }
                if (requestMode == -1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (null != response) {
                    AppUtils.logNoOp("返回结果：" + response.toString());
                    ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                    if (resultData.isSuccess()) {
                        ProductData productData = JsonUtils.fromJson(resultData.getData(), ProductData.class);
                        List<Product> resultList = productData == null ? null : productData.getRows();
                        // For an appended page, an empty page shows the end footer and undoes the
                        // page increment. A short page, such as 7 rows against pageSize 15, is
                        // kept but also treated as the last.
                        if (requestMode == loadMoreMode) {
                            if (null == resultList || resultList.size() == 0) {
                                adapter.showNoMoreView();
                                pageIndex = previousPageIndex;
                            } else {
                                products.addAll(resultList);
                                adapter.addAll(resultList);
                                if (resultList.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            }
                        } else {
                            // A new search or refresh replaces the whole list instead of
                            // appending, and an answer with no rows empties it.
                            products = null != resultList ? resultList : new ArrayList<Product>();
                            if (null != products && products.size() != 0) {
                                // Scrolls to the top before replacing so the new results are shown
                                // from the first row.
                                recyclerView.scrollToPosition(0);
                                adapter.replaceAll(products);
                                if (products.size() < pageSize) {
                                    adapter.showNoMoreView();
                                }
                            } else {
                                adapter.clearAll();
                                AppUtils.showToast("没有相关商品");
                            }
                        }
                    } else if (requestMode == loadMoreMode) {
                        pageIndex = previousPageIndex;
                        adapter.showErrorView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport or HTTP failure rolls back the page counter, ends whichever
                // progress indicator the mode started, and then reports the failure.
                pageIndex = previousPageIndex;
                if (requestMode == 0 ) {
                    LoadingHelper.dismiss();
                }else if(requestMode == -1){
                    swipeRefreshLayout.setRefreshing(false);
                }else if(requestMode == loadMoreMode){
                    adapter.showErrorView();
                }
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    // A 401 starts a token refresh instead of the failure toast; the search itself
                    // is not retried here.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }else{
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }else{
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            previousPageIndex = pageIndex;
            pageIndex = initialPageIndex;
            requestMode = -1;
            loadProducts();
        }
    }

    @Override
    public void onShelf(int position, Product product) {
    }

    @Override
    public void offShelf(int position, Product product) {
        // The numbers 3, 2 and 4 passed here are the state codes sent to the server for each
        // action.
        setProductState(position,product,3);
    }


    @Override
    public void markSold(int position, Product product) {
        setProductState(position,product,2);
    }

    @Override
    public void deleteProduct(int position, Product product) {
        setProductState(position,product,4);
    }

    private void setProductState(final int position,final Product product, int state) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        // productId and state go in the query string; a StringRequest built from only a URL and
        // listeners is sent as a GET.
        String url = "https://api.supplier.example/api/product/editproductstate" + "?productId=" + product.getProductId() + "&state=" + state;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // On success the row is removed from both the backing list and the
                            // adapter at the position the adapter reported; the server message is
                            // shown whether or not the call succeeded.
                            if (resultData.isSuccess()) {
                                if (products.contains(product)) {
                                    products.remove(product);
                                    adapter.removeItem(position);
                                }
                            }
                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // A 401 also starts a token refresh; the failure toast is shown in every case.
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Same as onRefresh, except that there is no spinner to stop when the network is missing.
     */
    public void refreshFromBroadcast() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
        } else {
            previousPageIndex = pageIndex;
            pageIndex = initialPageIndex;
            requestMode = -1;
            loadProducts();
        }
    }

    public void registerSearchReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PRODUCT_SEARCH");
        registerReceiver(searchReceiver, filter);
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the registered action triggers a refresh.
            if (intent.getAction().equals("czy.ACTION_PRODUCT_SEARCH")) {
                refreshFromBroadcast();
            }
        }
    };

    @Override
    public void onDestroy() {
        if (searchReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The exception is caught so destruction continues, and the field is
                // nulled so unregistering is not attempted twice.
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            searchReceiver = null;
        }
        super.onDestroy();
    }
}
