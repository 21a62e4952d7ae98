/*
 * Read-only holder of a brand's numeric id and its name.
 */
package com.ralmerex.model;

public class Brand {

	private int brandId;
	private String brandName;

	public int getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}
}
