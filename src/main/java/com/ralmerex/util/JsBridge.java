/*
 * Each @JavascriptInterface method hands its argument to the FragmentCallback method of the same
 * name, except onRequestPermissions, which goes to onRequestPermissionsResult.
 * onRequestPermissions and onSaveImages first turn the page's JSON array text into a String[]
 * through toArray. The WebView calls these methods on a background thread, not on the main thread.
 */
package com.ralmerex.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The "myObj" object of the H5 pages: each call is handed to the FragmentCallback. Lists come
 * from the page as JSON array text.
 */
public class JsBridge {
	private FragmentCallback callback;

	/** The context itself is the callback (WebGoodsActivity). */
	public JsBridge(Context context) {
		// A context that does not implement FragmentCallback makes this cast throw
		// ClassCastException when the bridge is built.
		this(context, (FragmentCallback) context);
	}

	public JsBridge(Context context, FragmentCallback callback) {
		this.callback = callback;
	}

	@JavascriptInterface
	public void onJsText(String result) {
		callback.onJsText(result);
	}

	@JavascriptInterface
	public void onJsData(String result) {
		callback.onJsData(result);
	}

	@JavascriptInterface
	public void onJsCode(int result) {
		callback.onJsCode(result);
	}

	@JavascriptInterface
	public void onJsMessage(String result) {
		callback.onJsMessage(result);
	}

	@JavascriptInterface
	public void onRequestPermissions(String permissions) {
		callback.onRequestPermissionsResult(toArray(permissions));
	}

	@JavascriptInterface
	public void onShareInfo(String jsonData) {
		callback.onShareInfo(jsonData);
	}

	@JavascriptInterface
	public void onCallPhone(String phoneNumbers) {
		callback.onCallPhone(phoneNumbers);
	}

	@JavascriptInterface
	public void onSaveImages(String imageUrls) {
		callback.onSaveImages(toArray(imageUrls));
	}

	@JavascriptInterface
	public void onPopupStateChanged(int isShow) {
		callback.onPopupStateChanged(isShow);
	}

	@JavascriptInterface
	public void onUploadStart(String callbackId) {
		callback.onUploadStart(callbackId);
	}

	/**
	 * '["a","b"]' gives {"a","b"} and "[]" gives an empty array; text that is not a JSON array
	 * gives null, which the callback receives as is.
	 */
	private String[] toArray(String json) {
		try {
			JSONArray array = new JSONArray(json);
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			return null;
		}
	}
}
