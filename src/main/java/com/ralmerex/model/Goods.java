/*
 * Read-only goods record with four int ids (goodsId, productId, pcateId, userId), a name, a serial
 * and a default image. It also holds four prices and an amount as doubles, a nums count, an
 * activity id and type, an end-time description and a kjDetailUrl. With no setters or constructor,
 * every field keeps its Java default (0, 0.0 or null) unless it is filled reflectively.
 */
package com.ralmerex.model;

public class Goods {

	private int goodsId;
	private int productId;
	private int pcateId;
	private int userId;
	private String goodsName;
	private String goodsSn;
	private String imgDefault;
	private double salePrice;
	private double oldSalePrice;
	private double costPrice;
	private double floorPrice;
	private double amount;
	private int nums;
	private int activityId;
	private int activityType;
	private String endTimeDesc;
	private String kjDetailUrl;

	public int getGoodsId() {
		return goodsId;
	}

	public int getProductId() {
		return productId;
	}

	public int getPcateId() {
		return pcateId;
	}

	public int getUserId() {
		return userId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsSn() {
		return goodsSn;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public double getOldSalePrice() {
		return oldSalePrice;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public double getFloorPrice() {
		return floorPrice;
	}

	public double getAmount() {
		return amount;
	}

	public int getNums() {
		return nums;
	}

	public int getActivityId() {
		return activityId;
	}

	public int getActivityType() {
		return activityType;
	}

	public String getEndTimeDesc() {
		return endTimeDesc;
	}

	public String getKjDetailUrl() {
		return kjDetailUrl;
	}
}
