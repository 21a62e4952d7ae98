/*
 * Fetches one order's detail and drives the actions on it. reloadData reads the orderId extra and
 * checks the network. requestOrderDetail then sends a GET with a bearer token, unwraps the
 * ResultData envelope into a GoodsOrder, and passes it to showOrder to fill the views. The loaded
 * order field and orderId are shared state: the payment branch of onClick and applyRefund read the
 * order, and cancelOrder reuses orderId. The call branch needs CALL_PHONE, so dialing runs either
 * in the dialog's OK handler or, after a grant, in onRequestPermissionsResult, with both reading
 * the "phone" value from PrefsStore.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.adapter.OrderGoodsAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnApplyRefund;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Order detail screen. It loads one order by the "orderId" intent extra, fills the views, and
 * offers pay, cancel and call actions. An item's refund button opens AfterSalesActivity.
 */
public class OrderInfoActivity extends BaseActivity2 implements View.OnClickListener,OnApplyRefund {
    /**
     * Null until the detail request returns a parsed order. The payment branch of onClick and
     * applyRefund dereference it directly, so they expect a load to have succeeded first.
     */
    private GoodsOrder order; //订单
    private OrderGoodsAdapter goodsAdapter;
    /**
     * Set in reloadData from the intent extra, 0 when it is absent. It is then used as the query
     * value for the detail and cancel requests and as the extra passed to the payment screen.
     */
    private int orderId;//订单序号
    private int pageIndex;
    /**
     * Holds the bottom action buttons. showOrder shows it only when getIsPay() returns 1.
     */
    private LinearLayout bottomLayout;
    private RelativeLayout addressLayout;//收货地址
    private TextView realNameView;//真实姓名（收货人）
    private TextView mobileView;//联系电话
    private TextView addressView;//地址
    private TextView introView;//订单留言
    private TextView createTimeView;//下单时间
    private TextView expressCompanyView;
    private TextView expressNoView,takeTypeView;
    private TextView canteenView;
    private TextView pickupCodeView;
    private TextView refundStateView;
    private TextView deliveryNameView,receiverView;
    private TextView deliveryTypeView,shipTypeView,shipTimeView;
    private TextView paymentTypeView;
    private LinearLayout shipCostLayout;//运费栏
    private TextView orderSnView;//订单号
    private TextView orderStateView;//订单状态
    private TextView totalView,totalAmountView;//订单总额
    private TextView shipCostView;//运费
    private TextView codCostView;//货到付款费
    private TextView orderAmountView;//实付金额
    private TextView cancelView;//取消
    private TextView deleteView;//删除
    private TextView paymentView;//付款

    @Override
    protected void initViews() {
        titleView.setText("订单详细");
    }

    @Override
    protected View createContentView() {
        // All view fields are bound through initContentView before this view is returned. Every
        // field used later is set only after this view has been created.
        View contentView = AppUtils.inflateView(R.layout.aty_order_info);
        initContentView(contentView);
        return contentView;
    }

