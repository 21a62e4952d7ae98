/*
 * A raw Volley Request that always posts a MultipartEntity body and hands back the response as
 * text. parseNetworkResponse decodes the bytes with the charset named in the response headers. If
 * that charset is unsupported, it falls back to the platform default, and it builds the cache
 * entry from the same headers. Delivery goes through a cast from Object to the typed overload,
 * which calls the listener only when one was given.
 */
package com.ralmerex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * String-response counterpart of MultipartJsonRequest. It always sends a POST.
 */
public class MultipartStringRequest extends com.android.volley.Request {

	MultipartEntity multipart = new MultipartEntity();
	Map<String, String> headers = new HashMap<String, String>();
	private final com.android.volley.Response.Listener<String> listener;

	/**
	 * Because the superclass is used as a raw type, Volley calls this Object overload; it casts to
	 * String and forwards to the String overload at the end of the class.
	 */
	@Override
	protected void deliverResponse(Object response) {
		deliverResponse((String) response);
	}

	public MultipartStringRequest(String url, com.android.volley.Response.Listener<String> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		super(com.android.volley.Request.Method.POST, url, errorListener);
		this.listener = listener;
	}

	/**
	 * Passes a null error listener, so failures reach no callback from this request.
	 */
	public MultipartStringRequest(String url, com.android.volley.Response.Listener<String> listener) {
		this(url, listener, null);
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
	 * Writes the entity into a fresh in-memory stream. An IOException is only logged, and the
	 * bytes written so far are returned.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			AppUtils.logNoOp("body>>>" + bos.toByteArray());
			multipart.writeTo(bos);
		} catch (IOException e) {
			AppUtils.logNoOp("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	/**
	 * For example, a Content-Type header with charset=UTF-8 decodes the data as UTF-8. A charset
	 * name the platform rejects triggers the fallback in the catch.
	 */
	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return com.android.volley.Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * A null listener, as left by the two-argument constructor's caller passing null, is skipped
	 * silently.
	 */
	protected void deliverResponse(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
