/*
 * Builds and submits a goods order for the SKUs passed in the launching intent. initViews reads
 * the intent extras and the stored user level, and createContentView inflates the form and wires
 * this class as the click, radio and shop-action listener. reloadData calls requestPostOrderInfo,
 * whose response fills shippingAddress, totalPrice and shopList through showOrderInfo. Address and
 * coupon pickers both return through onActivityResult under request code 1, which updates the
 * address or a shop's coupon lists and lowers totalPrice. submitOrder turns shopList, the radio
 * choices and the address into the save request, then opens payment or the order list.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.goods.adapter.SelectTypeAdapter;
import com.ralmerex.goods.adapter.ShopOrderAdapter;
import com.ralmerex.model.ActivityFullCutModel;
import com.ralmerex.model.Address;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.PostOrderInfo;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.model.Sku;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.product.SelectCouponActivity;
import com.ralmerex.set.AddressAdminActivity;
import com.ralmerex.set.AddressEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MoneyUtil;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and radio-group listener, and as the adapter's ShopActionListener, whose
 * onPromotionClick opens the coupon picker for one shop.
 */
public class OrderSubmitActivity extends BaseActivity2 implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ShopOrderAdapter.ShopActionListener {

    /**
     * Draws shopList; it is refilled in showOrderInfo and refreshed after each coupon pick, so it
     * always shows the same Shop objects this class edits.
     */
    private ShopOrderAdapter shopAdapter;
    private TextView remarkView, mobileView;
    private RelativeLayout couponLayout;
    private RadioGroup shippingTypeGroup, paymentTypeGroup;
    private RadioButton shippingRadio, paymentRadio;
    private RelativeLayout remarkLayout;
    private Button submitButton;
    private TextView verifyView;

    /**
     * Sent as the "flag" extra to both the address edit screen and the address admin screen.
     */
    private final int addressFlag = -5;
    private TextView newAddressView, realNameView, addressView;
    private TextView totalNumsView, totalPriceView;
    private TextView discountView, bonusView, rebateView, fullCutView;

    private LinearLayout prepayLayout;
    private TextView prepayAmountView;

    private RelativeLayout addressLayout;
    private TextView remarkTextView;

    /**
     * Server-supplied shop groups. The same objects hold the chosen coupon lists and the running
     * deduction (mProductAmount), and they are the source of the save request body.
     */
    private List<Shop> shopList = new ArrayList<Shop>();
    /**
     * SKUs from the intent extras; read only when building the pre-order request.
     */
    private List<Sku> skuList = new ArrayList<Sku>();
    private List<Address> addressList;

    /**
     * Set only by refreshAddressView; onClick uses it to choose between creating an address and
     * picking one.
     */
    private boolean addressMissing; // 是否需要设置地址
    private RelativeLayout verifyLayout;
    /**
     * Parsed from the stored "level" string; any value above 1 hides the pickup and
     * cash-on-delivery buttons.
     */
    private int userLevel; // 用户级别
    private int selectedShopIndex = 0;
    /**
     * Stays null until a pre-order response parses; a response that does not parse closes the
     * screen instead.
     */
    private PostOrderInfo postOrderInfo;
    private Address shippingAddress;

    private TextView couponNameView;

    private String remarkContent;
    private LinearLayout couponTypeLayout;
    /**
     * couponType and shopPosition are set in onPromotionClick and read when the coupon result
     * comes back, so they tie a picker launch to its result.
     */
    private int couponType, shopPosition, verifyPosition;
    private List<CouponModel> couponList;
    private int discountType;
    private int orderMode; // 购物模式
    private int activeType; // 促销活动类型
    private int activeId; // 促销活动ID
    private int paymentType; // 支付方式
    private int shippingType;// 配送方式
    /**
     * Starts as the server total and is lowered by coupon deductions; after a successful save it
     * decides between the payment screen and the order list.
     */
    private double totalPrice; // 总金额
    private double fullCutAmount;
    private double fullCutDiscount;
    private ActivityFullCutModel fullCutModel;
    private int bonusPoints;
    private int bonusLimit;
    private double totalDiscount = 0;
    /**
     * Prepay amount from the server; shown only when it is above zero.
     */
    private double payAmount; // 当前需支付金额
    private double redPackAmount;
    private boolean needLoad = true;
    private String addressTipText = "请填写真实有效的地址和联系方式，否则货物丢失，我们概不负责！";
    private String rebateInfo;
    private int supportVerify;
    private double couponDiscount;
    /**
     * Record IDs of coupons of the clicked type already chosen in any shop; rebuilt on every
     * promotion click.
     */
    private List<Integer> selectedCouponIds = new ArrayList<>();
    private final int modeDefault = 1;
    private final int modeCoupon = 1;
    private final int modePrepay = 2;