    @Override
    protected void initContentView(View v) {
        AppUtils.logNoOp(">>>initView");
        shipCostLayout =(LinearLayout)v.findViewById(R.id. llShipCost);
        bottomLayout=(LinearLayout)v.findViewById(R.id.llBottom);

        addressLayout=(RelativeLayout)v.findViewById(R.id.rlAddress);
        realNameView = (TextView) v.findViewById(R.id.tvRealName);
        mobileView = (TextView) v.findViewById(R.id.tvMobile);
        addressView = (TextView) v.findViewById(R.id.tvAddress);
        introView=(TextView)v.findViewById(R.id.tvIntro);

        orderSnView=(TextView)v.findViewById(R.id.tvOrderSn);
        orderStateView=(TextView)v.findViewById(R.id.tvOrderState);
        totalView=(TextView)v.findViewById(R.id.tvTotal);
        shipCostView=(TextView)v.findViewById(R.id.tvShipCost);
        codCostView=(TextView)v.findViewById(R.id.tvCodCost);
        totalAmountView=(TextView)v.findViewById(R.id.tvTotalAmount);
        orderAmountView=(TextView)v.findViewById(R.id.tvOrderAmount);


        paymentView=(TextView)v.findViewById(R.id.tvPayment);
        cancelView=(TextView)v.findViewById(R.id.tvCancel);
        deleteView=(TextView)v.findViewById(R.id.tvDelete);

        // Only the payment, cancel and call views are registered here, and their ids pick the
        // branch in onClick.
        paymentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        v.findViewById(R.id.tvCallPhone).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // Draws the divider_2dp drawable between vertical rows.
        DividerItemDecoration itemDecoration =new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_2dp));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        // Turns off nested scrolling for the list, so it does not scroll together with an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with no items. showOrder fills it once the order has arrived.
        goodsAdapter = new OrderGoodsAdapter(context,null,false);
        // Apart from showing the not_network toast when offline, tapping an item has no effect.
        goodsAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ItemGoods data, int position) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);

        createTimeView=(TextView)v.findViewById(R.id.tvCreateTime);
    }
    /**
     * Exits at once when no order is loaded. When getShipName() is empty, the whole address block
     * is hidden rather than showing blank labels.
     */
    private void showOrder() {
        if (order == null)
            return;

            if (!TextUtils.isEmpty(order.getShipName())) {
                realNameView.setText("收货人："+order.getShipName());
                mobileView.setText(order.getShipMobile());
                addressView.setText("收货地址："+order.getShipAddress());
            } else {
                addressLayout.setVisibility(View.GONE);
            }

        if (order.getIsPay()==1){
            bottomLayout.setVisibility(View.VISIBLE);
        }else {
            bottomLayout.setVisibility(View.GONE);
        }

        // A null item list leaves the adapter as it was. Otherwise the order's items are prepended
        // to the adapter's contents.
        if (order.getItemList() != null)
            goodsAdapter.prependAll(order.getItemList());

        // Both amounts pass through AppUtils.formatPrice and get the ￥ prefix. totalView,
        // shipCostView and codCostView are not set here.
        totalAmountView.setText("￥" + AppUtils.formatPrice(order.getTotalAmount()));

        orderAmountView.setText("￥" + AppUtils.formatPrice(order.getOrderAmount()));

        // Concatenating with "" turns each value into a String. A null value therefore shows as
        // the text "null" instead of failing in setText.
        orderSnView.setText(""+order.getOrderSn());//订单单号
        orderStateView.setText(""+order.getOrderStateDesc());

        // An empty remark leaves the intro view with the text from its layout.
        if (!TextUtils.isEmpty(order.getOrderRemark()))
            introView.setText(order.getOrderRemark());

        createTimeView.setText("下单时间："+order.getCreateTime());
    }

    @Override
    protected void reloadData() {

        // The loading state comes first, so the page never shows stale content while the request
        // runs. When offline it switches straight to the error state and sends nothing.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);

            showErrorState();
            return;
        }
        // Read again on every reload. A missing extra sends the request with orderId=0.
        orderId = getIntent().getIntExtra("orderId", 0);
        requestOrderDetail();
    }

    private void requestOrderDetail() {

        String url = "https://api.shop.example/api/order/getdetail";
        String query = "?orderId=" + orderId;
        // The two-argument StringRequest constructor makes this a GET, with orderId carried in the
        // query string.
        StringRequest request = new StringRequest(url + query, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Content state is shown before the body is checked. An empty body or an order
                // that fails to parse switches to the error state right after and closes the
                // screen.
                showContentState();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    // The body is parsed twice: first into the ResultData envelope, then its data
                    // field into a GoodsOrder.
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        order = JsonUtils.fromJson(resultData.getData(), GoodsOrder.class);
                        if (order == null) {
                            showErrorState();
                            AppUtils.showToast("数据不存在！");
                            finish();
                            return;
                        }
                        showOrder();
                    } else {
                        // If the envelope reports failure, the content state stays and only the
                        // server's message is toasted.
                        AppUtils.showToast(resultData.getMessage());
                    }
                } else {
                    showErrorState();
                    AppUtils.showToast("数据不存在！");
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Every failure shows the error state and the data_fail toast. A 401 status also
                // calls TokenRefresher.refreshToken.
                showErrorState();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Queued on the application-wide Volley queue held by MyApplication.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {

        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        // The network check applies to every button, including the call button, which does not
        // need the network.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.tvCallPhone:
                // The number is read from PrefsStore key "phone". If it is empty, no dialog opens
                // and only the error toast appears.
                if (!TextUtils.isEmpty(PrefsStore.loadString("phone"))){
                    new DeleteDialogBuilder(context).build().setTitle("温馨提示")
                            .setContent("是否拨打该联系人电话" + PrefsStore.loadString("phone")).setOkText("拨打").setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From API 23 on, CALL_PHONE has to be granted at runtime. If it is
                            // missing, the request uses code 3 and the call is placed later in
                            // onRequestPermissionsResult. Below API 23 it dials at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                String[] perms = {Manifest.permission.CALL_PHONE};
                                requestPermissions(perms, 3);
                                AppUtils.logNoOp(">>>11111");
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + PrefsStore.loadString("phone")));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    AppUtils.showToastResource(R.string.not_call_phone);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).show();
                }else {
                    AppUtils.showToast("电话获取异常，无法拨号");
                }

                break;
            case R.id.tvPayment:
                // Passes the order id and payable amount, then finishes so that going back from
                // payment does not return to this detail screen.
                Intent payIntent = new Intent(context, OrderPayActivity.class);
                payIntent.putExtra("orderId", orderId);
                payIntent.putExtra("orderAmount", order.getOrderAmount());
                startActivity(payIntent);
                finish();
                break;
            case R.id.tvCancel:
                // cancelOrder runs only when the dialog's OK button is pressed.
                new DeleteDialogBuilder(this).build().setTitle("确定取消该订单？").setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        cancelOrder();
                    }
                }).show();
                break;
            case R.id.tvDelete:
                new DeleteDialogBuilder(this).build().setTitle("确定删除该订单？").setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        deleteOrder();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 3 matches the request made from the call dialog. On a grant, the permission is
        // checked again before dialing. If it is still missing, it is requested again. A denial or
        // empty result gives the not_call_phone toast.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                }else {
                    // Dials the same stored "phone" value that the dialog showed.
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + PrefsStore.loadString("phone")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                AppUtils.showToastResource(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void deleteOrder() {
    }


    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Checks the network before showing the loading dialog, so an offline tap leaves no dialog
        // open.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Both the response and error callbacks dismiss this dialog.
        LoadingHelper.show(context);

        String url = "https://api.shop.example/api/order/cancel";
        String query = "?orderId=" + orderId;
        // A POST whose only parameter is orderId in the query string, with no body.
        StringRequest request = new StringRequest(Request.Method.POST, url + query, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    // On success, two broadcasts ask the all-orders and pending-payment lists to
                    // refresh, then the screen closes. The server message is toasted whether or
                    // not the cancel succeeded.
                    if (resultData.isSuccess()) {
                        //刷新全部订单
                        Intent intent = new Intent("czy.ACTION_ORDER_ALL");
                        sendBroadcast(intent);
                        //刷新待付款订单
                        Intent paymentWaitIntent = new Intent("czy.ACTION_PAYMENT_WAIT");
                        sendBroadcast(paymentWaitIntent);
                        finish();
                    }
                    AppUtils.showToast("" + resultData.getMessage());
                } else {
                    AppUtils.showToast("取消订单失败");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LoadingHelper.dismiss();
                // A 401 status calls the token refresh. Every failure also shows data_fail.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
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


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void applyRefund(ItemGoods goods) {
        // Sends the item's order id and item id, plus the loaded order's state code as "cstate".
        Intent intent = new Intent(context, AfterSalesActivity.class);
        intent.putExtra("order_id", goods.getOrderId());
        intent.putExtra("item_id", goods.getOitemId());
        intent.putExtra("cstate", order.getOrderStateCode());
        startActivity(intent);
    }
}
