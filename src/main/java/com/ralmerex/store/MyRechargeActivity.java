/*
 * Recharge form: the user types an amount, a watcher on the amount field trims it to at most two
 * decimal places, and the pay button posts that amount with the stored user id to the recharge
 * endpoint. A successful reply carries an order, whose id and amount go to OrderPayActivity before
 * this screen closes. Other replies and errors are shown as toasts, except an HTTP 401, which
 * starts a token refresh instead. The field and button are looked up in initContentView, so
 * submitRecharge relies on createContentView having run first.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.Order;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Switching between states, such as showContentState, is inherited from BaseActivity2. This screen
 * supplies only its content and empty views and handles the pay button click itself.
 */
public class MyRechargeActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Submit reads the text again from this field, so the amount sent is whatever the watcher left
     * in it.
     */
    private EditText priceEdit;
    private Button payButton;

    @Override
    protected void initViews() {
        titleView.setText("我要充值");
    }

    @Override
    protected View createContentView() {
        // The view returned here is the recharge form. initContentView wires its amount field and
        // pay button before it is shown.
        View rootView = AppUtils.inflateView(R.layout.aty_my_recharge);
        initContentView(rootView);
        return rootView;
    }

    @Override
    protected void initContentView(View rootView) {
        priceEdit = rootView.findViewById(R.id.etPrice);
        // Edits are corrected in place. Calling setText inside onTextChanged fires this watcher
        // again with the corrected text, which then passes both checks unchanged, so the rewriting
        // stops after one round.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.logNoOp(">>>" + s);
                AppUtils.logNoOp(">>>" + start);
                AppUtils.logNoOp(">>>" + before);
                AppUtils.logNoOp(">>>" + count);
                // An empty field is left alone, so clearing the amount never triggers a rewrite.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                String result = s.toString();
                // A lone point becomes "0." with the cursor at its end. The trim below then
                // computes 1 + 3 = 4, which is not below the length 2, so nothing more is cut.
                if (result.equals(".")) {
                    result = "0.";
                    priceEdit.setText(result);
                    priceEdit.setSelection(result.length());
                }
                // keep at most two digits after the decimal point
                if (result.contains(".")) {
                    // moreNum is the index just past the second decimal digit. For "12.345" the
                    // point is at 2, so moreNum is 5, which is below the length 6, and the text
                    // becomes "12.34". For "12.3", moreNum 5 is not below 4, and the text stays.
                    int moreNum = result.indexOf(".") + 3;
                    if (moreNum < result.length()) {
                        result = result.substring(0, moreNum);
                        priceEdit.setText(result);
                        priceEdit.setSelection(result.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        payButton = rootView.findViewById(R.id.btnPay);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void reloadData() {
        // Nothing is fetched for this form, so a reload only switches back to the content view.
        showContentState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                submitRecharge();
                break;
            default:
                break;
        }
    }

    private void submitRecharge() {
        // Checks run in this order: network, non-empty, then positive. The first check that fails
        // shows its toast, and no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            AppUtils.showToast("请先输入充值金额");
            return;
        }

        // The text must parse as a number greater than zero. "0" and "0.00" both parse to 0 and
        // stop here.
        if (Double.parseDouble(priceEdit.getText().toString()) <= 0) {
            AppUtils.showToast("充值金额必须大于0");
            return;
        }

        // The loading indicator opened here is dismissed first in both the response listener and
        // the error listener.
        LoadingHelper.show(context);
        // The user id and the amount exactly as typed travel as query parameters of the POST URL,
        // not in a request body.
        String params = "?UserId=" + PrefsStore.getUserId() +
                "&Money=" + priceEdit.getText().toString();
        String url = "https://api.store.example/api/NOrders/Recharge" + params;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(result)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp("返回结果：" + result);
                ResultMessage message = JsonUtils.fromJson(result, ResultMessage.class);
                // A reply of type "Success" must carry the order JSON in its data. Any other type
                // shows the server's content text as a toast.
                if (message.getType().equals("Success")) {
                    Intent intent = new Intent(MyRechargeActivity.this, OrderPayActivity.class);
                    // The marker "myRecharge" is stored under payFlag before the pay screen
                    // starts.
                    PrefsStore.saveString("payFlag", "myRecharge");
                    Order order = JsonUtils.fromJson(message.getData(), Order.class);
                    intent.putExtra("orderAmount", order.getOrder_amount());
                    intent.putExtra("orderId", order.getOrder_id());
                    startActivity(intent);
                    // finish removes the form, so leaving the pay screen does not come back here.
                    finish();
                } else {
                    AppUtils.showToast(message.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // An error without an HTTP response, such as a timeout or no connection, gets the
                // generic toast.
                if (null != error && null != error.networkResponse) {
                    // A 401 starts a token refresh and shows no toast. The recharge is not resent
                    // here.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToast("数据异常");
                    }
                } else {
                    AppUtils.showToast("数据异常");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the bearer token is
                // whatever PrefsStore holds at that moment.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // The request goes on the application-wide Volley queue, and one of the two listeners
        // above runs when it finishes.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {
        // None of the code shown in this class switches to the empty view. It only supplies the
        // shared empty layout.
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }
}
