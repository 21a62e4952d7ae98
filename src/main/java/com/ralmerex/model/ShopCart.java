/*
 * Cart line: ids for the cart entry, product and sku, product text, a double cprice, the quantity
 * nums, stockNum and isSupportVerify, and a select flag. Only nums and select have setters, so
 * through these methods only quantity and selection can change once the object exists; nothing
 * here checks nums against stockNum or limits its range.
 */
package com.ralmerex.model;

public class ShopCart {

	private int cartId;
	private int productId;
	private int skuId;
	private String productName;
	private String productSn;
	private String imgDefault;
	private String specDesc;
	private double cprice;
	private int nums;
	private int stockNum;
	private int isSupportVerify;
	private boolean select;

	public int getCartId() {
		return cartId;
	}

	public int getProductId() {
		return productId;
	}

	public int getSkuId() {
		return skuId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSn() {
		return productSn;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public String getSpecDesc() {
		return specDesc;
	}

	public double getCprice() {
		return cprice;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getStockNum() {
		return stockNum;
	}

	public int getIsSupportVerify() {
		return isSupportVerify;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
