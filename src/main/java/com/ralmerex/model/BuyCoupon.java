/*
 * Holds a coupon's name, a text describing its full-amount reduction, and its amount as a double,
 * with plain accessors and no logic.
 */
package com.ralmerex.model;

public class BuyCoupon {

	private String fullamountDesc;// "满减描述",
	private String buycpnName;// "红包名称",
	/**
	 * Starts at 0.0 until it is set, which reads the same as a coupon worth zero.
	 */
	private double price;// 金额

	public String getBuycpnName() {
		return buycpnName;
	}

	public void setBuycpnName(String buycpnName) {
		this.buycpnName = buycpnName;
	}

	public String getFullamountDesc() {
		return fullamountDesc;
	}

	public void setFullamountDesc(String fullamountDesc) {
		this.fullamountDesc = fullamountDesc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
