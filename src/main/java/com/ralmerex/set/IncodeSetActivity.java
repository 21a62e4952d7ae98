/*
 * Submits an invite code and, if the server accepts it, resets the local session and obtains a new
 * access token. submitInviteCode validates the input and the network, then posts the code with the
 * stored bearer token. On a "Success" result it clears cookies, preferences and notifications
 * before calling requestAccessToken. requestAccessToken posts a client-credentials grant to the
 * token endpoint, stores the returned tokens and opens LoginActivity; on any failure it returns to
 * WelcomeActivity and closes the activity stack.
 */
package com.ralmerex.set;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class IncodeSetActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ClearEditText inviteCodeEdit;
	private Button submitButton;
	
	private void submitInviteCode() {
		// Spaces are stripped anywhere in the input, so "AB 12" is sent as "AB12" and a field of
		// only spaces counts as empty.
		if (TextUtils.isEmpty(inviteCodeEdit.getText().toString().replaceAll(" ", ""))) {
			AppUtils.showToast("请输入邀请码");
			return;
		}
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		long time=System.currentTimeMillis();
		String params="";
		// The code travels as a URL query parameter even though the request is a POST; Uri.encode
		// escapes reserved characters.
		params += "?inviteCode=" + Uri.encode(inviteCodeEdit.getText().toString().replaceAll(" ", ""));
		AppUtils.logNoOp(">>>"+params);
		// The button stays disabled while the request is in flight and is re-enabled first in both
		// the success and the error listener.
		submitButton.setEnabled(false);
		LoadingHelper.show(context);
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.app.example/api/Invitecode/inviteCode" + params, 			// 指定路由
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						submitButton.setEnabled(true);
						LoadingHelper.dismiss();
						AppUtils.logNoOp(">>>成功...." + data);
						if (!TextUtils.isEmpty(data)) {
							ResultMessage result = JsonUtils.fromJson(data, ResultMessage.class);
							if (result == null) {
								AppUtils.showToastResource(R.string.data_fail);
				            	return;
				            }
							// The server's message is shown for every parsed result, success or
							// not; only a type of exactly "Success" goes on to the session reset.
							AppUtils.showToast(result.getContent());
							if("Success".equals(result.getType())) {
								
								CookieSyncManager.createInstance(AppUtils.getContext());
								CookieManager cookieManager = CookieManager
										.getInstance();
								cookieManager.removeAllCookie();
								CookieSyncManager.getInstance().sync();
								
								// userName is read before clearAll wipes all preferences, then
								// written back together with guide = 1, so those two values are
								// the only ones kept.
								String userName=PrefsStore.loadString("userName");
								PrefsStore.clearAll();
								PrefsStore.saveInt("guide", 1);
								PrefsStore.saveString("userName", userName);
								NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						        nm.cancelAll();
								requestAccessToken();
							}
						} else {
							AppUtils.showToastResource(R.string.data_fail);
						}
						

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						submitButton.setEnabled(true);
						LoadingHelper.dismiss();
						if (error == null) {
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}
						if (error.networkResponse == null) {
							AppUtils.showToastResource(R.string.abnormal_network);
							return;
						}
						// A 401 hands off to TokenRefresher.refreshToken without a toast; the
						// invite code is not resubmitted here.
						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
							return;
						}
						if (error.networkResponse.data == null) {
							AppUtils.showToastResource(R.string.abnormal_network);
							return;
						}
						AppUtils.showToastResource(R.string.data_fail);
					}

				}) {
			@Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
            	Map<String, String> params = new HashMap<String, String>();
                // Volley builds the headers when the request is performed, so the token stored at
                // that moment is the one sent.
                params.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return params;
            }
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);

	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnNextStep)
			submitInviteCode();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_incode_set);
	}

	@Override
	protected void initData() {
		titleView.setText("邀请码设置");
		backButton.setVisibility(View.VISIBLE);
		inviteCodeEdit = (ClearEditText) findViewById(R.id.etUserName);
		
		submitButton = (Button) findViewById(R.id.btnNextStep);
		submitButton.setOnClickListener(this);

	}
	
	
	private void requestAccessToken() {
		LoadingHelper.show(context);
		// post请求
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.app.example/token", new Response.Listener<String>() {

			@Override
			public void onResponse(String data) {
				LoadingHelper.dismiss();
				AppUtils.logNoOp(">>>成功...." + data);
				LoginInfo loginInfo = JsonUtils.fromJson(data, LoginInfo.class);
				// This activity is closed and "czy.ACTION_SET" is broadcast before the result is
				// checked, so both happen on success and on failure.
				finish();
				context.sendBroadcast(new Intent("czy.ACTION_SET"));
				// Success requires the success field to be the string "true"; a null or
				// unparseable body falls to the else branch.
				if (loginInfo != null && "true".equals(loginInfo.getSuccess())) {
					PrefsStore.saveInt("isNew", 1);
					PrefsStore.setAccessToken(loginInfo.getAccess_token());
					PrefsStore.setRefreshToken(loginInfo.getRefresh_token());
					
					context.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
					context.sendBroadcast(new Intent("czy.ACTION_HOME"));
					context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
					startActivity(new Intent(context, LoginActivity.class));
				} else {
					if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getMessage()))
						AppUtils.showToast(loginInfo.getMessage());

					startActivity(new Intent(context, WelcomeActivity.class));
					ActivityStackManager.getInstance().finishAllActivities();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				LoadingHelper.dismiss();
				// Navigation to WelcomeActivity happens before the error is inspected, so every
				// token failure ends the session whichever message is then shown.
				finish();
				startActivity(new Intent(context, WelcomeActivity.class));
				ActivityStackManager.getInstance().finishAllActivities();
				
				if (error == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				if (error.networkResponse == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				if (error.networkResponse.data == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				byte[] resData = error.networkResponse.data;
				
				AppUtils.logNoOp("strMsg>>>" + error);
				if (TextUtils.isEmpty(new String(resData))) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				AppUtils.logNoOp("strMsg>>>" + new String(resData));
				// A non-empty response body is handed to JsonUtils.showLoginError.
				JsonUtils.showLoginError(new String(resData));
			}
		}) {

			@Override
            protected Map<String, String> getParams() {
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("grant_type", "client_credentials");
            	params.put("client_id", "YOUR_CLIENT_ID");
            	params.put("client_secret", "YOUR_CLIENT_SECRET");
                return params;
            }
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);

	}
	
}