    /**
     * Reads launch extras with defaults: mode 0, activeId 0, activeType -1, isSupportVerify 0. An
     * activeType of -1 makes both requests leave out activeId and activeType.
     */
    @Override
    protected void initViews() {
        titleView.setText("提交订单");
        Bundle bundle = getIntent().getExtras();
        orderMode = bundle.getInt("mode", 0);
        activeId = bundle.getInt("activeId", 0);
        activeType = bundle.getInt("activeType", -1);
        supportVerify = bundle.getInt("isSupportVerify", 0);
        skuList = bundle.getParcelableArrayList("skuList");

        // The level is parsed only when the stored string is non-empty; otherwise userLevel keeps
        // 0 and every shipping and payment option stays visible.
        if (!TextUtils.isEmpty(PrefsStore.loadString("level"))) {
            userLevel = Integer.parseInt(PrefsStore.loadString("level"));
        }
    }

    @Override
    protected View createContentView() {
        // Inflating and binding in one call hands the base class a form whose listeners are
        // already wired.
        View view = AppUtils.inflateView(R.layout.aty_order_submit_2);

        initContentView(view);

        return view;
    }

    /**
     * Binds every view the class updates and registers the listeners. userLevel is read at the
     * end, so the level must be loaded before this runs.
     */
    @Override
    protected void initContentView(View view) {
        newAddressView = (TextView) view.findViewById(R.id.tvNewAdd);
        realNameView = (TextView) view.findViewById(R.id.tvRealName);
        mobileView = (TextView) view.findViewById(R.id.tvMobile);
        addressView = (TextView) view.findViewById(R.id.tvAddress);

        addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
        addressLayout.setOnClickListener(this);

        totalNumsView = (TextView) view.findViewById(R.id.tvTotalNums); // 总商品数量
        totalPriceView = (TextView) view.findViewById(R.id.tvTotalPrice); // 总费用

        submitButton = (Button) view.findViewById(R.id.btnSubOrder);
        submitButton.setOnClickListener(this);

        prepayLayout = (LinearLayout) view.findViewById(R.id.llPrepayAmount); // 预付款
        prepayAmountView = (TextView) view.findViewById(R.id.tvPrepayAmount);

        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // 设置固定大小
        recyclerview.setHasFixedSize(true);
        //不允许滑动
        recyclerview.setNestedScrollingEnabled(false);

        // The adapter starts empty; rows appear only after showOrderInfo calls replaceAll.
        shopAdapter = new ShopOrderAdapter(context);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        // 垂直布局
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);

        recyclerview.setAdapter(shopAdapter);

        shippingTypeGroup = (RadioGroup) view.findViewById(R.id.rgPsfs); // 配送方式
        paymentTypeGroup = (RadioGroup) view.findViewById(R.id.rgZffs); // 支付方式
        // Both groups report to onCheckedChanged, which tells them apart by reference.
        shippingTypeGroup.setOnCheckedChangeListener(this);
        paymentTypeGroup.setOnCheckedChangeListener(this);

        shippingRadio = (RadioButton) view.findViewById(R.id.rbMjzt); // 到店自提
        paymentRadio = (RadioButton) view.findViewById(R.id.rbHdfk); // 货到付款

