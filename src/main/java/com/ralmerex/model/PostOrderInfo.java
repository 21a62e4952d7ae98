/*
 * Read-only bundle of a shipping Address, a list of Shop entries under productList, totalNums as a
 * String, and totalPrice and payAmount as doubles.
 */
package com.ralmerex.model;

import java.util.List;

public class PostOrderInfo {

	private Address shippingAddress;
	private List<Shop> productList;
	private String totalNums;
	private double totalPrice;
	private double payAmount;

	public Address getShippingAddress() {
		return shippingAddress;
	}

	public List<Shop> getProductList() {
		return productList;
	}

	public String getTotalNums() {
		return totalNums;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public double getPayAmount() {
		return payAmount;
	}
}
