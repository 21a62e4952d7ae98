/*
 * Lets the user pick a coupon of one type for one shop's order, using coupons the server says can
 * be applied. initViews reads the coupon type, the Shop and any already-selected ids from the
 * intent. reloadData then checks the network and the shop before calling loadCoupons. loadCoupons
 * builds a JSON description of the shop's items and posts it with the stored access token. The
 * response decides between the list, the empty view and the error view. An HTTP 401 triggers a
 * token refresh.
 */
package com.ralmerex.product;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.CouponSelectAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCouponActivity extends BaseActivity2 {
    private CouponSelectAdapter adapter;
    private int couponType;
    private List<CouponModel> coupons;
    private Shop shop;
    private int[] selectedIds;

    @Override
    protected void initViews() {
        // The "cpnType" extra sets both the title and the cpnType field sent to the server. It
        // defaults to 0, the red-packet title, and values other than 0 to 2 leave the title
        // unchanged.
        couponType = getIntent().getIntExtra("cpnType", 0);

        switch (couponType) {
            case 0:
                titleView.setText("选择红包");
                break;
            case 1:
                titleView.setText("选择购物券");
                break;
            case 2:
                titleView.setText("选择优惠券");
                break;

            default:
                break;
        }

        shop = getIntent().getParcelableExtra("shop");
        // Ids of coupons already chosen elsewhere. They are sent only when the array is non-empty.
        selectedIds = getIntent().getIntArrayExtra("selectedIdList");

    }

    @Override
    protected View createContentView() {
        View rootview = AppUtils.inflateView(com.example.online.R.layout.aty_select_region);
        initContentView(rootview);
        return rootview;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(com.example.online.R.layout.loadpage_empty);
    }

    @Override
    protected void initContentView(View rootview) {
        RecyclerView recyclerview = (RecyclerView) rootview.findViewById(com.example.online.R.id.recyclerview);
        int space = getResources().getDimensionPixelSize(com.example.online.R.dimen.default_margin);
        recyclerview.addItemDecoration(new SpaceItemDecoration(space));

        recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CouponSelectAdapter(context);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void reloadData() {
        showLoadingState();
        // Without a network the request is skipped, and only the toast and the error state are
        // shown.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(com.example.online.R.string.not_network);
            showErrorState();
            return;
        }
        // Without a shop there is nothing to price coupons against, so the error state is shown
        // and no request is made.
        if (shop != null) {
            loadCoupons();
        } else {
            showErrorState();
        }
    }

    private void loadCoupons() {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObject.put("shopId", shop.getShopId());
            jObject.put("productAmount", shop.getProductAmount());
            // Each product in the shop becomes one skuList entry with its id, SKU, quantity and
            // price. An empty product list sends an empty skuList.
            for (int i = 0; i < shop.getProductList().size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("productId", shop.getProductList().get(i).getProductId());
                obj.put("skuId", shop.getProductList().get(i).getSkuId());
                obj.put("nums", shop.getProductList().get(i).getBuyNum());
                obj.put("cprice", shop.getProductList().get(i).getCprice());
                jArray.put(obj);
            }
            jObject.put("skuList", jArray);
            if (selectedIds != null && selectedIds.length > 0) {
                JSONArray selectedIdArray = new JSONArray();
                for (int i = 0; i < selectedIds.length; i++) {
                    selectedIdArray.put(selectedIds[i]);
                }
                jObject.put("selectedIdList", selectedIdArray);
            }
            jObject.put("cpnType", couponType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.logNoOp("" + jObject.toString());

        // Volley sends this as a POST because a non-null JSON body is given.
        JsonObjectRequest jsonRequest = new JsonObjectRequest("https://api.mall.example/api/order/getcanuseticket", jObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading state is replaced before parsing, so the empty state set
                        // below overrides it when the data is empty or the call failed.
                        showContentState();
                        ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                        AppUtils.logNoOp(">>>" + response.toString());
                        // A response with success false shows the empty view plus the server's
                        // message. A success with no coupons shows only the empty view.
                        if (resultData.isSuccess()) {
                            coupons = JsonUtils.convertCouponModels(resultData.getData());
                            if (coupons != null && coupons.size() > 0) {
                                // Each reload adds to the front of the adapter's existing items
                                // rather than replacing them.
                                adapter.prependAll(coupons);
                            } else {
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                            AppUtils.showToast("" + resultData.getMessage());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // Only a 401 answer refreshes the token. This request is not retried, so the user
                // must reload. Other failures, including ones with no network response, just show
                // the error state and toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
                AppUtils.showToastResource(com.example.online.R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from PrefsStore each time headers are built, so a token
                // refreshed after a 401 applies on the next reload.
                headers.put("Authorization",
                        "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
    }
}
