package com.ralmerex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers fill the entity through getMultipart(). r() reports its content type with the boundary,
 * and s() returns its serialized bytes.
 */
public class MultipartJsonRequest extends com.android.volley.toolbox.n {

	MultipartEntity multipart = new MultipartEntity();
	Map<String, String> headers = new HashMap<String, String>();

	public MultipartJsonRequest(int method, String url, JSONObject jsonRequest,
			com.android.volley.o.b_2<JSONObject> listener, com.android.volley.o.a_2 errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public MultipartJsonRequest(String url, JSONObject jsonRequest, com.android.volley.o.b_2<JSONObject> listener,
			com.android.volley.o.a_2 errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public MultipartEntity getMultipart() {
		return multipart;
	}

	@Override
	public String r() {
		return multipart.getContentType().getValue();
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public Map<String, String> k() throws com.android.volley.a_2 {
		// Returns the live map, so headers added later through addHeader still show up in it.
		return headers;
	}

	@Override
	public byte[] s() {
		// writeTo closes this stream. Closing a ByteArrayOutputStream has no effect, so
		// toByteArray below still returns the written bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipart.writeTo(bos);
		} catch (IOException e) {
			AppUtils.logNoOp("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}
}
