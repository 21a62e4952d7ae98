/*
 * Exchanges the stored refresh token for new tokens through a form POST on the app's shared Volley
 * queue, then writes the returned values into PrefsStore. The static refreshToken handles the
 * outcome itself with toasts, and logs the user out on a network error. refreshTokenWithFallback
 * reports through the RefreshCallback given at construction and logs out on an empty response or a
 * network error. A stored member id selects the full login-profile parse; without one, only the
 * two tokens are saved. logout clears preferences except member name and mobile, finishes all
 * activities and opens the login screen.
 */
package com.ralmerex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.LoginInfo;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class TokenRefresher {
	/**
	 * Static, so it is shared by every caller; refreshToken sets it true on a non-empty response
	 * and false on an empty one, and the fallback request's error path sets it false.
	 */
	private static boolean tokenRefreshed = false;
	private RefreshCallback callback = null;

	/**
	 * The context or fragment is cast directly, so it must implement RefreshCallback or the
	 * constructor throws ClassCastException.
	 */
	public TokenRefresher(Context context) {
		this.callback = (RefreshCallback) context;
	}

	public TokenRefresher(Fragment fragment) {
		this.callback = (RefreshCallback) fragment;
	}

	public static void refreshToken(final Context context) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// The form body comes from getParams below, which Volley calls when it sends the request,
		// so the refresh token is read from PrefsStore at that moment rather than now.
		StringRequest sq = new StringRequest(Method.POST, "https://api.shop.example/token",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							tokenRefreshed = true;
							AppUtils.logNoOp("返回结果：" + response);
							// With a member id stored, the full profile is parsed and saved;
							// otherwise parseLoginInfo is used, and its success field must equal
							// the string "true" before the tokens are saved.
							if (!TextUtils.isEmpty(PrefsStore.getMemberId())) {
								LoginInfo loginInfo = JsonUtils.fromJson(
										response, LoginInfo.class);
								if (loginInfo != null) {
									PrefsStore.setAccessToken(loginInfo
											.getAccess_token());
									PrefsStore.setRefreshToken(loginInfo
											.getRefresh_token());
									PrefsStore.setMemberName(loginInfo
											.getMemberName());
									PrefsStore.setMemberId(loginInfo
											.getMemberId());
									if (!TextUtils.isEmpty(loginInfo
											.getShopName())) {
										PrefsStore.setShopName(loginInfo
												.getShopName());
									}

									// These numeric fields arrive as strings; Integer.valueOf
									// throws NumberFormatException on non-numeric text, and then
									// the fields after it are not saved. Empty fields are skipped
									// and the stored values stay as they were.
									if (!TextUtils.isEmpty(loginInfo
											.getMbmState())) {
										PrefsStore.saveInt(
												"mbmState",
												Integer.valueOf(loginInfo
														.getMbmState()));
									}
									if (!TextUtils
											.isEmpty(loginInfo.getmRole())) {
										PrefsStore.saveInt(
												"mRole",
												Integer.valueOf(loginInfo
														.getmRole()));
									}
									if (!TextUtils
											.isEmpty(loginInfo.getMobile())) {
										PrefsStore.setMobile(loginInfo
												.getMobile());
									}
									if (!TextUtils.isEmpty(loginInfo
											.getCompanyName())) {
										PrefsStore.saveString(
												"companyName",
												loginInfo.getCompanyName());
									}
									if (!TextUtils
											.isEmpty(loginInfo.getLevel())) {
										PrefsStore.saveString("level",
												loginInfo.getLevel());

									}
									if (!TextUtils.isEmpty(loginInfo
											.getParentId())) {
										PrefsStore.setParentId(loginInfo
												.getParentId());

									}
									if (!TextUtils.isEmpty(loginInfo.getIspartner())) {
										PrefsStore.saveInt("ispartner",Integer.valueOf(loginInfo.getIspartner()));
									}

								}


							} else {
								LoginInfo login = JsonUtils
										.parseLoginInfo(response);
								if (login != null
										&& "true".equals(login.getSuccess())) {
									PrefsStore.setAccessToken(login
											.getAccess_token());
									PrefsStore.setRefreshToken(login
											.getRefresh_token());
								} else {
									AppUtils.showToast("服务器异常，请求刷新token失败");
								}
							}

						} else {
							tokenRefreshed = false;
							AppUtils.showToast("服务器异常，请求刷新token失败");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Member name and mobile are read before clearAll erases them, then
						// written back, so they survive the wipe.
						String memberName = PrefsStore.getMemberName();
						String mobile = PrefsStore.getMobile();

						PrefsStore.clearAll();
						PrefsStore.setMemberName(memberName);
						PrefsStore.setMobile(mobile);
						AppUtils.showToast("登录超时，已退出登录");
						// After the wipe, every tracked activity is finished, the messaging client
						// is logged out, all of the app's notifications are cancelled and the
						// login screen is started from the given context.
						NotificationManager manager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						ActivityStackManager.getInstance().finishAllActivities();
						JMessageClient.logout();
						manager.cancelAll();
						context.startActivity(new Intent(context,
								LoginActivity.class));
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("grant_type", "refresh_token");
				map.put("refresh_token", PrefsStore.getRefreshToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(sq);
	}
	/**
	 * Implemented by the context or fragment passed to the constructor; true means new tokens were
	 * accepted, false means a response with no stored member id could not be parsed.
	 */
	public interface RefreshCallback{
		void onTokenRefreshed(boolean success);
	}
	/**
	 * Sends the same request as refreshToken but reports to the callback. With a member id stored,
	 * any non-empty response reports true, and the profile is saved only when it parses. Without a
	 * member id, a parsed success saves the tokens and reports true, a parsed failure logs out,
	 * and an unparsable response reports false. An empty response or a network error logs out
	 * without a callback.
	 */
	public void refreshTokenWithFallback(final Context context) {
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				StringRequest sq = new StringRequest(Method.POST,
						"https://api.shop.example/token", new Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (!TextUtils.isEmpty(response)) {
									AppUtils.logNoOp("返回结果：" + response);
									if (!TextUtils.isEmpty(PrefsStore
											.getMemberId())) {
										LoginInfo loginInfo = JsonUtils
												.fromJson(response,
														LoginInfo.class);
										if (loginInfo != null) {
											saveLoginInfo(loginInfo);
										}
										callback.onTokenRefreshed(true);
									} else {
										LoginInfo login = JsonUtils
												.parseLoginInfo(response);
										if (login != null) {
											if ("true".equals(login.getSuccess())) {
												PrefsStore.setAccessToken(login
														.getAccess_token());
												PrefsStore.setRefreshToken(login
														.getRefresh_token());
												callback.onTokenRefreshed(true);
											} else {
												logout(context);
											}
										} else {
											callback.onTokenRefreshed(false);
										}
									}

								} else {
									logout(context);
								}
							}

						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								tokenRefreshed = false;
								
								// Shows the timeout toast only when a member id is stored, then
								// logs out in both cases.
								if(!TextUtils.isEmpty(PrefsStore.getMemberId())) {
									AppUtils.showToast("登录超时，已退出登录");
								}
								logout(context);
							}
						}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("grant_type", "refresh_token");
						map.put("refresh_token", PrefsStore.getRefreshToken());
						return map;
					}
				};
				MyApplication.getSharedInstance().addToRequestQueue(sq);
			}

	/**
	 * Access token, refresh token, name and id are always written; the other fields are written
	 * only when non-empty, and the numeric ones go through Integer.valueOf with the same failure
	 * rule as in refreshToken.
	 */
	private void saveLoginInfo(LoginInfo loginInfo) {
		PrefsStore.setAccessToken(loginInfo.getAccess_token());
		PrefsStore.setRefreshToken(loginInfo.getRefresh_token());
		PrefsStore.setMemberName(loginInfo.getMemberName());
		PrefsStore.setMemberId(loginInfo.getMemberId());
		if (!TextUtils.isEmpty(loginInfo.getShopName())) {
			PrefsStore.setShopName(loginInfo.getShopName());
		}

		if (!TextUtils.isEmpty(loginInfo.getMbmState())) {
			PrefsStore.saveInt("mbmState",Integer.valueOf(loginInfo.getMbmState()));
		}
		if (!TextUtils.isEmpty(loginInfo.getmRole())) {
			PrefsStore.saveInt("mRole",Integer.valueOf(loginInfo.getmRole()));
		}
		if (!TextUtils.isEmpty(loginInfo.getMobile())) {
			PrefsStore.setMobile(loginInfo.getMobile());
		}
		if(!TextUtils.isEmpty(loginInfo.getCompanyName())) {
			PrefsStore.saveString("companyName", loginInfo.getCompanyName());
		}
		if(!TextUtils.isEmpty(loginInfo.getLevel())){
			PrefsStore.saveString("level", loginInfo.getLevel());
		}
		if(!TextUtils.isEmpty(loginInfo.getParentId())){
			PrefsStore.setParentId(loginInfo.getParentId());
		}
		if (!TextUtils.isEmpty(loginInfo.getIspartner())) {
			PrefsStore.saveInt("ispartner",Integer.valueOf(loginInfo.getIspartner()));
		}
	}

	/**
	 * Order matters here: member name and mobile must be read before clearAll erases them, and
	 * setLogin(false) follows clearAll so the flag is stored after the wipe. Finishing all
	 * activities happens before the login screen is started.
	 */
	public static void logout(Context context) {
		String memberName = PrefsStore.getMemberName();
		String mobile = PrefsStore.getMobile();
		PrefsStore.clearAll();
		PrefsStore.setMemberName(memberName);
		PrefsStore.setMobile(mobile);
		AppUtils.showToast("登录超时，已退出登录");
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 关闭所有页面，进入到登录页面
		ActivityStackManager.getInstance().finishAllActivities();
		JMessageClient.logout();
		manager.cancelAll();
		PrefsStore.setLogin(false);
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
