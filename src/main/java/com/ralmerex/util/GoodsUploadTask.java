package com.ralmerex.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads files (multipart) to fileUrl. The callers start one task per image; every task counts
 * its upload in the "imgSize" preference, and the one that brings the count to attachNum posts
 * params to storeUrl, which saves the record. A successful save closes the screen.
 */
public class GoodsUploadTask {
	private Context context;
	private String fileUrl;
	private String storeUrl;
	private JSONObject params;
	private ArrayList<File> files;
	private int attachNum;

	public GoodsUploadTask(Context context, String fileUrl, String storeUrl, JSONObject params, ArrayList<File> files,
			int attachNum) {
		this.context = context;
		this.fileUrl = fileUrl;
		this.storeUrl = storeUrl;
		this.params = params;
		this.files = files;
		this.attachNum = attachNum;
	}

	public void execute() {
		MultipartStringRequest request = new MultipartStringRequest(fileUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
				if (result == null || !"Success".equals(result.getType())) {
					fail();
					return;
				}
				int uploaded = PrefsStore.loadInt("imgSize", 0) + 1;
				PrefsStore.saveInt("imgSize", uploaded);
				if (uploaded == attachNum) {
					save();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fail();
			}
		});
		try {
			for (File file : files) {
				request.getMultipart().addFilePart(file);
			}
		} catch (IllegalStateException e) {
			// A picture that can't be read is not sent, and the record is not saved without it.
			fail();
			return;
		}
		request.addHeader("Authorization", "Bearer " + PrefsStore.getAccessToken());
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	private void save() {
		JsonObjectRequest request = new JsonObjectRequest(storeUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoadingHelper.dismiss();
				ResultMessage result = JsonUtils.fromJson(response.toString(), ResultMessage.class);
				if (result != null && "Success".equals(result.getType())) {
					AppUtils.showToast(result.getContent());
					((Activity) context).finish();
				} else {
					AppUtils.showToast(result == null ? "提交失败" : result.getContent());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fail();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	private void fail() {
		LoadingHelper.dismiss();
		AppUtils.showToastResource(R.string.data_fail);
	}
}
