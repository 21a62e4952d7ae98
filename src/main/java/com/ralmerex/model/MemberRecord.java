/*
 * Read-only userName, a regtime string, and totalOrderAmount held as a double.
 */
package com.ralmerex.model;

public class MemberRecord {

	private String userName;
	private String regtime;
	private double totalOrderAmount;

	public String getUserName() {
		return userName;
	}

	public String getRegtime() {
		return regtime;
	}

	public double getTotalOrderAmount() {
		return totalOrderAmount;
	}
}
