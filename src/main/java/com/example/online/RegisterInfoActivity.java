/*
 * Registers an account from a mobile number, an SMS code and a password, for the region id passed
 * in by the previous screen. requestSmsCode() asks VerifyCodeSender for a code. Once the code is
 * sent, handler runs countdownTask once a second and keeps the send link disabled until the count
 * reaches zero. submitRegister() checks the fields and posts them as JSON with the password
 * MD5-hashed. On success it saves the number as the login account and closes.
 */
package com.example.online;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.VerifyCodeSender;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：地区由 SelectAreaActivity 选好后带入
 */
public class RegisterInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private int smsType = 1; // 注册
    /**
     * Created with the activity on the main thread, so the countdown ticks run there and can
     * update the views.
     */
    Handler handler = new Handler();
    /**
     * Seconds left before a new code may be requested. It is reset to 60 when the countdown ends,
     * so the next send starts over.
     */
    private int countdown = 60;
    private int regionId;
    private ClearEditText mobileEdit, smsCodeEdit, passwordEdit;
    private Button registerButton;
    private TextView sendCodeText, addressText;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_register_info);
    }

    @Override
    protected void initData() {
        titleView.setText("注册");
        backButton.setVisibility(View.VISIBLE);
        // 0 when the extra is missing, which submitRegister rejects as no region chosen.
        regionId = getIntent().getIntExtra("regionId", 0);
        mobileEdit = (ClearEditText) findViewById(R.id.etMobile);
        smsCodeEdit = (ClearEditText) findViewById(R.id.etSmsverify);
        sendCodeText = (TextView) findViewById(R.id.tvSmsverify);
        passwordEdit = (ClearEditText) findViewById(R.id.etPassword);
        addressText = (TextView) findViewById(R.id.tvAddress);
        registerButton = (Button) findViewById(R.id.btnRegister);
        addressText.setText(getIntent().getStringExtra("provinceName") + getIntent().getStringExtra("cityName")
                + getIntent().getStringExtra("regionName"));
        sendCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Trace: a successful send shows 60, the first tick a second later shows 59, and the
            // 60th tick reaches 0, re-enables the link and stops posting itself.
            countdown--;
            sendCodeText.setText(countdown + "秒后重发");
            if (countdown == 0) {
                sendCodeText.setEnabled(true);
                sendCodeText.setText("获取验证码");
                sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.txt_82));
                sendCodeText.setBackgroundResource(R.drawable.bg_status_daid);
                countdown = 60;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending tick so countdownTask doesn't touch this screen's views after it is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSmsverify:
                requestSmsCode();
                break;
            case R.id.btnRegister:
                submitRegister();
                break;
        }
    }

    private void requestSmsCode() {
        if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            AppUtils.showToast("请输入手机号");
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Disabled before the request so repeated taps send one code. onFailure re-enables it;
        // after a success it stays disabled until the countdown ends.
        sendCodeText.setEnabled(false);
        VerifyCodeSender.sendVerifyCode(context, mobileEdit.getText().toString(), smsType, new VerifyCodeSender.VerifyCodeCallback() {
            @Override
            public void onSuccess() {
                sendCodeText.setText(countdown + "秒后重发");
                sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.white));
                sendCodeText.setBackgroundResource(R.drawable.bg_status_daid_p);
                // The first tick runs a second later, and each tick posts the next until the count
                // is 0.
                handler.postDelayed(countdownTask, 1000);// 开始倒计时
            }

            @Override
            public void onFailure() {
                sendCodeText.setEnabled(true);
            }
        });
    }

    private void submitRegister() {
        // Unlike requestSmsCode, this checks the network before the fields.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        final String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.showToast("请输入手机号");
            return;
        }
        // The code must be non-empty and all digits, so "12a4" is rejected. Its length is not
        // checked.
        if (TextUtils.isEmpty(smsCodeEdit.getText().toString()) || !TextUtils.isDigitsOnly(smsCodeEdit.getText().toString())) {
            AppUtils.showToast("输入验证码格式错误");
            return;
        }
        // The bounds are inclusive: 5 characters is rejected, 6 and 18 pass, and 19 is rejected.
        if (passwordEdit.getText().toString().length() < 6 ||
                passwordEdit.getText().toString().length() > 18) {
            AppUtils.showToast("请输入6~18位的登录密码！");
            return;
        }
        if (regionId == 0) {
            AppUtils.showToast("请选择所在地区");
            return;
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mobile", mobile);
            jObj.put("verifyCode", smsCodeEdit.getText().toString());
            jObj.put("password", Md5Util.md5(passwordEdit.getText().toString()));
            jObj.put("regionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        registerButton.setEnabled(false);
        LoadingHelper.show(context);
        // JsonObjectRequest sends jObj as the JSON body of the POST.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.shop.example/api/other/register", jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        registerButton.setEnabled(true);
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                        if (data == null) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        // The number is saved under "userName", the key LoginActivity prefills its
                        // account field from, only on success.
                        if (data.isSuccess()) {
                            PrefsStore.saveString("userName", mobile);
                            finish();
                        }
                        // The server's message is shown both after a success, as the screen
                        // closes, and after a refusal.
                        AppUtils.showToast(data.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                registerButton.setEnabled(true);
                LoadingHelper.dismiss();
                // With no HTTP response the error is shown as no network; an error that has a
                // response shows the generic data-failure message.
                if (error == null || error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        });
        MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
    }
}
