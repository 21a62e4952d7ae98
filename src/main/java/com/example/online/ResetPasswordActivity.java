/*
 * Resets a user's login password with an SMS verification code. initData binds the views and at
 * once starts a 60-second resend lockout on the send-code label, driven by countdownTask, which
 * the handler posts every second; requestSmsCode restarts that same lockout after each successful
 * send. submitResetPassword checks the input locally, hashes the new password with Md5Util and
 * posts it as JSON with the user name and code. On success it clears stored preferences, keeps
 * only the user name and opens LoginActivity. onDestroy removes the pending tick.
 */
package com.example.online;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Passed unchanged to VerifyCodeSender.sendVerifyCode as the kind of code requested.
     */
    private int smsType = 2;
    /**
     * Created with the activity on the main thread, so the countdown ticks run there and may
     * update views directly.
     */
    Handler handler = new Handler();
    /**
     * Seconds left in the resend lockout; it counts from 60 down to 0, and countdownTask then sets
     * it back to 60 so the next lockout starts full.
     */
    private int countdown = 60;
    /**
     * Taken from the "user_name" extra; used both as the SMS recipient and as the "mobile" field
     * of the reset request.
     */
    private String userName;
    private ClearEditText newPasswordEdit, rePasswordEdit, smsCodeEdit;
    private Button nextButton;
    private TextView sendCodeText;
    private boolean newPwdVisible, rePwdVisible;
    private ImageView showPwdIcon, showRePwdIcon;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_reset_pwd);
    }

    @Override
    protected void initData() {
        titleView.setText("重置登录密码");
        backButton.setVisibility(View.VISIBLE);
        userName = getIntent().getStringExtra("user_name");
        smsCodeEdit = (ClearEditText) findViewById(R.id.etSmsverify);
        sendCodeText = (TextView) findViewById(R.id.tvSmsverify);
        newPasswordEdit = (ClearEditText) findViewById(R.id.etNewPassword);
        rePasswordEdit = (ClearEditText) findViewById(R.id.etRePassword);
        nextButton = (Button) findViewById(R.id.btnNextStep);
        nextButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        //倒计时
        sendCodeText.setText(countdown + "秒后重发");
        // The screen opens locked: the label is unclickable and greyed, and the first tick is
        // scheduled one second out.
        sendCodeText.setClickable(false);
        sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.white));
        sendCodeText.setBackgroundResource(R.color.txt_xian_gray);
        handler.postDelayed(countdownTask, 1000);
        showPwdIcon = (ImageView) findViewById(R.id.ivShowPassword);
        showRePwdIcon = (ImageView) findViewById(R.id.ivShowRePassword);
    }

    /**
     * Each run takes one second off and reschedules itself until zero. Trace: the label first
     * reads 60, the first run shows 59, and the sixtieth run reaches 0, makes the label clickable
     * with the send prompt, and resets countdown to 60 without posting again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            sendCodeText.setText(countdown + "秒后重发");
            if (countdown == 0) {
                sendCodeText.setClickable(true);
                sendCodeText.setText("获取验证码");
                sendCodeText.setTextColor(ContextCompat.getColor(context,R.color.txt_82));
                sendCodeText.setBackgroundResource(R.drawable.bg_status_daid);
                countdown = 60;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; each eye icon toggles its own field between masked and plain
        // text and swaps its icon.
        switch (v.getId()) {
            case R.id.tvSmsverify:
                requestSmsCode();
                break;
            case R.id.btnNextStep:
                submitResetPassword();
                break;
            case R.id.ivShowRePassword:
                if (rePwdVisible) {
                    showRePwdIcon.setImageResource(R.drawable.icon_eye);
                    rePwdVisible = false;
                    rePasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showRePwdIcon.setImageResource(R.drawable.icon_eyes);
                    rePwdVisible = true;
                    rePasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of any typed text.
                if (rePasswordEdit.getText().toString().length() > 0)
                    rePasswordEdit.setSelection(rePasswordEdit.getText().toString().length());
                break;
            case R.id.ivShowPassword:
                if (newPwdVisible) {
                    showPwdIcon.setImageResource(R.drawable.icon_eye);
                    newPwdVisible = false;
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwdIcon.setImageResource(R.drawable.icon_eyes);
                    newPwdVisible = true;
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                if (newPasswordEdit.getText().toString().length() > 0)
                    newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
                break;
        }
    }

    /**
     * Validation runs in order and stops at the first failure with a toast: network, new password
     * length 6 to 18 inclusive (5 characters is rejected, 18 accepted), both entries equal, then a
     * code made only of digits.
     */
    private void submitResetPassword() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        if (newPasswordEdit.getText().toString().length() < 6 ||
                newPasswordEdit.getText().toString().length() > 18) {
            AppUtils.showToast("请输入6~18位的登录密码！");
            return;
        }
        if (!rePasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
            AppUtils.showToast("两次输入的密码不一样！");
            return;
        }
        if (!TextUtils.isDigitsOnly(smsCodeEdit.getText().toString())) {
            AppUtils.showToast("输入验证码格式错误");
            return;
        }
        String params = "?" + "user_name=" + userName + "&verifycode=" + smsCodeEdit.getText().toString();
        AppUtils.logNoOp(">>>" + params);
        // Disabled until one of the two listeners runs, so repeated taps cannot send the request
        // twice.
        nextButton.setEnabled(false);
        // The body carries the MD5 digest under "password", not the typed text.
        String passwordMD5=Md5Util.md5(newPasswordEdit.getText().toString());
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mobile", userName);
            jObj.put("verifyCode", smsCodeEdit.getText().toString());
            jObj.put("password", passwordMD5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both listeners dismiss the loading indicator and re-enable the button before anything
        // else.
        LoadingHelper.show(context);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.shop.example/api/other/forgetpassword",jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        nextButton.setEnabled(true);
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if (data == null) {
                                AppUtils.showToastResource(R.string.data_fail);
                                return;
                            }
                            // Stored preferences are wiped first and the user name saved
                            // afterwards, so it is the one value kept for the login screen opened
                            // next.
                            if (data.isSuccess()) {
                                PrefsStore.clearAll();
                                finish();
                                PrefsStore.saveString("userName", userName);
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            }
                            // Runs on success and failure alike, showing the server's message
                            // either way.
                            AppUtils.showToast(data.getMessage());
                        } else {
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                nextButton.setEnabled(true);
                LoadingHelper.dismiss();
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                // An error with no server response is reported as no network; an answer that came
                // back with a body is reported as a data failure.
                if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                if (error.networkResponse.data == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }
        );
        // Sent through the application's shared request queue.
        MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
    }


    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps countdownTask from touching the views after the activity
        // is gone.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    private void requestSmsCode() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Disabled while the send is in progress and re-enabled in both callbacks, so one tap
        // sends one code.
        sendCodeText.setEnabled(false);
        VerifyCodeSender.sendVerifyCode(context, userName, smsType, new VerifyCodeSender.VerifyCodeCallback() {
            @Override
            public void onSuccess() {
                sendCodeText.setEnabled(true);
                // countdown is 60 here, because the label only becomes clickable once the previous
                // lockout reached zero and reset it; the new lockout starts one second out.
                sendCodeText.setText(countdown + "秒后重发");
                sendCodeText.setClickable(false);//按钮不可用
                sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.white));
                sendCodeText.setBackgroundResource(R.drawable.bg_status_daid_p);
                handler.postDelayed(countdownTask, 1000);// 开始倒计时
            }

            @Override
            public void onFailure() {
                sendCodeText.setEnabled(true);
            }
        });
    }

}
