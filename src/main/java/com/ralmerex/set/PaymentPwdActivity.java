/*
 * Lets a signed-in member reset the six-digit payment password using an SMS code sent to the
 * stored mobile number. The content view is inflated once, and initContentView wires its fields
 * and click targets. onClick then sends a tap to one of three actions: send the code, submit, or
 * toggle plain-text display of a password field. Sending a code disables the code link; on success
 * it starts a one-second countdown driven by handler and countdownRunnable, which onDestroy
 * removes. Submitting checks the inputs locally, then posts the code and the Md5Util.md5 value of
 * the password with a bearer token, and closes the screen when the server reports success.
 */
package com.ralmerex.set;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.VerifyCodeSender;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置支付密码
 */
public class PaymentPwdActivity extends BaseActivity2 implements View.OnClickListener {

    private ClearEditText etSmsCode, etNewPwd, etRePwd; // 验证码，新密码，确认密码
    private TextView tvSmsCode;
    private Button btnOk;
    private ImageView ivShowPwd, ivShowRePwd; // 切换密码是否显示
    /**
     * Both start false, and each tap on the matching eye icon flips one and picks the field's
     * transformation from it, so each flag must stay in step with what its field actually shows.
     */
    private boolean pwdVisible, rePwdVisible;
    /**
     * Passed to VerifyCodeSender with the stored mobile number; this screen only ever sends this
     * value.
     */
    private int smsType = 2; // 重设支付密码：2

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_payment_pwd);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        // No empty-state view is supplied, because reloadData always switches straight to the
        // content state.
        return null;
    }

    /**
     * 查找布局控件
     */
    @Override
    protected void initContentView(View view) {
        etSmsCode = (ClearEditText) view.findViewById(R.id.etSmsverify);
        tvSmsCode = (TextView) view.findViewById(R.id.tvSmsverify);
        etNewPwd = (ClearEditText) view.findViewById(R.id.etNewPassword);
        etRePwd = (ClearEditText) view.findViewById(R.id.etRePassword);

        tvSmsCode.setOnClickListener(this);

        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        ivShowPwd = (ImageView) view.findViewById(R.id.ivShowPassword);
        ivShowPwd.setOnClickListener(this);

        ivShowRePwd = (ImageView) view.findViewById(R.id.ivShowRePassword);
        ivShowRePwd.setOnClickListener(this);
    }

    /**
     * 立即提交
     */
    private void resetPayPassword() {
        // Checked before any input validation, so an offline tap shows only the network toast.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        // Length and digits are both tested on the same text: 123456 passes, 12345a fails
        // isDigitsOnly, and 1234567 fails the length test.
        if (etNewPwd.getText().toString().length() != 6 || !TextUtils.isDigitsOnly(etNewPwd.getText().toString())) {
            AppUtils.showToast("请输入6位数字作为密码！");
            return;
        }

        // Only reached once the first field is six digits, so a mismatch is reported only against
        // a well-formed password.
        if (!etRePwd.getText().toString().equals(etNewPwd.getText().toString())) {
            AppUtils.showToast("两次输入的密码不一样！");
            return;
        }

        // TextUtils.isDigitsOnly returns true for an empty string, so an empty code passes this
        // check and goes to the server.
        if (!TextUtils.isDigitsOnly(etSmsCode.getText().toString())) {
            AppUtils.showToast("输入验证码格式错误");
            return;
        }

        // The request body carries the Md5Util.md5 result rather than the typed digits.
        String pwd = Md5Util.md5(etNewPwd.getText().toString());
        JSONObject object = new JSONObject();
        try {
            object.put("verifyCode", etSmsCode.getText().toString());
            object.put("paypwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every path through both listeners below calls dismiss first, so the loading indicator
        // cannot be left showing.
        LoadingHelper.show(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/member/resetpaypwd", object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                LoadingHelper.dismiss();
                AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    // A null result from JsonUtils.fromJson is treated as unreadable data and gets
                    // the generic failure toast.
                    ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    if (data == null) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }
                    // On success the screen finishes and the server message is still toasted; on
                    // failure only the message shows and the inputs stay for another try.
                    if (data.isSuccess()) {
                        finish();
                    }
                    AppUtils.showToast(data.getMessage());
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                // No network response means the request never got a reply, so it is reported as a
                // network problem rather than a data failure.
                if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                if (error.networkResponse.data == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                // A reply that did arrive, whatever its status, ends in the generic data-failure
                // toast.
                AppUtils.showToastResource(R.string.data_fail);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                head.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return head;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 点击了 “发送验证码” 按钮
     */
    private void sendSmsCode() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // Disabled before sending so repeated taps cannot start a second send while one is in
        // flight; onFailure re-enables it and onSuccess hands it to the countdown.
        tvSmsCode.setEnabled(false);
        VerifyCodeSender.sendVerifyCode(context, PrefsStore.getMobile(), smsType, new VerifyCodeSender.VerifyCodeCallback() {

            @Override
            public void onSuccess() {
                tvSmsCode.setEnabled(true);
                // Shows the current countdown value, 60 on a first send, and leaves the link
                // disabled until countdownRunnable brings it back to 0.
                tvSmsCode.setText(countdown + "秒后重发");
                tvSmsCode.setEnabled(false);
                tvSmsCode.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvSmsCode.setBackgroundResource(R.drawable.bg_status_daid_p);
                // The first tick runs one second later, and each tick schedules the next one
                // itself.
                handler.postDelayed(countdownRunnable, 1000);
            }

            @Override
            public void onFailure() {
                // Re-enabled so the user can ask for a code again right away.
                tvSmsCode.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSmsverify:
                sendSmsCode();
                break;

            case R.id.btnOk:
                resetPayPassword();
                break;

            case R.id.ivShowPassword:
                if (pwdVisible) {
                    ivShowPwd.setImageResource(R.drawable.icon_eye);
                    pwdVisible = false;
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivShowPwd.setImageResource(R.drawable.icon_eyes);
                    pwdVisible = true;
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (etNewPwd.getText().toString().length() > 0) {
                    // Changing the transformation moves the cursor, so it is put back at the end
                    // of the text.
                    etNewPwd.setSelection(etNewPwd.getText().toString().length());
                }
                break;

            case R.id.ivShowRePassword:
                if (rePwdVisible) {
                    ivShowRePwd.setImageResource(R.drawable.icon_eye);
                    rePwdVisible = false;
                    etRePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivShowRePwd.setImageResource(R.drawable.icon_eyes);
                    rePwdVisible = true;
                    etRePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (etRePwd.getText().toString().length() > 0) {
                    etRePwd.setSelection(etRePwd.getText().toString().length());
                }
                break;
        }
    }

    /**
     * Created during construction on the activity's thread, so each posted tick runs there and may
     * update tvSmsCode.
     */
    Handler handler = new Handler();
    /**
     * Shared by onSuccess and countdownRunnable. It holds the seconds left and is reset to 60 when
     * a countdown finishes.
     */
    private int countdown = 60;
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // The value drops before it is shown, so the first tick turns 60 into 59. On the 60th
            // tick it reaches 0, the link is restored and reset to 60 for the next send, and no
            // further tick is posted.
            countdown--;
            tvSmsCode.setText(countdown + "秒后重发");
            if (countdown == 0) {
                tvSmsCode.setEnabled(true);
                tvSmsCode.setText("获取验证码");
                tvSmsCode.setTextColor(ContextCompat.getColor(context, R.color.txt_82));
                tvSmsCode.setBackgroundResource(R.drawable.bg_status_daid);
                countdown = 60;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        titleView.setText("重置支付密码");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void reloadData() {
        showContentState();
    }

    @Override
    protected void onDestroy() {
        // Removed before the base teardown, so a pending tick cannot touch the views after the
        // activity is gone.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
