/*
 * Re-putting a key replaces its value but keeps its first place: putting a=1, b=2, a=3 gives
 * "a=3&b=2". No pairs give "", and a null value prints "null".
 */
package com.ralmerex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString拼成查询串 key1=value1&key2=value2（按放入顺序，值不编码）
 */
public class RequestParams {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
