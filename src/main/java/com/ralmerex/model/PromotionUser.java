/*
 * Read-only holder of a user's realName, mobile and regTime, all kept as strings with no parsing.
 */
package com.ralmerex.model;

public class PromotionUser {

	private String realName;
	private String mobile;
	private String regTime;

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRegTime() {
		return regTime;
	}
}
