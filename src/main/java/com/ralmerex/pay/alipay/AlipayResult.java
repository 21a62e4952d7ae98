/*
 * Reads resultStatus and result from an Alipay result, given either as a Map or as a
 * semicolon-separated string. Each constructor stores its input and calls parse(). With a map,
 * parse reads the two keys directly. With a string, it splits on ";" and cuts each value out of
 * its "key={...}" form with getValue. An empty string leaves both fields null.
 */
package com.ralmerex.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 Map，或 pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class AlipayResult {
	private Map<String, String> resultMap;
	private String rawResult;
	private String resultStatus;
	private String result;

	public AlipayResult(Map<String, String> rawResult) {
		this.resultMap = rawResult;
		parse();
	}

	public AlipayResult(String rawResult) {
		this.rawResult = rawResult;
		parse();
	}

	public void parse() {
		// The map path wins whenever a map was given.
		if (resultMap != null) {
			resultStatus = resultMap.get("resultStatus");
			result = resultMap.get("result");
			return;
		}
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; the other order
			// would store it in result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}"; for example, "resultStatus={abc}" gives
		// "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
