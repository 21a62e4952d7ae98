/*
 * Lets the user pay an order in several parts. It fetches the amount still owed, prefills an
 * amount, lets the user choose Alipay or WeChat, and posts the payment to the server, which
 * answers with the data that payment SDK needs. The Alipay flow runs on a worker thread and posts
 * its result to messageHandler. A full payment then opens the order's pay-ok page, while a partial
 * one sends the "czy.ACTION_BATCHES_PAY" broadcast, which payReceiver turns into a fresh
 * loadRemain. For WeChat this class only sends the request. payReceiver is registered while the
 * content view is built and unregistered in onDestroy.
 */
package com.ralmerex.goods;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.OrderRemain;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.pay.alipay.AlipayResult;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.UrlUtils;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchesPayActivity extends BaseActivity2  {
    /**
     * These are the payment-mode codes sent to the server as "paymodeCode"; payType holds one of
     * them and starts with the Alipay code.
     */
    private final String weixinCode = "weixinapp";
    private final String alipayCode = "alipay";
    /**
     * The order key comes from the "orderId" extra and is 0 when the extra is missing, in which
     * case back() does not open the order list.
     */
    private int orderId;
    private TextView remainRemarkView,paidView,totalView,remainAmountView;
    private Button payButton;
    private EditText priceInput;
    private RadioGroup payModeGroup;
    private RadioButton alipayRadio, weixinRadio;
    private String payType;
    /**
     * payAmount is the amount last submitted and remainAmount is the balance from the last
     * loadRemain. maxAmount caps the prefilled input, so a balance of 8000 prefills 5000.0, while
     * 320.5 prefills 320.5.
     */
    private double payAmount,remainAmount,maxAmount = 5000d;

    @Override
    protected void initViews() {
        orderId = this.getIntent().getIntExtra("orderId", 0);
        titleView.setText("分次支付");
    }

    @Override
    protected View createContentView() {
        // initContentView also registers payReceiver, which onDestroy unregisters.
        View view = AppUtils.inflateView(R.layout.aty_batches_pay);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        // This screen has no empty page; a failed load goes to the error state.
        return null;
    }

    @Override
    protected void initContentView(View view) {
        registerPayReceiver();
        // The title bar's back arrow goes through the confirmation in back() instead of closing at
        // once.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        remainRemarkView = (TextView)view.findViewById(R.id.tvRemainRemark);
        paidView = (TextView)view.findViewById(R.id.tvPaid);
        totalView = (TextView)view.findViewById(R.id.tvTotal);
        remainAmountView = (TextView)view.findViewById(R.id.tvRemainAmount);
        priceInput = (EditText)view.findViewById(R.id.etPrice);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.logNoOp(">>>"+s);
                AppUtils.logNoOp(">>>"+start);
                AppUtils.logNoOp(">>>"+before);
                AppUtils.logNoOp(">>>"+count);
                // Cleared input is left alone, so the field can be emptied.
                if(TextUtils.isEmpty(s))
                    return;
                String temp = s.toString();
                //小数部分只保留两位
                if (temp.equals(".")) {
                    temp = "0.";
                    // A lone dot becomes "0.". setText fires this listener again, and that second
                    // pass finds nothing more to change.
                    priceInput.setText("0.");
                }
                if (temp.contains(".")) {
                    // The index lands two characters after the dot. For "12.345" the dot is at 2,
                    // so the index is 5, which is below the length of 6, and the text becomes
                    // "12.34". For "12.34" the index equals the length, so the text is kept.
                    int index = temp.indexOf(".") + 3;
                    if (index < temp.length()) {
                        temp = temp.substring(0, index);
                        priceInput.setText(temp);
                    }
                }
                // Moves the cursor to the end after any rewrite, so typing continues after the
                // last digit.
                priceInput.setSelection(temp.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only logs; all trimming happens in onTextChanged.
                if(TextUtils.isEmpty(s.toString()))
                    return;
                AppUtils.logNoOp("after>>>"+s);
                String temp = s.toString();
            }
        });

        payButton = (Button)view.findViewById(R.id.btnPay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(priceInput.getText().toString())){
                    AppUtils.showToast("请先输入支付金额");
                }else{
                    // Parses the text already trimmed by the watcher; "0." parses as 0.0 and is
                    // rejected by the check below.
                    payAmount = Double.parseDouble(priceInput.getText().toString());
                    if(payAmount<=0){
                        AppUtils.showToast("支付金额必须大于0");
                    }else{
                        // An amount above the balance needs confirmation in a dialog, while an
                        // amount up to the balance is submitted at once.
                        if(payAmount>remainAmount){
                            new DeleteDialogBuilder(context).build().setTitle("支付提示").setOkText("继续支付").setContent("付款金额大于剩余支付金额").setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitPay();
                                }
                            }).show();
                        }else {
                            submitPay();
                        }
                    }
                }
            }
        });
        // Alipay is the default mode until the radio group reports a change.
        payType = alipayCode;
        payModeGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        alipayRadio = (RadioButton)view.findViewById(R.id.rbtnAlipay);
        weixinRadio = (RadioButton)view.findViewById(R.id.rbtnWeixin);
        payModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is compared with the two radio views found above; any other id
                // leaves payType unchanged.
                if (checkedId == alipayRadio.getId()) {
                    payType = alipayCode;
                } else if (checkedId == weixinRadio.getId()) {
                    payType = weixinCode;
                }
            }
        });
    }

    private void loadRemain() {
        // Fetches the order's paid, total and remaining amounts. It is called by reloadData and,
        // after each partial payment, by payReceiver.
        StringRequest request = new StringRequest("https://api.shop.example/api/order/getorderremain?orderId="+orderId, new Response.Listener<String>(){
            public void onResponse(String response) {
                showContentState();
                AppUtils.logNoOp(">>>"+response);
                ResultData resultData = JsonUtils.fromJson(response,ResultData.class);
                // A reply that cannot be parsed shows the error state.
                if(resultData ==null){
                    showErrorState();
                }else {
                    if (resultData.isSuccess()) {
                        OrderRemain orderRemain = JsonUtils.fromJson(resultData.getData(), OrderRemain.class);
                        if (orderRemain != null) {
                            String remark = orderRemain.getRemainRemark();
                            if(!TextUtils.isEmpty(remark))
                                remainRemarkView.setText(remark);
                            paidView.setText(""+orderRemain.getHasAmount());
                            totalView.setText("" + orderRemain.getTotalAmount());
                            remainAmount = orderRemain.getRemainAmount();
                            remainAmountView.setText("￥" + orderRemain.getRemainAmount());
                            // A balance of exactly 0 means the order is settled, and onPaySuccess,
                            // finding payAmount not below 0, opens the pay-ok page. Otherwise the
                            // input is prefilled with the balance, capped at maxAmount.
                            if(remainAmount == 0) {
                                onPaySuccess();
                            }else{
                                if(remainAmount>maxAmount){
                                    priceInput.setText("" + maxAmount);
                                }else{
                                    priceInput.setText("" + remainAmount);
                                }
                            }
                        }
                    } else {
                        // A failed result closes this screen, shows the server's message and opens
                        // the order list page in its place.
                        finish();
                        AppUtils.showToast(""+resultData.getMessage());
                        startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/My/OrderList", null)));
                    }
                }
            }
        }, new Response.ErrorListener() {
            /**
             * 网络数据请求失败
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // No HTTP reply is reported as no network. A 401 reply also asks TokenRefresher
                // for a new token for later requests.
                if(error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if(error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                    //刷新token
                    if(error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                String accessToken = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 分次支付
     */
    private void submitPay() {
        // Checks the network before building the body, so an offline tap sends nothing and shows
        // no loading dialog.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // A JSONException here is only printed, and the request is sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyId", orderId);
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("paymodeCode", payType);
            AppUtils.logNoOp(">>>"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows a loading dialog, which each callback dismisses before doing anything else.
        LoadingHelper.show(context);
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.shop.example/api/order/orderPay", jsonObject, new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response) {
                AppUtils.logNoOp("jsonObject>>>" + response.toString());
                LoadingHelper.dismiss();
                if(TextUtils.isEmpty(response.toString())){
                    AppUtils.showToastResource(R.string.data_fail);
                }else{
                    ResultData resultData = JsonUtils.fromJson(response.toString(),ResultData.class);
                    if (resultData.isSuccess() ) {
                        // The same server data is read two ways: for Alipay it becomes the order
                        // string for PayTask, and for WeChat it becomes a PayReq whose appId
                        // registers the app before sendReq.
                        if(alipayCode.equals(payType)) {
                            String orderInfo = String.valueOf(resultData.getData());
                            startAlipay(orderInfo);
                        }else{
                            // Stores the "isBatche" flag before handing off to WeChat; nothing in
                            // this class reads it back.
                            PrefsStore.saveBoolean("isBatche",true);
                            PayReq payReq = JsonUtils.fromJson(resultData.getData(), PayReq.class);
                            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                            api.registerApp(payReq.appId);
                            AppUtils.logNoOp("appId>>>"+payReq.appId);
                            AppUtils.logNoOp("isture>>>"+api.sendReq(payReq));
                        }
                    }else{
                        AppUtils.showToast(resultData.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            /**
             * 网络数据请求失败
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Every failure shows the data-fail toast, and a 401 first asks TokenRefresher for
                // a new token.
                if(error != null && error.networkResponse!=null && error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //刷新token
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                String accessToken = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to messageHandler to be handled on the main thread.
     */
    private void startAlipay(final String orderInfo){
        AppUtils.logNoOp("返回结果："+orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BatchesPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
    private void onPaySuccess(){
        AppUtils.showToast("支付成功");
        // Compares the amount just paid with the balance from before paying. Paying 100 of 300
        // sends the broadcast so that payReceiver reloads the rest. Paying 300 or more of 300
        // closes this screen and opens the pay-ok page with the order id in the signed URL.
        if(payAmount<remainAmount){
            sendBroadcast(new Intent("czy.ACTION_BATCHES_PAY"));
        }else{
            finish();
            Map<String, String> parameters = new HashMap<>();
            parameters.put("orderId", "" + orderId);
            startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/Order/OrderPayOk", parameters)));
        }
    }


    /**
     * These are the what codes for messageHandler; only MSG_PAY_RESULT is posted in this class.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:// 支付提示
                    // msg.obj is the map returned by payV2.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AppUtils.showToast("支付结果确认中");
                        } else {
                            AppUtils.showToast("支付失败");
                        }
                    }
                    break;
                case MSG_CHECK_RESULT:
                    AppUtils.showToast("检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reloads the balance when the batches-pay broadcast arrives; onPaySuccess sends it after a
     * partial payment.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("czy.ACTION_BATCHES_PAY")){
                loadRemain();
            }
        }
    };

    public void registerPayReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("czy.ACTION_BATCHES_PAY");
        // Registered on context, which is why onDestroy unregisters it there.
        context.registerReceiver(payReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        AppUtils.logNoOp(">>>关闭广播注销l");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here. The field is then set to null, so a later call skips this block.
        if(payReceiver!=null){
            try{
                context.unregisterReceiver(payReceiver);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }
            payReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        // Switches to the loading state, then either calls loadRemain or, when offline, shows the
        // error state.
        showLoadingState();
        if(AppUtils.isNetworkAvailable()) {
            loadRemain();
        }else{
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through the confirmation dialog, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }
    private void back(){
        new DeleteDialogBuilder(this).build().setTitle("是否放弃付款").setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming abandons the payment: with a known order id the order list opens
                // first, then this screen closes.
                if(orderId!=0){
                    startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/My/OrderList", null)));
                }
                finish();
            }
        }).show();
    }
}
