/*
 * Returns the lowercase hexadecimal MD5 digest of a string, or an empty string when the MD5
 * algorithm is unavailable.
 */
package com.ralmerex.util;

import java.security.MessageDigest;

/**
 * Md5加密
 */
public class Md5Util {
	/**
	 * Md5加密
	 * @param str 需要加密的字符串
	 * @return
	 */
	public static String md5(String str) {
		MessageDigest messageDigest = null;
		String result = "";

		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// The cast keeps only each char's low 8 bits, so characters above 0xFF are hashed as
			// their low byte alone.
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = messageDigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Single-digit bytes get a leading zero, so 0x0a becomes "0a" and the result is always
			// 32 characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		result = hexValue.toString();
		return result;
	}

}
