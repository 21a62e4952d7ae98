/*
 * Signs a user in. login() checks the fields and posts the account plus an MD5 of the password as
 * a password-grant form to the token endpoint. When the reply's success field is "true",
 * saveLoginInfo stores the token and profile fields in PrefsStore; the screen then signs in to
 * JMessage, sets result code 1 and closes, starting MainActivity first when it is the task's root.
 * forgetPassword() sends a verification code and opens ResetPasswordActivity only after the send
 * succeeds. The register link opens SelectRegionActivity.
 */
package com.example.online;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.CustomerService;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.VerifyCodeSender;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

/**
 * 登录：账号密码换取token，保存登录信息后以结果码1返回
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final int resultLoggedIn = 1; // 调用方以结果码1判断已登录
    /**
     * Sent as the "flag" extra when the register link opens SelectRegionActivity.
     */
    private final int registerFlag = -333; // 注册标识
    /**
     * Type number sent with the verification-code request in the forgotten-password flow.
     */
    private int smsType = 2;
    private ClearEditText userNameEdit, passwordEdit;
    private Button loginButton;
    private TextView forgetText, registerText;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_login);
    }

    @Override
    protected void initData() {
        titleView.setText("登录");
        backButton.setVisibility(View.VISIBLE);
        userNameEdit = (ClearEditText) findViewById(R.id.etUserName);
        passwordEdit = (ClearEditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        forgetText = (TextView) findViewById(R.id.tvForget);
        registerText = (TextView) findViewById(R.id.tvRegister);
        // Prefills the account saved under "userName", which both a successful login and a
        // successful registration write.
        userNameEdit.setText(PrefsStore.loadString("userName"));
        loginButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvForget:
                forgetPassword();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", registerFlag));
                break;
        }
    }

    /**
     * 忘记密码：先发验证码，再进入重置密码页（该页一打开即倒计时）
     */
    private void forgetPassword() {
        // Trimmed, so spaces around the number don't reach the code request.
        final String userName = userNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            AppUtils.showToast("请输入手机号");
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        VerifyCodeSender.sendVerifyCode(context, userName, smsType, new VerifyCodeSender.VerifyCodeCallback() {
            @Override
            public void onSuccess() {
                // The reset screen gets the number in the "user_name" extra. On failure nothing
                // opens and the user stays here.
                startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("user_name", userName));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void login() {
        final String userName = userNameEdit.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so any spaces typed in it are part of
        // the password.
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            AppUtils.showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppUtils.showToast("请输入密码");
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The button stays disabled and the loading dialog stays up until one of the listeners
        // runs, so repeated taps send one request. Both listeners undo these first.
        loginButton.setEnabled(false);
        LoadingHelper.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loginButton.setEnabled(true);
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp("返回结果：" + response);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        LoginInfo login = JsonUtils.parseLoginInfo(response);
                        // Any value other than the string "true", including a missing one, counts
                        // as a failed login. The server's message is shown, or a default text when
                        // it is empty.
                        if (!"true".equals(login.getSuccess())) {
                            AppUtils.showToast(TextUtils.isEmpty(login.getMessage()) ? "登录失败" : login.getMessage());
                            return;
                        }
                        // Saved before the chat sign-in. The chat sign-in's result is only logged,
                        // so its outcome doesn't affect the app login.
                        saveLoginInfo(response, userName, password);
                        JMessageClient.login(userName, password, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                AppUtils.logNoOp("JMessage>>>" + responseCode + responseMessage);
                            }
                        });
                        // Callers that started this screen for a result read code 1 as logged in.
                        // Leaving with back sets no code, which Android reports as RESULT_CANCELED
                        // (0).
                        setResult(resultLoggedIn);
                        if (isTaskRoot()) { // 退出登录后没有其他页面，登录后进入首页
                            startActivity(new Intent(context, MainActivity.class));
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginButton.setEnabled(true);
                LoadingHelper.dismiss();
                // With no response body, for example when there is no connection, the failure is
                // shown as a network problem.
                if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                // 账号被禁用、审核中、未认证等由服务端的error.data区分
                JsonUtils.handleAuthResponse(context, new String(error.networkResponse.data));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("grant_type", "password");
                map.put("username", userName);
                map.put("password", Md5Util.md5(password));
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 按各页面读取的键保存登录信息；明文密码供H5自动登录使用
     */
    private void saveLoginInfo(String response, String userName, String password) {
        // The reply is read twice: as a LoginInfo for the typed fields, and below as a JSONObject
        // for the extra keys.
        LoginInfo info = JsonUtils.fromJson(response, LoginInfo.class);
        PrefsStore.setAccessToken(info.getAccess_token());
        PrefsStore.setRefreshToken(info.getRefresh_token());
        PrefsStore.setMemberId(info.getMemberId());
        // The member id is stored under both the member-id key and the user-id key.
        PrefsStore.setUserId(info.getMemberId());
        PrefsStore.setMemberName(info.getMemberName());
        PrefsStore.setRealName(info.getRealName());
        PrefsStore.setMobile(info.getMobile());
        PrefsStore.setParentId(info.getParentId());
        PrefsStore.setShopName(info.getShopName());
        PrefsStore.saveString("userName", userName);
        PrefsStore.saveString("password", password);
        try {
            JSONObject obj = new JSONObject(response);
            String[] stringKeys = {"level", "lev_id", "clayer", "feerate", "allow_park", "is_mustcode", "companyName",
                    "team", "isdistro", "allow_product", "allow_kfdistro", "pprivilegelist"};
            for (String key : stringKeys) {
                // optString and optInt give "" and 0 for missing keys, so a field absent from this
                // reply replaces what an earlier login saved.
                PrefsStore.saveString(key, obj.optString(key));
            }
            PrefsStore.saveInt("mbmState", obj.optInt("mbmState"));
            PrefsStore.saveInt("mRole", obj.optInt("mRole"));
            PrefsStore.saveInt("ctype", obj.optInt("ctype"));
            PrefsStore.saveInt("ispartner", obj.optInt("ispartner"));
            // The reply's "staffid" key is stored as "staffId".
            PrefsStore.saveInt("staffId", obj.optInt("staffid"));
            CustomerService service = JsonUtils.fromJson(obj.optString("customerService"), CustomerService.class);
            // Without a customer-service object, the three contact keys are saved as empty
            // strings.
            PrefsStore.saveString("phone", service == null ? "" : service.getPhone());
            PrefsStore.saveString("kfId", service == null ? "" : service.getKfId());
            PrefsStore.saveString("prekfId", service == null ? "" : service.getPrekfId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefsStore.setLogin(true);
        // Sent only after every key above is saved and the login flag is set.
        sendBroadcast(new Intent("czy.ACTION_MEMBER"));
    }
}
