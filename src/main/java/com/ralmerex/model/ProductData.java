/*
 * PageData typed to Product, adding an int total that nothing here sets.
 */
package com.ralmerex.model;

public class ProductData extends PageData<Product> {

	private int total;

	public int getTotal() {
		return total;
	}
}
