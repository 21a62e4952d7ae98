package com.ralmerex.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * H5页面地址签名
 */
public class UrlUtils {

	/**
	 * Appends the given parameters, the user's token, appkey and timestamp to the url, then sign:
	 * the parameter names and values in name order, followed by the secret, MD5-hashed (as for the
	 * verify-code request). params may be null.
	 */
	public static String signUrl(String url, Map<String, String> params) {
		Map<String, String> all = new TreeMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		if (!TextUtils.isEmpty(PrefsStore.getAccessToken())) {
			all.put("token", PrefsStore.getAccessToken());
		}
		all.put("appkey", "YOUR_APP_KEY");
		all.put("timestamp", "" + System.currentTimeMillis() / 1000);
		StringBuilder signText = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			signText.append(entry.getKey()).append(entry.getValue());
			query.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
		}
		query.append("sign=").append(Md5Util.md5(signText + "YOUR_APP_SECRET"));
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
