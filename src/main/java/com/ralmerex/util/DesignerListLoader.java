/*
 * Fetches one page of designers over Volley with a bearer token, unwraps the ResultData envelope
 * and hands the list, or a failure, to the callback. setCallback must be called before
 * loadDesigners, since both listeners call the callback without a null check. A 401 reply starts a
 * token refresh but still reports failure, so the caller has to retry.
 */
package com.ralmerex.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Designer;
import com.ralmerex.model.ResultData;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of designers and reports it through DesignerListCallback.
 */
public class DesignerListLoader {

	public interface DesignerListCallback {
		void onDesignersLoaded(List<Designer> designers);

		void onLoadFailed();
	}

	private Context context;
	private DesignerListCallback callback;

	public DesignerListLoader(Context context) {
		this.context = context;
	}

	public void setCallback(DesignerListCallback callback) {
		this.callback = callback;
	}

	public void loadDesigners(int pageIndex, int pageSize) {
		StringRequest request = new StringRequest("https://api.shop.example/api/Designer/GetList?pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A body that doesn't parse, or one not marked success, ends in onLoadFailed;
				// otherwise the data field is parsed a second time, through a TypeToken, because a
				// class literal can't carry List<Designer>.
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if (resultData == null || !resultData.isSuccess()) {
					callback.onLoadFailed();
					return;
				}
				List<Designer> designers = new Gson().fromJson(resultData.getData(), new TypeToken<List<Designer>>() {
				}.getType());
				callback.onDesignersLoaded(designers);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
				callback.onLoadFailed();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Volley asks for headers when it sends the request, so the token read here is the
				// one current at that moment.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}
}
