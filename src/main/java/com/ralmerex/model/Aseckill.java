/*
 * Wrapper holding a single ProductList, exposed through a getter only.
 */
package com.ralmerex.model;

public class Aseckill {

	private ProductList productList;

	public ProductList getProductList() {
		return productList;
	}
}
