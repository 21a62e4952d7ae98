/*
 * A product detail screen. reloadData() checks the network and fetches the product with the stored
 * bearer token. The response is parsed into product, then showProduct() fills the pictures, price,
 * SKU types, first review and favourite state. SKU choices arrive through onSkuSelected, which
 * sets selectedSku and refreshes the price and stock. Favourite, add to cart and buy now all need
 * product to be loaded and a user to be logged in. Add to cart and buy now also go through
 * orderSkuId() before sending a request or opening the order screen.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.model.Product2;
import com.ralmerex.model.ProductComment;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ProductSku2;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Sku;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.product.adapter.CommentImageAdapter;
import com.ralmerex.product.adapter.ImagePagerAdapter;
import com.ralmerex.product.adapter.ProductImageAdapter;
import com.ralmerex.product.adapter.SkuTypeAdapter;
import com.ralmerex.product.adapter.SkuValueAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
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
 * Product detail: pictures, name, price and stock, the SKU choice, the latest review, the detail
 * pictures; favourite, feedback, add to cart and buy now. Opened with the int extra "productId".
 */
public class ProductInfoActivity extends BaseActivity2 implements SkuValueAdapter.SkuSelectListener {

    /**
     * 0 when the intent has no extra; it is sent in the request and passed on to the comment and
     * feedback screens.
     */
    private int productId;
    /**
     * Null until the info request succeeds; orderSkuId and addFavorite return early while it is
     * null.
     */
    private Product2 product;
    // The SKU that the chosen values name, or null while a type has no value chosen.
    private ProductSku2 selectedSku;

    private ViewPager imagePager;
    private TextView nameText, priceText, stockText, couponKillText;
    private RecyclerView skuRecyclerView;
    private LinearLayout commentLayout;
    private TextView commentNumText, memberNameText, reviewContentText;
    private CommentImageAdapter commentImageAdapter;
    private RecyclerView detailRecyclerView;
    private TextView feedbackText, favoriteText, addCartText, buyText;

