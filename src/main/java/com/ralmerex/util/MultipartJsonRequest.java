/*
 * Sends a multipart form body while keeping the inherited JsonObjectRequest handling of the
 * response as JSON. The jsonRequest argument still goes to the superclass, but getBody is
 * overridden to send the entity's bytes instead. Request headers come only from the map that
 * addHeader fills.
 */
package com.ralmerex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers fill the entity through getMultipart(). getBodyContentType() reports its content type
 * with the boundary, and getBody() returns its serialized bytes.
 */
public class MultipartJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {

	MultipartEntity multipart = new MultipartEntity();
	/**
	 * getHeaders returns this map itself, so only names added through addHeader are sent.
	 */
	Map<String, String> headers = new HashMap<String, String>();

	public MultipartJsonRequest(int method, String url, JSONObject jsonRequest,
			com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public MultipartJsonRequest(String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public MultipartEntity getMultipart() {
		return multipart;
	}

	@Override
	public String getBodyContentType() {
		return multipart.getContentType().getValue();
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		return headers;
	}

	/**
	 * Serializes through MultipartEntity.writeTo, which also appends the closing delimiter. An
	 * IOException is only logged, and whatever bytes were written by then are returned.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipart.writeTo(bos);
		} catch (IOException e) {
			AppUtils.logNoOp("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}
}
