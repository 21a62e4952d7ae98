/*
 * Read-only pair of an orderSpec string and its sign string.
 */
package com.ralmerex.model;

public class AlipayModel {

	private String orderSpec;
	private String sign;

	public String getOrderSpec() {
		return orderSpec;
	}

	public String getSign() {
		return sign;
	}
}
