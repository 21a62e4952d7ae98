/*
 * Shows the products with saleState 3 as a paged list with pull-to-refresh, and lets the user put
 * a product back on shelf or delete it. loadData registers a broadcast receiver and makes the
 * first request. Swipe refresh, the adapter's load-more callback and the broadcast each set page,
 * previousPage and loadMode before calling loadProducts. The response handler then reads loadMode
 * to replace the list, append a page, or show the empty page. onShelf and deleteProduct send a
 * state change and remove the row on success. Every request sends the stored access token as a
 * bearer header, and a 401 response calls TokenRefresher.
 */
package com.ralmerex.supplier.fragment;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.ProductInventoryAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInventoryFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, ProductInventoryAdapter.ProductOperateListener {
    private VpSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    private ProductInventoryAdapter adapter;
    /**
     * page is 1-based and is sent as pageIndex. pageSize is both the request size and the no-more
     * threshold: a page with fewer than 15 rows ends paging.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * These two values go into loadMode. The field's default of 0 marks the first load from
     * loadData, and only that mode shows the full error page.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    //状态：1上架；0下架；3已售罄
    private int saleState = 3;
    /**
     * Example: at page 3, load-more sets previousPage to 3 and page to 4. If page 4 fails or comes
     * back empty, page returns to 3, so the next load-more asks for 4 again.
     */
    private int previousPage = 1;
    //-1 刷新数据；0 首次加载；-2 加载更多
    private int loadMode;
    /**
     * Holds the rows the adapter shows. Refresh replaces it, load-more appends to it, and it is
     * checked before a row is removed after a state change.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Load-more and refresh reset this to 0.
     */
    private int pendingState;//1上架；4删除
    /**
     * Keeps registerOffShelfReceiver from registering twice, and lets onDestroy unregister only
     * what was registered.
     */
    private boolean receiverRegistered;


    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        // initViews must run before any response arrives, because the handlers use swipeLayout,
        // recyclerView and adapter.
        initViews(view);
        return view;

    }

    private void initViews(View view) {
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter starts with no data. Rows arrive through replaceAll on a first load or
        // refresh, and through addAll on load-more.
        adapter = new ProductInventoryAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean dataStatusChanged) {
                // With no network, load-more shows the error footer and leaves page untouched.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                pendingState = 0;
                // The old page is saved before the increment so that a failure can roll it back.
                previousPage = page;
                page++;
                loadMode = loadMoreMode;
                loadProducts();
            }
        });
        // Registers this fragment for row actions; the adapter casts it to ProductOperateListener.
        adapter.setListenerFragment(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadProducts() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("saleState", saleState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JsonObjectRequest with a body is sent as a POST carrying pageIndex, pageSize and
        // saleState.
        final JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/product/getmyproductlist", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showLoadedPage();
                        // The spinner stops for any refresh response, whether it succeeds or not.
                        if (loadMode == refreshMode) {
                            swipeLayout.setRefreshing(false);
                        }
                        // A null response changes nothing more. A response with success false
                        // rolls page back and shows the error footer only for load-more, and
                        // leaves the list as it was in the other modes.
                        if (response != null) {
                            AppUtils.logNoOp("返回结果："+response.toString());
                            ResultData rd = JsonUtils.fromJson(response.toString(), ResultData.class);
                            if (rd.isSuccess()) {
                                ProductData pd = JsonUtils.fromJson(rd.getData(), ProductData.class);
                                // A missing data object is treated like an empty row list.
                                List<Product> pageProducts = pd == null ? null : pd.getRows();
                                // Load-more example with pageSize 15: 15 rows are appended and
                                // paging goes on; 7 rows are appended and the no-more footer
                                // appears; 0 rows show the footer and restore previousPage.
                                if (loadMode == loadMoreMode) {
                                    if (pageProducts == null || pageProducts.size() == 0) {
                                        adapter.showNoMoreView();
                                        page = previousPage;
                                    } else {
                                        products.addAll(pageProducts);
                                        adapter.addAll(pageProducts);
                                        if (pageProducts.size() < pageSize) {
                                            adapter.showNoMoreView();
                                        }
                                    }
                                } else {
                                    // First load and refresh replace the whole list. No rows
                                    // switches to the empty view; otherwise the list scrolls to
                                    // the top and the adapter gets the new rows.
                                    products = pageProducts;
                                    if (products == null || products.size() == 0) {
                                        showEmptyPage();
                                    } else {
                                        recyclerView.scrollToPosition(0);
                                        adapter.replaceAll(products);
                                        if (products.size() < pageSize) {
                                            adapter.showNoMoreView();
                                        }
                                    }
                                }
                            } else if (loadMode == loadMoreMode) {
                                page = previousPage;
                                adapter.showErrorView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // page is restored in every mode. On the first load both values are still 1, so
                // page stays 1.
                page = previousPage;
                // Only the first load, with loadMode still 0, swaps in the full error page. A
                // refresh just stops its spinner, and a load-more shows the error footer.
                if (loadMode == 0) {
                    showErrorPage();
                } else if (loadMode == refreshMode) {
                    swipeLayout.setRefreshing(false);
                } else if (loadMode == loadMoreMode) {
                    adapter.showErrorView();
                }
                // A 401 asks TokenRefresher for a new token and shows no toast. Other status
                // codes, and failures with no response at all, show the data-failure toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built when the request is sent, so it carries the token
                // PrefsStore holds at that moment.
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // The receiver is registered before the network check, so broadcasts are still handled
        // when the first load fails for lack of network.
        registerOffShelfReceiver();
        showSuccessPage();
        // With no network, the error page replaces the success page just shown, and no request is
        // made.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        loadProducts();

    }

    public ProductInventoryFragment() {
    }

    @Override
    public void onRefresh() {
        // Without network the spinner stops at once and page is left unchanged.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        // Example: at page 4, refresh sets previousPage to 4 and page to 1. If the request fails,
        // page returns to 4.
        previousPage = page;
        page = 1;
        loadMode = refreshMode;
        pendingState = 0;
        loadProducts();
    }

    /**
     * Reloads page 1 in refresh mode when the action registered in registerOffShelfReceiver
     * arrives.
     */
    private BroadcastReceiver offShelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            AppUtils.logNoOp(">>>收到离线");
            if(action.equals("czy.ACTION_PRODUCT_OFF")){
                reloadFirstPage();
            }
        }
    };
    /**
     * Same as onRefresh but leaves pendingState alone. With no network it only shows a toast,
     * because the swipe spinner was never started.
     */
    public void reloadFirstPage(){
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        previousPage = page;
        page = 1;
        loadMode = refreshMode;
        loadProducts();
    }
    /**
     * Registers on the host activity, so getActivity() must be non-null when loadData runs.
     */
    public void registerOffShelfReceiver() {
        if (receiverRegistered) {
            return;
        }
        AppUtils.logNoOp(">>>注册离线");
        IntentFilter filter=new IntentFilter();
        filter.addAction("czy.ACTION_PRODUCT_OFF");
        getActivity().registerReceiver(offShelfReceiver,filter);
        receiverRegistered = true;
    }
    @Override
    public void onDestroy() {
        // Skipped when nothing was registered or the activity is gone. Clearing the flag makes a
        // second onDestroy do nothing.
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(offShelfReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.goods_empty);
    }

    @Override
    public void onShelf(final int position,final Product product) {
        //商品上架
        pendingState=1;
        // The value 1 is also passed as the state argument, so the server is asked for state 1.
        changeSaleState(position,product,pendingState);
    }

    /**
     * For saleState 3 rows the adapter hides the off-shelf and sold buttons, and these two methods
     * do nothing.
     */
    @Override
    public void offShelf(int position, Product product) {

    }

    @Override
    public void markSold(int position, Product product) {

    }

    @Override
    public void deleteProduct(final int position,final Product product) {
        //删除商品
        pendingState=4;
        changeSaleState(position,product,pendingState);
    }
    /**
     * Sends productId and state as query parameters of a GET StringRequest. The loading dialog
     * stays up until either callback dismisses it.
     */
    private void changeSaleState(final int position,final Product product,final int state){
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        String params="?productId=" + product.getProductId() + "&state=" + state;
        StringRequest request = new StringRequest("https://api.shop.example/api/product/editproductstate" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果："+response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // This reads the state argument of this request, so later
                                // onShelf or deleteProduct calls do not affect it.
                                if(state==1){
                                    AppUtils.logNoOp(">>>发送离线");
                                    // The sale broadcast goes out only after a successful
                                    // put-on-shelf, not after a delete.
                                    context.sendBroadcast(new Intent("czy.ACTION_PRODUCT_SALE"));
                                }
                                // On success the product leaves both products and the adapter, so
                                // a list of 15 rows becomes 14.
                                if(products.contains(product)){
                                    products.remove(product);
                                    adapter.removeItem(position);
                                }
                            }
                            // The server's message is shown whether or not the change succeeded.
                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // A 401 also asks for a new token; the failure toast is shown for every error,
                // including a 401.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
