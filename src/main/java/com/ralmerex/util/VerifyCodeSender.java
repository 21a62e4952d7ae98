/*
 * Requests an SMS verification code for a mobile number. It builds a signed JSON body, shows a
 * loading indicator and posts the request through the app's shared Volley queue. The listeners
 * then close the indicator, call exactly one of onSuccess or onFailure, and show a toast. The
 * callback must be non-null, because every completion path calls it.
 */
package com.ralmerex.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.example.online.MyApplication;
import com.example.online.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeSender {
    public interface VerifyCodeCallback{
        public void onSuccess();
        public void onFailure();
    }
    public static void sendVerifyCode(final Context context, String mobile,int smsType, final  VerifyCodeCallback callback){
        // The timestamp is in seconds, not milliseconds, and the same value goes into both the
        // signature and the body, so the two must stay in step.
        long timestamp=System.currentTimeMillis()/1000;
        // 签名：参数名与值依次拼接，末尾加密钥后取MD5
        String sign= Md5Util.md5("appkey"+"YOUR_APP_KEY"+"mobile"+mobile+"smsenu"+smsType+"timestamp"+timestamp+"YOUR_APP_SECRET");
        // The keys here match the names in the signature string. A JSONException is only logged,
        // and the request is still sent with whatever was put.
        JSONObject params=new JSONObject();
        try {
            params.put("mobile",mobile);
            params.put("appkey","YOUR_APP_KEY");
            params.put("timestamp",timestamp);
            params.put("smsenu", smsType);
            params.put("sign", sign);
            AppUtils.logNoOp(">>>"+params.toString());
        }catch (JSONException e){e.printStackTrace();}
        LoadingHelper.show(context);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://api.store.example/api/other/"+"sendverifycode", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingHelper.dismiss();
                AppUtils.logNoOp("jsonObject>>>"+response.toString());
                if(!TextUtils.isEmpty(response.toString())){
                    // If parsing yields null, a generic failure toast is shown and the method
                    // returns early; otherwise the server's own message is toasted on both success
                    // and failure.
                    ResultData resultData=JsonUtils.fromJson(response.toString(),ResultData.class);
                    if(resultData==null){
                        callback.onFailure();
                        AppUtils.showToast("请求发送验证码失败！");
                        return;
                    }else if(resultData.isSuccess()){
                        callback.onSuccess();
                    }else{
                        callback.onFailure();
                    }
                    AppUtils.showToast(""+resultData.getMessage());
                }else{
                    callback.onFailure();
                    AppUtils.showToast("请求发送验证码失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // onFailure runs before any checks, so every error reports failure exactly once.
                // The toast is not_network when no response or no body arrived, and data_fail
                // otherwise, including for a null error.
                callback.onFailure();
                LoadingHelper.dismiss();
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                } else {
                    if (error.networkResponse.data == null ) {
                        AppUtils.showToastResource(R.string.not_network);
                        return;
                    }
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        });

        // Enqueueing returns at once; the loading indicator stays up until one of the listeners
        // above dismisses it.
        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }
}
