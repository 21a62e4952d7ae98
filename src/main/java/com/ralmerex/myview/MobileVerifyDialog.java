/*
 * Builds a centered dialog that takes a mobile number, validates it and posts a signed SMS request
 * for a store. build() inflates the layout, fills in the number from PrefsStore and wires the
 * close and SMS buttons, so it must run before show(), dismiss(), isShowing() or the setters that
 * touch the dialog. Tapping the SMS button checks the network and the number, then sendSms()
 * builds the signed query, queues a Volley POST and hides this dialog. The response callbacks
 * re-enable the button, hide the loading indicator and report the result by toast or in a
 * SmsSuccessDialog.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ValidateUtils;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class MobileVerifyDialog {
    private Context context;
    private Dialog dialog;
    private ClearEditText mobileInput;
    private TextView smsButton;
    /**
     * Sent as storeId in both the signature and the query; it stays 0 unless setStoreId is called
     * before the SMS button is tapped.
     */
    private int storeId;

    public MobileVerifyDialog(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
	public MobileVerifyDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_store_adress_, null);
        mobileInput = (ClearEditText)view.findViewById(R.id.etMobile);
        // Fills in the field with the number stored under "mobile"; an empty or absent value
        // leaves the field blank.
        String defaultMobile = PrefsStore.loadString("mobile");
        if(!TextUtils.isEmpty(defaultMobile)) {
            mobileInput.setText(defaultMobile);
        }
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setContentView(view);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        smsButton = (TextView)view.findViewById(R.id.tvSmsverify);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and each failure returns early with a toast, so sendSms
                // only runs with the network available and a number that ValidateUtils accepts.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                if(!ValidateUtils.isValidMobile(mobileInput.getText().toString())) {
                    AppUtils.showToast("请输入正确的手机号码");
                    return;
                }
                sendSms();
                // The dialog closes as soon as the request is queued; the result arrives later
                // through the callbacks set up in sendSms.
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public MobileVerifyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MobileVerifyDialog setStoreId(int storeId) {
        this.storeId = storeId;
        return this;
    }

    public void makeUncancelable() {
        dialog.setCancelable(false);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Signs the request with an MD5 digest of the key names and values concatenated in the order
     * appkey, moblie, storeId, timestamp, then sends the same values plus the digest as query
     * parameters on a POST.
     */
    private void sendSms() {
        // A single timestamp feeds both the signature and the query string, so the server sees the
        // same value it would hash.
        long ts = System.currentTimeMillis();
        AppUtils.logNoOp("storeId"+storeId+"appkey"+"YOUR_APP_KEY"+"moblie"+mobileInput.getText().toString()+"timestamp"+ts);
        String sign = Md5Util.md5("appkey"+"YOUR_APP_KEY"+"moblie"+mobileInput.getText().toString()+"storeId"+storeId+"timestamp"+ts);
        // The replace call on the literal "sign" evaluates to sign.toUpperCase(), so the sign
        // parameter is the digest in upper case.
        String params = "?storeId="+storeId+"&"+"mobile"+"="+mobileInput.getText().toString()+"&appkey"+"="+"YOUR_APP_KEY"+
                "&timestamp"+"="+ts+"&sign="+"sign".replace("sign",sign.toUpperCase());
        AppUtils.logNoOp(">>>"+params);
        // The button is disabled and the loading indicator shown for the whole request; each
        // callback undoes both first, whatever the outcome.
        smsButton.setEnabled(false);
        LoadingHelper.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/api/Goods/sendstoreloc" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        smsButton.setEnabled(true);
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp(">>>" + "成功...." +response);
                        // An empty body, or one JsonUtils cannot parse into ResultData, gives a
                        // generic failure toast. A parsed result shows its message in a
                        // SmsSuccessDialog when isSuccess() is true, and otherwise as a toast.
                        if(!TextUtils.isEmpty(response)) {
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if(resultData == null) {
                                AppUtils.showToast("请求失败！");
                            } else {
                                if(resultData.isSuccess()) {
                                    SmsSuccessDialog dialog = new SmsSuccessDialog(context);
                                        dialog.build().setContent(resultData.getMessage()).show();
                                } else {
                                    AppUtils.showToast(resultData.getMessage());
                                }
                            }
                        } else {
                            AppUtils.showToast("请求失败！");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                smsButton.setEnabled(true);
                LoadingHelper.dismiss();
                // A null error gives a data-failure toast. A missing networkResponse, or one
                // without data, is reported as a network problem. A response that carries data
                // counts as a data failure.
                if(error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    if(error.networkResponse == null) {
                        AppUtils.showToastResource(R.string.abnormal_network);
                    } else {
                        if(error.networkResponse.data == null) {
                            AppUtils.showToastResource(R.string.abnormal_network);
                        } else {
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                }
            }
        } ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