        // When these buttons are hidden, shippingType and paymentType keep their default 0, which
        // maps to rbWlps and rbZxzf in onCheckedChanged.
        if (userLevel > 1) {
            shippingRadio.setVisibility(View.GONE);
            paymentRadio.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the pre-order result into fields and views. shippingAddress must be set before
     * refreshAddressView runs, and totalPrice set here becomes the base that coupon picks reduce.
     */
    private void showOrderInfo() {

        AppUtils.logNoOp("rebateInfo>>>" + rebateInfo);
        shippingAddress = postOrderInfo.getShippingAddress();
        totalNumsView.setText(postOrderInfo.getTotalNums() + "");
        totalPrice = postOrderInfo.getTotalPrice();
        totalPriceView.setText("￥" + AppUtils.formatNumber(totalPrice));
        refreshAddressView();
        // From here on, shopList holds the server's shop objects, so coupon edits and the save
        // body work on the same instances the adapter draws.
        shopList = postOrderInfo.getProductList();
        shopAdapter.replaceAll(shopList);

        payAmount = postOrderInfo.getPayAmount();
        // The prepay row is only made visible here; nothing in this class hides it again.
        if (payAmount > 0) {
            prepayLayout.setVisibility(View.VISIBLE);
            prepayAmountView.setText("￥" + AppUtils.formatNumber(payAmount));
        }
    }

    /**
     * Chooses one of two displays. With no address, or one whose ship name is empty, it shows the
     * "new address" prompt and sets addressMissing. Otherwise it shows name, mobile and the joined
     * address.
     */
    private void refreshAddressView() {
        if (shippingAddress == null) {
            newAddressView.setVisibility(View.VISIBLE);
            realNameView.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            addressMissing = true;
            return;
        }
        if (!TextUtils.isEmpty(shippingAddress.getShipName())) {
            realNameView.setText(shippingAddress.getShipName());
            mobileView.setText(shippingAddress.getMobile());
            // Non-empty parts are joined with no separator: province "P", an empty city, region
            // "R" and street "S" give "PRS".
            String address = "";
            if (!TextUtils.isEmpty(shippingAddress.getProvinceName())) {
                address = shippingAddress.getProvinceName();
            }
            if (!TextUtils.isEmpty(shippingAddress.getCityName())) {
                address += shippingAddress.getCityName();
            }
            if (!TextUtils.isEmpty(shippingAddress.getRegionName())) {
                address += shippingAddress.getRegionName();
            }
            if (!TextUtils.isEmpty(shippingAddress.getAddress())) {
                address += shippingAddress.getAddress();
            }
            addressView.setText(address);
            newAddressView.setVisibility(View.GONE);
            realNameView.setVisibility(View.VISIBLE);
            mobileView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            addressMissing = false;
        } else {
            newAddressView.setVisibility(View.VISIBLE);
            realNameView.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            addressMissing = true;
        }
    }

    @Override
    protected void reloadData() {
        // The loading state goes up first, so an earlier error page is replaced even when the
        // network check fails next.
        showLoadingState();
        // Without a network no request is sent, and the error state stays up for the next
        // reload.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        requestPostOrderInfo();
    }

    /**
     * Posts the pre-order query: "mode", activeId and activeType only when activeType is not -1,
     * isSupportVerify only in mode 0, and skuList entries keyed "skuid" and "nums". The save
     * request uses "skuId" instead.
     */
    private void requestPostOrderInfo() {

        JSONObject object = new JSONObject();
        try {
            object.put("mode", orderMode);
            if (activeType != -1) {
                object.put("activeId", activeId);
                object.put("activeType", activeType);
            }
            if (orderMode == 0) {
                object.put("isSupportVerify", supportVerify);
            }
            JSONArray skuArray = new JSONArray();
            for (int i = 0; i < skuList.size(); i++) {
                JSONObject skuObject = new JSONObject();
                skuObject.put("skuid", skuList.get(i).getSkuId());
                skuObject.put("nums", skuList.get(i).getNum());
                skuArray.put(skuObject);
            }
            object.put("skuList", skuArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/order/getpostorderinfo", object,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // showContentState shows the view built by createContentView, which is the order form,
                // before the data is filled in.
                showContentState();
                AppUtils.logNoOp("返回结果：" + response.toString());
                ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                // Every response path either fills the form or closes the screen: a failed result
                // toasts the server message, and an unparsable payload toasts data_fail.
                if (resultData.isSuccess()) {
                    postOrderInfo = JsonUtils.fromJson(resultData.getData(), PostOrderInfo.class);
                    if (postOrderInfo != null) {
                        showOrderInfo();
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                        finish();
                    }
                } else {
                    AppUtils.showToast("" + resultData.getMessage());
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave the error state up so the user can reload. A 401 triggers a token
                // refresh with no toast, other HTTP codes toast data_fail, and a missing
                // networkResponse (no connection or timeout) toasts not_network.
                showErrorState();

                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header is built each time Volley asks for it, so the token stored at that
                // moment is the one sent.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * The network check runs before the switch, so while offline even the address screens cannot
     * be opened.
     */
    @Override
    public void onClick(View v) {

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.rlGoods:

                break;
            case R.id.rlPayType: // 支付方式
                // 显示方式
                View packageView = AppUtils.inflateView(R.layout.price_packages);
                NoScrollListView listView = (NoScrollListView) packageView
                        .findViewById(R.id.listView);
                SelectTypeAdapter adapter = new SelectTypeAdapter(this);
                listView.setAdapter(adapter);
                adapter.setLabels(new String[]{"在线支付", "货到付款"});
                break;
            // An address is created when none is usable and picked from the list otherwise. Both
            // use request code 1, the same code the coupon picker uses, so onActivityResult tells
            // them apart by resultCode.
            case R.id.rlAddress:
                if (addressMissing) {
                    Intent editIntent = new Intent(context, AddressEditActivity.class);
                    editIntent.putExtra("flag", addressFlag);
                    startActivityForResult(editIntent, 1);
                } else {
                    Intent intent = new Intent(this, AddressAdminActivity.class);
                    intent.putExtra("flag", addressFlag);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btnSubOrder: // 提交订单
                submitOrder();
            default:
                break;
        }

    }

    /**
     * Only request code 1 is handled. Result code 1 or RESULT_OK carries an address, 2 carries a
     * coupon, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logNoOp("requestCode>>>" + requestCode);
        AppUtils.logNoOp("resultCode>>>" + resultCode);
        if (1 == requestCode) {
            switch (resultCode) {
                case 1:// 选中地址
                case RESULT_OK: // the address screens answer RESULT_OK
                    // The returned address replaces the current one; if it has no ship name,
                    // refreshAddressView shows the add prompt again.
                    shippingAddress = data.getExtras().getParcelable("address");
                    refreshAddressView();
                    break;
                // Red packs (type 0) are added to the shop's list and add up. Types 1 and 2
                // replace the list with the single new coupon.
                case 2: // 选中代金券
                    CouponModel couponModel = data.getExtras().getParcelable("coupon");
                    double amountSum = 0;
                    List<CouponModel> models = new ArrayList<>();
                    models.add(couponModel);
                    if (couponType == 0) {
                        if (shopList.get(shopPosition).getAredPackList() != null) {
                            shopList.get(shopPosition).getAredPackList().add(couponModel);
                        } else {
                            postOrderInfo.getProductList().get(shopPosition).setAredPackList(models);
                        }
                    } else if (couponType == 1) {
                        shopList.get(shopPosition).setAbuyCpnList(models);
                    } else if (couponType == 2) {
                        shopList.get(shopPosition).setAcouponList(models);
                    }
                    // amountSum adds every red pack plus only the first entry of each of the other
                    // two lists.
                    if (shopList.get(shopPosition).getAredPackList() != null && shopList.get(shopPosition).getAredPackList().size() > 0) {
                        for (int i = 0; i < shopList.get(shopPosition).getAredPackList().size(); i++) {
                            amountSum = MoneyUtil.add(amountSum, shopList.get(shopPosition).getAredPackList().get(i).getPrice());
                        }
                    }
                    if (shopList.get(shopPosition).getAbuyCpnList() != null && shopList.get(shopPosition).getAbuyCpnList().size() > 0) {
                        amountSum = MoneyUtil.add(amountSum, shopList.get(shopPosition).getAbuyCpnList().get(0).getPrice());
                    }
                    if (shopList.get(shopPosition).getAcouponList() != null && shopList.get(shopPosition).getAcouponList().size() > 0) {
                        amountSum = MoneyUtil.add(amountSum, shopList.get(shopPosition).getAcouponList().get(0).getPrice());
                    }
                    // 先加回该店铺之前抵扣的金额
                    if (shopList.get(shopPosition).getmProductAmount() > 0) {
                        totalPrice = MoneyUtil.add(totalPrice, shopList.get(shopPosition).getmProductAmount());

                    }
                    // 抵扣金额不超过该店铺商品金额
                    if (amountSum > shopList.get(shopPosition).getProductAmount()) {
                        totalPrice = MoneyUtil.subtract(totalPrice, shopList.get(shopPosition).getProductAmount());
                        shopList.get(shopPosition).setmProductAmount(shopList.get(shopPosition).getProductAmount());
                    } else {
                        totalPrice = MoneyUtil.subtract(totalPrice, amountSum);
                        shopList.get(shopPosition).setmProductAmount(amountSum);
                    }
                    // The total is floored at zero so the label never shows a negative price.
                    if (totalPrice < 0) {
                        totalPrice = 0;
                    }
                    // Redraws the rows so the shop shows its new coupon list.
                    shopAdapter.notifyDataSetChanged();
                    totalPriceView.setText("￥" + AppUtils.formatNumber(totalPrice));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Disables the button first to block a double submit. Each early return and each failed
     * response re-enables it, and only a successful save closes the screen.
     */
    public void submitOrder() {
        submitButton.setEnabled(false);

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            submitButton.setEnabled(true);
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("orderMode", orderMode);
            if (activeType != -1) {
                // Here activeId and activeType are sent as strings, while the pre-order request
                // sends them as ints.
                object.put("activeId", "" + activeId);
                object.put("activeType", "" + activeType);
            }
            JSONArray orderArray = new JSONArray();
            // One entry per shop: shopId, an itemList of skuId and buyNum, a recordId array for
            // each coupon list that is non-null, orderRemark and isSupportVerify.
            for (int i = 0; i < shopList.size(); i++) {
                JSONObject orderObject = new JSONObject();
                orderObject.put("shopId", shopList.get(i).getShopId());
                JSONArray itemArray = new JSONArray();
                for (int j = 0; j < shopList.get(i).getProductList().size(); j++) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("skuId", shopList.get(i).getProductList().get(j).getSkuId());
                    itemObject.put("nums", shopList.get(i).getProductList().get(j).getBuyNum());
                    itemArray.put(itemObject);
                }
                orderObject.put("itemList", itemArray);
                if (shopList.get(i).getAredPackList() != null) {
                    JSONArray redPackArray = new JSONArray();
                    for (int j = 0; j < shopList.get(i).getAredPackList().size(); j++) {
                        JSONObject redPackObject = new JSONObject();
                        redPackObject.put("recordId", shopList.get(i).getAredPackList().get(j).getRecordId());
                        redPackArray.put(redPackObject);
                    }
                    orderObject.put("aredPackList", redPackArray);
                }
                if (shopList.get(i).getAbuyCpnList() != null) {
                    JSONArray buyArray = new JSONArray();
                    for (int j = 0; j < shopList.get(i).getAbuyCpnList().size(); j++) {
                        JSONObject buyObject = new JSONObject();
                        buyObject.put("recordId", shopList.get(i).getAbuyCpnList().get(j).getRecordId());
                        buyArray.put(buyObject);
                    }
                    orderObject.put("abuyCpnList", buyArray);
                }
                if (shopList.get(i).getAcouponList() != null) {
                    JSONArray couponArray = new JSONArray();
                    for (int j = 0; j < shopList.get(i).getAcouponList().size(); j++) {
                        JSONObject couponObject = new JSONObject();
                        couponObject.put("recordId", shopList.get(i).getAcouponList().get(j).getRecordId());
                        couponArray.put(couponObject);
                    }
                    orderObject.put("acouponList", couponArray);
                }
                orderObject.put("orderRemark", shopList.get(i).getOrderRemark());
                orderObject.put("isSupportVerify", shopList.get(i).getIsSupportVerify());
                orderArray.put(orderObject);
            }
            object.put("order", orderArray);
            object.put("paymentType", paymentType);
            object.put("shippingType", shippingType);
            // The address is checked after the body is built but before any request. Only the ship
            // name is tested.
            if (shippingAddress == null || TextUtils.isEmpty(shippingAddress.getShipName())) {
                submitButton.setEnabled(true);
                AppUtils.showToast("请先添加收货地址");
                return;
            }

            object.put("shipaddressId", shippingAddress.getShipaddressId());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppUtils.logNoOp("" + object.toString());
        // The loading dialog is dismissed in both the success and the error callback.
        LoadingHelper.show(context);

        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/order/save", object,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LoadingHelper.dismiss();
                if (response != null) {
                    ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                    if (resultData.isSuccess()) {
                        // A successful save sends the cart broadcast action before the screen
                        // leaves.
                        sendBroadcast(new Intent("czy.ACTION_CART"));
                        // With more than one shop, the web order list opens with orderState 0.
                        // With one shop and a positive local totalPrice, OrderPayActivity gets the
                        // amount and orderId from the response data. Otherwise a success toast
                        // shows and the order list opens with orderState -1.
                        if (postOrderInfo.getProductList().size() > 1) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("orderState", "0");
                            AppUtils.openWebGoodsWithParams(context,
                                    "https://h5.shop.example/My/OrderList", params);
                        } else {
                            if (totalPrice > 0) {
                                Intent toIntent = new Intent(context, OrderPayActivity.class);
                                GoodsOrder order = JsonUtils.fromJson(
                                        resultData.getData(), GoodsOrder.class);
                                toIntent.putExtra("orderAmount", "" + order.getTotalAmount());
                                toIntent.putExtra("orderId", order.getOrderId());
                                startActivity(toIntent);
                            } else {
                                AppUtils.showToast("订单提交成功！");
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("orderState", "-1");
                                AppUtils.openWebGoodsWithParams(context,
                                        "https://h5.shop.example/My/OrderList", params);
                            }
                        }
                        finish();
                    } else {
                        AppUtils.showToast("" + resultData.getMessage());
                        submitButton.setEnabled(true);
                    }
                } else {
                    submitButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same status handling as the pre-order request, but the button is re-enabled so
                // the order can be sent again.
                submitButton.setEnabled(true);
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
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
    protected View createEmptyView() {
        // The base class uses this layout as the empty page.
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    /**
     * Records the coupon type and the clicked shop's index, gathers the record IDs already chosen
     * for that type, and opens SelectCouponActivity under request code 1. The result comes back in
     * onActivityResult as result code 2.
     */
    @Override
    public void onPromotionClick(int type, Shop shop) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        couponType = type;
        selectedCouponIds.clear();
        // The shop is matched by reference, so it must be an element of shopList; if none matches,
        // shopPosition keeps its previous value.
        for (int i = 0; i < shopList.size(); i++) {
            if (shopList.get(i) == shop) {
                shopPosition = i;
                AppUtils.logNoOp("mPosition>>>" + shopPosition);
                break;
            }
        }
        // IDs are gathered from every shop, not only the clicked one, and only for the clicked
        // type.
        if (type == 0) {
            for (int i = 0; i < shopList.size(); i++) {
                if (shopList.get(i).getAredPackList() != null) {
                    for (int r = 0; r < shopList.get(i).getAredPackList().size(); r++) {
                        selectedCouponIds.add(shopList.get(i).getAredPackList().get(r).getRecordId());
                    }
                }
            }
        }
        if (type == 1) {
            for (int i = 0; i < shopList.size(); i++) {
                if (shopList.get(i).getAbuyCpnList() != null) {
                    for (int r = 0; r < shopList.get(i).getAbuyCpnList().size(); r++) {
                        selectedCouponIds.add(shopList.get(i).getAbuyCpnList().get(r).getRecordId());
                    }
                }
            }
        }
        if (type == 2) {
            for (int i = 0; i < shopList.size(); i++) {
                if (shopList.get(i).getAcouponList() != null) {
                    for (int r = 0; r < shopList.get(i).getAcouponList().size(); r++) {
                        selectedCouponIds.add(shopList.get(i).getAcouponList().get(r).getRecordId());
                    }
                }
            }
        }
        Intent intent = new Intent(context, SelectCouponActivity.class);
        intent.putExtra("cpnType", couponType);
        intent.putExtra("shop", shop);
        // The "selectedIdList" extra is added only when at least one ID was found, so it is absent
        // for a first pick.
        if (selectedCouponIds.size() > 0) {
            int[] recordIds = new int[selectedCouponIds.size()];
            for (int i = 0; i < selectedCouponIds.size(); i++) {
                recordIds[i] = selectedCouponIds.get(i);
                AppUtils.logNoOp("rocordId>>>" + String.valueOf(selectedCouponIds.get(i)));
            }
            intent.putExtra("selectedIdList", recordIds);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Shipping maps rbWlps to 0 and rbMjzt to 1, and payment maps rbZxzf to 0 and rbHdfk to 1. Any
     * other id leaves the value unchanged, and submitOrder sends whatever values are current.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == shippingTypeGroup) { // 配送方式
            switch (checkedId) {
                case R.id.rbWlps:
                    shippingType = 0;
                    break;
                case R.id.rbMjzt:
                    shippingType = 1;
                    break;
                default:
                    break;
            }
        }
        if (group == paymentTypeGroup) {
            switch (checkedId) {
                case R.id.rbZxzf:
                    paymentType = 0;
                    break;
                case R.id.rbHdfk:
                    paymentType = 1;
                    break;

                default:
                    break;
            }

        }
    }


}
