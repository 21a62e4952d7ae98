/*
 * Loads the member profile and pending-order counts from the server and saves profile edits,
 * reporting results through a MemberCallback and through toasts. Each method builds a Volley
 * request with an Authorization bearer header from PrefsStore and queues it on the MyApplication
 * request queue, so results come back later in the listeners. Replies are read as ResultData, and
 * their data field is converted with JsonUtils. On a 401 reply, each method calls
 * TokenRefresher.refreshToken, and none of them resends the request.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Member;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.WaitNum;
import com.ralmerex.myview.LoadingHelper;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberImageHelper {

	/**
	 * Used to start the token refresh, show the loading view and send the update broadcast.
	 */
	private Context context;
	
	/**
	 * The listeners call this without a null check, so setCallback must run before any loadMember
	 * or loadWaitCounts reply arrives. saveMember does not use it.
	 */
	private MemberCallback callback;

	public MemberImageHelper(Context context) {
		this.context = context;
	}
	
	public void setCallback(MemberCallback callback) {
		this.callback = callback;
	}
	
	public void loadMember() {
		StringRequest request = new StringRequest("https://api.mall.example/api/member/getmemberinfo",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							MemberImageHelper.this.callback.onFailed();
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}

						AppUtils.logLong(">>>" + response);
						ResultData resultData = JsonUtils.fromJson(
								response, ResultData.class);
						if (resultData.isSuccess()) {
							// convertObject rebuilds the data field as a Member. A data value that
							// does not fit gives a null member, which is still passed to
							// onMemberLoaded.
							Member member = (Member) JsonUtils
									.convertObject(resultData.getData(),
											Member.class);
							MemberImageHelper.this.callback.
								onMemberLoaded(member);
						} else {
							AppUtils.showToast(resultData.getMessage());
							MemberImageHelper.this.callback.onFailed();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// onFailed runs first for every error. The toast then tells the cases
						// apart: no error object, no network response at all, or a status code.
						MemberImageHelper.this.callback.onFailed();
						if (error == null) {
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							if (error.networkResponse == null) {
								AppUtils.showToastResource(R.string.not_network);
							} else {
								// 401: access token expired
								if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
									// The refresh is started, but this request is not retried;
									// loadMember has to be called again to use the new token.
									TokenRefresher
											.refreshToken(MemberImageHelper.this.context);
								} else {
									AppUtils.showToast("数据异常");
								}
							}
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// getHeaders runs each time Volley sends the request, so the token is whatever
				// PrefsStore holds at that moment.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}

		};
		MyApplication.getSharedInstance().addToRequestQueue(
				request);
	}

	public void loadWaitCounts() {
		StringRequest request = new StringRequest("https://api.mall.example/api/order/GetOrderAccount",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							MemberImageHelper.this.callback.onFailed();
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}

						AppUtils.logLong(">>>" + response);
						ResultData resultData = JsonUtils.fromJson(
								response, ResultData.class);
						// A reply without success reaches the callback as a null list and shows no
						// toast. Only an empty body uses onFailed.
						if (resultData.isSuccess()) {
							List<WaitNum> waitNums = JsonUtils.convertWaitNums(resultData.getData());
							MemberImageHelper.this.callback.
								onWaitNumsLoaded(waitNums);
						} else {
							MemberImageHelper.this.callback.
								onWaitNumsLoaded(null);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MemberImageHelper.this.callback.
							onWaitNumsLoaded(null);
						if (error != null && error.networkResponse != null) {

								if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
									TokenRefresher
											.refreshToken(MemberImageHelper.this.context);
								}
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}

		};
		MyApplication.getSharedInstance().addToRequestQueue(
				request);
	}
	
	public void saveMember( Member member) {
		// The network check comes before the loading view, so with no connection only the toast
		// appears.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		LoadingHelper.show(context);

		JSONObject object = new JSONObject();
		// A JSONException stops adding keys, but the request is still sent with the keys put so
		// far.
		try {
			object.put("regionId", member.getRegionId());
			object.put("address", member.getAddress());
			object.put("shopName", member.getShopName());
			
			object.put("kfMobile", member.getKfMobile());
			object.put("realName", member.getRealName());
			object.put("birthday", member.getBirthday());

			object.put("sex", member.getSex());
			object.put("mobile", member.getMobile());
			// shopLogo is left out of the body when it is empty.
			if (!TextUtils.isEmpty(member.getShopLogo())) {
				object.put("shopLogo", member.getShopLogo());
			}
			
			AppUtils.logLong(">>>" + object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.
				POST, "https://api.mall.example/api/member/updatememberinfo", object, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				LoadingHelper.dismiss();
				AppUtils.logLong("jsonObject>>>" + jsonObject.toString());
				if (TextUtils.isEmpty(jsonObject.toString())) {
					AppUtils.showToastResource(R.string.data_fail);
				} else {
					ResultData resultData = JsonUtils.fromJson(
							jsonObject.toString(), ResultData.class);
					// On success, the czy.ACTION_USER_INFO broadcast lets registered receivers
					// reload. The server message is shown either way.
					if (resultData.isSuccess()) {
						context.sendBroadcast(new Intent(
								"czy.ACTION_USER_INFO"));
					}
					AppUtils.showToast(resultData.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();

				if (error != null && error.networkResponse != null) {

					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
				// This toast shows for every error, including a 401 that starts a refresh.
				AppUtils.showToastResource(R.string.data_fail);
			}

		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}

		};
		MyApplication.getSharedInstance().addToRequestQueue(
				request);
	}
	
	public interface MemberCallback{
		void onMemberLoaded(Member member);
		
		void onWaitNumsLoaded(List<WaitNum> waitNums);
		
		void onFailed();
	}
}
