/*
 * Read-only holder of a shop's shopName, logo, mobile and address, all plain strings.
 */
package com.ralmerex.model;

public class VshopModel {

	private String shopName;
	private String logo;
	private String mobile;
	private String address;

	public String getShopName() {
		return shopName;
	}

	public String getLogo() {
		return logo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}
}