    @Override
    protected void initViews() {
        titleView.setText("商品详情");
        backButton.setVisibility(View.VISIBLE);
        productId = getIntent().getIntExtra("productId", 0);
    }

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflateView(R.layout.aty_product_info);
        initContentView(contentView);
        return contentView;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    protected void initContentView(View contentView) {
        imagePager = (ViewPager) contentView.findViewById(R.id.vpImages);
        nameText = (TextView) contentView.findViewById(R.id.tvProductName);
        priceText = (TextView) contentView.findViewById(R.id.tvPrice);
        stockText = (TextView) contentView.findViewById(R.id.tvStock);
        couponKillText = (TextView) contentView.findViewById(R.id.tvCouponKill);
        skuRecyclerView = (RecyclerView) contentView.findViewById(R.id.rvSku);
        // The SKU, comment and detail lists have nested scrolling turned off.
        skuRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        skuRecyclerView.setNestedScrollingEnabled(false);
        commentLayout = (LinearLayout) contentView.findViewById(R.id.llComment);
        commentNumText = (TextView) contentView.findViewById(R.id.tvCommentNum);
        memberNameText = (TextView) contentView.findViewById(R.id.tvMemberName);
        reviewContentText = (TextView) contentView.findViewById(R.id.tvReviewContent);
        RecyclerView commentRecyclerView = (RecyclerView) contentView.findViewById(R.id.commentRecyclerview);
        commentRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentImageAdapter = new CommentImageAdapter(context);
        commentRecyclerView.setAdapter(commentImageAdapter);
        detailRecyclerView = (RecyclerView) contentView.findViewById(R.id.rvDetailImages);
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        detailRecyclerView.setNestedScrollingEnabled(false);
        feedbackText = (TextView) contentView.findViewById(R.id.tvFeedback);
        favoriteText = (TextView) contentView.findViewById(R.id.tvFavorite);
        addCartText = (TextView) contentView.findViewById(R.id.tvAddCart);
        buyText = (TextView) contentView.findViewById(R.id.tvBuy);

        // One listener serves all six views and picks its action by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llComment:
                        startActivity(new Intent(context, ProductCommentActivity.class).putExtra("productId", productId));
                        break;
                    case R.id.tvCouponKill:
                        // Reads the shop id from the loaded product.
                        startActivity(new Intent(context, BuyCouponActivity.class).putExtra("shopId", product.getShopid()));
                        break;
                    case R.id.tvFeedback:
                        Intent intent = new Intent(context, FeedbackActivity.class);
                        intent.putExtra("productId", productId);
                        if (product.getComplainttypeList() != null) {
                            // Copied into an ArrayList, because the parcelable-list extra takes an
                            // ArrayList; the extra is left out when the list is null.
                            intent.putParcelableArrayListExtra("complainttypeList", new ArrayList<>(product.getComplainttypeList()));
                        }
                        startActivity(intent);
                        break;
                    case R.id.tvFavorite:
                        addFavorite();
                        break;
                    case R.id.tvAddCart:
                        addCart();
                        break;
                    case R.id.tvBuy:
                        buyNow();
                        break;
                }
            }
        };
        commentLayout.setOnClickListener(listener);
        couponKillText.setOnClickListener(listener);
        feedbackText.setOnClickListener(listener);
        favoriteText.setOnClickListener(listener);
        addCartText.setOnClickListener(listener);
        buyText.setOnClickListener(listener);
    }

    @Override
    protected void reloadData() {
        // Loading shows first; without a network, no request is sent and the error page shows.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        requestProductInfo();
    }

    private void requestProductInfo() {
        // A two-listener StringRequest is a GET; productId is sent in the query.
        StringRequest stringRequest = new StringRequest("https://api.shop.example/api/product/getproductinfo?productId=" + productId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        // An empty body is treated like a failed request.
                        if (TextUtils.isEmpty(response)) {
                            showErrorState();
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        ResultData data = JsonUtils.fromJson(response, ResultData.class);
                        // Both the success flag and a non-empty data string are needed; otherwise
                        // the empty page shows with the server's message.
                        if (data.isSuccess() && !TextUtils.isEmpty(data.getData())) {
                            showContentState();
                            product = JsonUtils.fromJson(data.getData(), Product2.class);
                            showProduct();
                        } else {
                            showEmptyState();
                            AppUtils.showToast(data.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorState();
                        // A 401 starts a token refresh, and the error page stays up.
                        if (error != null && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The token is read each time Volley builds the headers, so a refreshed token is
                // used on the next request.
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    private void showProduct() {
        // imageType 0 are the main pictures (the pager), every other type the detail pictures.
        List<ProductImage> mainImages = new ArrayList<>();
        List<ProductImage> detailImages = new ArrayList<>();
        if (product.getProductImages() != null) {
            for (ProductImage image : product.getProductImages()) {
                if (image.getImageType() == 0) {
                    mainImages.add(image);
                } else {
                    detailImages.add(image);
                }
            }
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, mainImages, null);
        // The pager adapter also gets the product's video path.
        pagerAdapter.setVideoUrl(product.getVideoPath());
        imagePager.setAdapter(pagerAdapter);
        detailRecyclerView.setAdapter(new ProductImageAdapter(context, detailImages, false));

        nameText.setText(product.getProductName());
        // The coupon entry shows only when the flag is 1.
        couponKillText.setVisibility(product.getCanJoinCouponKill() == 1 ? View.VISIBLE : View.GONE);
        showFavorite();

        // A product without SKU types has its single SKU chosen already.
        if (product.getSkuList() == null || product.getSkuList().size() == 0) {
            if (product.getProductskus() != null && product.getProductskus().size() > 0) {
                // With no SKU types, the first of productskus is taken as chosen, so showPrice and
                // orderSkuId use it.
                selectedSku = product.getProductskus().get(0);
            }
        } else {
            // The adapter reports choices back through this activity as its SkuSelectListener.
            skuRecyclerView.setAdapter(new SkuTypeAdapter(context, product.getSkuList(), this));
        }
        // Called after the SKU step, so a preset SKU's price and stock are shown.
        showPrice();

        // The total comes from the server's count, not from the size of the list.
        commentNumText.setText("商品评价(" + product.getCommentTotalNum() + ")");
        List<ProductComment> comments = product.getProductcomments();
        // Only the first review is shown, with its pictures when it has any.
        if (comments != null && comments.size() > 0) {
            memberNameText.setText(comments.get(0).getMembername());
            reviewContentText.setText(comments.get(0).getReviewcontent());
            if (comments.get(0).getProductcommentimageList() != null) {
                commentImageAdapter.replaceAll(comments.get(0).getProductcommentimageList());
            }
        } else {
            // With no reviews, the name is hidden and a placeholder text is shown.
            memberNameText.setVisibility(View.GONE);
            reviewContentText.setText("暂无评价");
        }
    }

    private void showPrice() {
        // Without a chosen SKU, the product-level price and stock are shown.
        if (selectedSku != null) {
            priceText.setText("￥" + AppUtils.formatPrice(selectedSku.getCprice()));
            stockText.setText("库存：" + selectedSku.getStocknum());
        } else {
            priceText.setText("￥" + AppUtils.formatPrice(product.getCprice()));
            stockText.setText("库存：" + product.getStocknum());
        }
    }

    private void showFavorite() {
        // 1 means favourited; the text and selected state follow it.
        favoriteText.setSelected(product.getIsFavorited() == 1);
        favoriteText.setText(product.getIsFavorited() == 1 ? "已收藏" : "收藏");
    }

    /**
     * A value was chosen or cleared in one SKU type. When every type has a value, the SKU whose
     * specs (colour, size, version, in the order of the types) are those values is chosen.
     */
    @Override
    public void onSkuSelected(int preSelectPosition, int currentPosition) {
        // Collects the chosen values in the order of the SKU types.
        List<String> values = new ArrayList<>();
        for (Sku type : product.getSkuList()) {
            if (type.getSkuList() != null) {
                for (Sku value : type.getSkuList()) {
                    if (value.isSelected()) {
                        values.add(value.getSkuValue());
                    }
                }
            }
        }
        // Cleared first, so a partial choice goes back to the product-level price.
        selectedSku = null;
        // Matching needs as many chosen values as there are types. With types colour and size,
        // choosing "Red" and "L" matches a SKU with speccolor Red, specsize L and an empty
        // specversion, because its specs list is [Red, L].
        if (values.size() == product.getSkuList().size() && product.getProductskus() != null) {
            for (ProductSku2 sku : product.getProductskus()) {
                List<String> specs = new ArrayList<>();
                for (String spec : new String[]{sku.getSpeccolor(), sku.getSpecsize(), sku.getSpecversion()}) {
                    // Empty spec fields are left out, so a SKU's list is as long as its number of
                    // filled specs.
                    if (!TextUtils.isEmpty(spec)) {
                        specs.add(spec);
                    }
                }
                if (specs.equals(values)) {
                    selectedSku = sku;
                    break;
                }
            }
        }
        showPrice();
    }

    private boolean needLogin() {
        // No stored user id counts as logged out; the login screen opens, and the caller stops.
        if (TextUtils.isEmpty(PrefsStore.getUserId())) {
            startActivity(new Intent(context, LoginActivity.class));
            return true;
        }
        return false;
    }

    /** The SKU to order, or 0 once the user was sent to log in or asked to choose a spec. */
    private int orderSkuId() {
        if (product == null || needLogin()) {
            return 0;
        }
        // A chosen SKU gives its id. Without one, a product with no SKU types uses its own skuId,
        // and a product with types gives 0.
        int skuId = selectedSku != null ? selectedSku.getSkuid()
                : (product.getSkuList() == null || product.getSkuList().size() == 0 ? product.getSkuId() : 0);
        // The toast shows only here, because the not-loaded and login paths returned earlier.
        if (skuId == 0) {
            AppUtils.showToast("请选择商品规格");
        }
        return skuId;
    }

    private void buyNow() {
        int skuId = orderSkuId();
        if (skuId == 0) {
            return;
        }
        // Buy now always orders one unit of one SKU.
        Sku sku = new Sku();
        sku.setSkuId(skuId);
        sku.setNum(1);
        ArrayList<Sku> skus = new ArrayList<>();
        skus.add(sku);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        // The activity fields are passed only when activeId is above 0.
        if (product.getActiveId() > 0) {
            bundle.putInt("activeId", product.getActiveId());
            bundle.putInt("activeType", product.getActiveType());
        }
        bundle.putInt("isSupportVerify", product.getIsSupportVerify());
        bundle.putParcelableArrayList("skuList", skus);
        startActivity(new Intent(context, OrderSubmitActivity.class).putExtras(bundle));
    }

    /**
     * Puts one of the chosen SKU into the cart; the cart screens reload on czy.ACTION_CART.
     */
    private void addCart() {
        int skuId = orderSkuId();
        if (skuId == 0) {
            return;
        }
        JSONObject object = new JSONObject();
        // A JSONException is only logged, and the request is still sent.
        try {
            object.put("skuId", skuId);
            object.put("nums", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading overlay is dismissed in both the response and error listeners.
        LoadingHelper.show(context);
        // With a non-null body, JsonObjectRequest posts the JSON object.
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/product/addshoppingcart", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LoadingHelper.dismiss();
                        ResultData data = JsonUtils.fromJson(response.toString(), ResultData.class);
                        // The broadcast goes out only on success; the server's message is shown in
                        // both cases.
                        if (data.isSuccess()) {
                            sendBroadcast(new Intent("czy.ACTION_CART"));
                        }
                        AppUtils.showToast(data.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // With an HTTP response, the toast is data_fail, and a 401 also starts a token
                // refresh; with no response, not_network is shown.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void addFavorite() {
        if (product == null || needLogin()) {
            return;
        }
        // Unlike add to cart, this checks the network before sending.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        // Sent as a form POST, with the fields from getParams.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/product/addfavorite",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        // An empty body gives null, which falls through to the fixed failure
                        // toast.
                        ResultMessage resultMessage = TextUtils.isEmpty(response) ? null : JsonUtils.fromJson(response, ResultMessage.class);
                        if (resultMessage != null && "Success".equals(resultMessage.getType())) {
                            // Only the local state is updated on success; the product is not
                            // fetched again.
                            product.setIsFavorited(1);
                            showFavorite();
                        }
                        if (resultMessage != null && !TextUtils.isEmpty(resultMessage.getContent())) {
                            AppUtils.showToast(resultMessage.getContent());
                        } else {
                            AppUtils.showToast("商品收藏失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsStore.getUserId());
                params.put("product_id", "" + productId);
                params.put("product_sn", "" + product.getProductsn());
                params.put("goods_name", "" + product.getProductName());
                // The price sent is the chosen SKU's when there is one, else the product's.
                params.put("cprice", "" + (selectedSku != null ? selectedSku.getCprice() : product.getCprice()));
                return params;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
