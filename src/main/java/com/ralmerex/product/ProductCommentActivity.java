/*
 * Shows a paged list of comments for one product. reloadData forces refresh mode and page 1, then
 * calls loadComments. The callback reads the rows from a ProductCommentData wrapper and either
 * replaces the list or appends to it, depending on loadMode. The pageIndex and prevPageIndex
 * fields are shared between the request and its callback. A full first page installs a load-more
 * listener that advances the page and requests again. The class also implements the coupon buy
 * callback, with the same seckill request as BuyCouponActivity that opens OrderPayActivity on
 * success.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.ProductComment2;
import com.ralmerex.model.ProductCommentData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.CouponBuyAdapter;
import com.ralmerex.product.adapter.ProductCommentAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentActivity extends BaseActivity2 implements CouponBuyAdapter.BuyClickListener {

    /**
     * One-based page number in the request URL. It is reset to 1 on refresh, advanced by the
     * load-more listener, and stepped back when a load-more step comes back empty or fails.
     */
    private int pageIndex = 1;
    /**
     * Rows per page and the last-page test: a page with fewer than 20 rows shows the no-more
     * footer.
     */
    private int pageSize = 20;
    /**
     * Value of pageIndex before the latest load-more step; it is restored when that step yields
     * nothing or fails.
     */
    private int prevPageIndex;
    /**
     * Kind of request that is pending, read by both callbacks. Anything other than modeLoadMore is
     * handled as a refresh, including the initial 0.
     */
    private int loadMode;
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;
    private List<ProductComment2> comments;
    private ProductCommentAdapter commentAdapter;
    /**
     * This is 0 when the intent has no "productId" extra, and it is still sent as-is.
     */
    private int productId;

    @Override
    protected void initViews() {
        titleView.setText("评价列表");
        productId = getIntent().getIntExtra("productId", 0);
    }

    /**
     * Builds the content view and wires its RecyclerView at once, so commentAdapter is ready
     * before any response arrives.
     */
    @Override
    protected View createContentView() {
        View errorView = AppUtils.inflateView(com.example.online.R.layout.aty_select_region);
        initContentView(errorView);
        return errorView;
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateView(com.example.online.R.layout.loadpage_empty);
        return emptyView;
    }

    @Override
    protected void initContentView(View contentView) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(com.example.online.R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Rows are separated with the given drawable resource in place of the default list
        // divider.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, com.example.online.R.drawable.divider_10dp_bg));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        commentAdapter = new ProductCommentAdapter(context, true);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Without a network, the error state is shown and no request is sent. Otherwise it loads page
     * 1 in refresh mode, so the response replaces the current rows.
     */
    @Override
    protected void reloadData() {
        showLoadingState();
        boolean isConnected = AppUtils.isNetworkAvailable();
        if (!isConnected) {
            AppUtils.showToastResource(com.example.online.R.string.not_network);
            showErrorState();
            return;
        }
        pageIndex = 1;
        loadMode = modeRefresh;
        loadComments();
    }

    /**
     * Sends a GET for the current page. Example with pageSize 20: a refresh that returns 20 rows
     * installs the load-more listener. The next call requests page 2, and if that page holds 5
     * rows, they are appended and the no-more footer is shown.
     */
    private void loadComments() {
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getproductcommentlist?productId=" + productId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        showContentState();
                        if (!TextUtils.isEmpty(response)) {
                            ResultData data = JsonUtils.fromJson(response, ResultData.class);
                            if (data.isSuccess()) {
                                // The data field is itself JSON; the rows come from its getRows
                                // list, which may be null.
                                ProductCommentData commentData = JsonUtils.fromJson(data.getData(), ProductCommentData.class);
                                List<ProductComment2> commentList = commentData.getRows();
                                if (loadMode == modeLoadMore) {
                                    // An empty load-more means the page does not exist. For
                                    // example, a request for page 3 with prevPageIndex 2 sets
                                    // pageIndex back to 2.
                                    if (commentList==null || commentList.size() == 0) {
                                        commentAdapter.showNoMoreView();
                                        pageIndex = prevPageIndex;
                                    } else {
                                        commentAdapter.addAll(commentList);
                                        if (commentList.size() < pageSize) {
                                            commentAdapter.showNoMoreView();
                                        }
                                    }
                                } else {
                                    comments = commentList;
                                    // A null list skips clearAll but still shows the empty view.
                                    // An empty list also removes earlier rows.
                                    if (comments == null || comments.size() == 0) {
                                        if (comments != null) {
                                            commentAdapter.clearAll();
                                        }
                                        showEmptyState();
                                    } else {
                                        commentAdapter.replaceAll(comments);
                                        // A short first page is also the last, so no load-more
                                        // listener is installed.
                                        if (comments.size() < pageSize) {
                                            commentAdapter.showNoMoreView();
                                        } else {
                                            commentAdapter.setLoadMoreListener(new OnLoadMoreListener() {
                                                @Override
                                                public void onLoadMore(boolean isReload) {
                                                    // Without a network, the footer shows its error view
                                                    // and the counters stay as they were.
                                                    if (!AppUtils.isNetworkAvailable()) {
                                                        AppUtils.showToastResource(com.example.online.R.string.not_network);
                                                        commentAdapter.showErrorView();
                                                        return;
                                                    }
                                                    // These are set before loadComments because the URL
                                                    // is built from pageIndex at call time and the
                                                    // callbacks read loadMode.
                                                    prevPageIndex = pageIndex;
                                                    pageIndex++;
                                                    loadMode = modeLoadMore;
                                                    loadComments();
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                // On a server-reported failure, only its message is shown and the
                                // rows and page state are kept.
                                AppUtils.showToast(data.getMessage());
                            }
                        } else {
                            // An empty body shows the error state and a data-failure toast.
                            showErrorState();
                            AppUtils.showToastResource(com.example.online.R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorState();
                        // A failed load-more steps pageIndex back. For example, a failed request
                        // for page 3 leaves it at 2, so the next attempt asks for page 3 again.
                        if (loadMode == modeLoadMore) {
                            pageIndex = prevPageIndex;
                        }
                        // Only a 401 that carries an HTTP response triggers a token refresh.
                        if (error != null && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }) {
            // Built at send time, so the token currently stored in PrefsStore is used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String accessToken = PrefsStore.getAccessToken();
                map.put("Authorization", "Bearer " + accessToken);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the coupon's shop and coupon IDs as a JSON body while a loading dialog is shown. With
     * a body, JsonObjectRequest sends a POST.
     */
    @Override
    public void onBuyClick(final Coupon coupon) {
        LoadingHelper.show(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopId", coupon.getShopId());
            jsonObject.put("couponId", coupon.getCouponId());
        } catch (JSONException e) {
            // A failed put is only printed, and the request goes out with whichever fields were
            // set.
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest("https://api.mall.example/api/Activity/saveacouponseckill", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingHelper.dismiss();
                if (response != null) {
                    ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                    AppUtils.logNoOp(">>>" + response.toString());
                    if (resultData.isSuccess()) {
                        // The returned text is parsed as a double and truncated, so "512.0"
                        // becomes 512; text that is not a number throws NumberFormatException.
                        int orderId = new Double(resultData.getData()).intValue();
                        Intent intent = new Intent(context, OrderPayActivity.class);
                        intent.putExtra("orderAmount", ""+coupon.getNeedMoney());
                        intent.putExtra("couponId", orderId);
                        context.startActivity(intent);
                    } else {
                        AppUtils.showToast("" + resultData.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // A 401 refreshes the token, any other HTTP status shows the data-failure toast,
                // and a failure with no response is reported as no network.
                if (error != null && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(com.example.online.R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(com.example.online.R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String accessToken = PrefsStore.getAccessToken();
                map.put("Authorization", "Bearer " + accessToken);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
