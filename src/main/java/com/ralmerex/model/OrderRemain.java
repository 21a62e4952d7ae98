/*
 * Read-only amounts. totalAmount is a String but remainAmount and hasAmount are doubles, so
 * combining them needs parsing; remainRemark is text.
 */
package com.ralmerex.model;

public class OrderRemain {

	private String totalAmount;
	private double remainAmount;
	private double hasAmount;
	private String remainRemark;

	public String getTotalAmount() {
		return totalAmount;
	}

	public double getRemainAmount() {
		return remainAmount;
	}

	public double getHasAmount() {
		return hasAmount;
	}

	public String getRemainRemark() {
		return remainRemark;
	}
}
