/*
 * Pairs a list of Banner ads with a list of Shop entries; both are read-only here.
 */
package com.ralmerex.model;

import java.util.List;

public class ShopData {

	private List<Banner> adList;
	private List<Shop> shopList;

	public List<Banner> getAdList() {
		return adList;
	}

	public List<Shop> getShopList() {
		return shopList;
	}
}
