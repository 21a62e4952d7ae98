package com.ralmerex.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtils {

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isValidMobile(String mobile) {
		return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
	}
}
