/*
 * Holds one product's data within an activity: ids for the activity-product link, the activity,
 * the product and the SKU, display text, several prices and quantity thresholds, the sales count,
 * the activity type and some int flags. Every member is a plain field with a getter and setter,
 * with no logic or validation, so values are kept exactly as set. Numeric fields that are never
 * set stay 0 or 0.0 and strings stay null, so a caller cannot tell a missing number from a real
 * zero.
 */
package com.ralmerex.model;

/*
 * 活动商品返回数据
 */
public class ActivityProduct {

	private int apId;// "活动商品id",
	private int activeId;// "活动id",
	private int productId;// "商品id",
	private int skuId;// "货品id",
	private String productName;// "商品标题",
	private String imgDefault;// "默认图片",
	private double minPrice;// "最小售价",
	/**
	 * The base, second and third count/price pairs are independent fields. This class enforces no
	 * ordering between the tiers and no link between a count and its price.
	 */
	private int baseNum;// "最低预订数量",
	private double basePrice;// 订金
	private int secondNum;// 满几件打几折
	/**
	 * Has no stated meaning of its own here. It is stored and returned unchanged, like the other
	 * tier prices.
	 */
	private double secondPrice;
	private int thirdNum;// 满几元
	private double thirdPrice;// 折后价
	private int salenum;// "已售数量",
	private double cprice;// "统一价格",
	private String shopName;// "所属店铺",
	/**
	 * Only the codes listed in the comment are described. The setter accepts any int without
	 * checking it against them.
	 */
	private int activityType;// "活动类型: 1-限时秒杀，2-团购， 3-优惠折扣（满折满减）4-拍卖",
	private String url;
	/**
	 * This class gives it no meaning. It holds whatever int was last set, defaulting to 0.
	 */
	private int productBelong;
	private double minDeposit;//保证金
	private int isplatSelf;//是否平台商户
	/**
	 * The accessors are getProducType and setProducType, matching this spelling. Renaming the
	 * field alone would leave them unchanged.
	 */
	private int producType;//商品定金支付方式  1-定金退还，2-定金抵扣
	/**
	 * Stored as an int rather than a boolean, and no range is enforced, so any value set is kept.
	 */
	private int isUnion;//是否自动参与联合拍卖
	
	public int getProducType() {
		return producType;
	}

	public void setProducType(int producType) {
		this.producType = producType;
	}

	public int getApId() {
		return apId;
	}

	public void setApId(int apId) {
		this.apId = apId;
	}

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public int getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(int baseNum) {
		this.baseNum = baseNum;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public int getSecondNum() {
		return secondNum;
	}

	public void setSecondNum(int secondNum) {
		this.secondNum = secondNum;
	}

	public double getSecondPrice() {
		return secondPrice;
	}

	public void setSecondPrice(double secondPrice) {
		this.secondPrice = secondPrice;
	}

	public int getThirdNum() {
		return thirdNum;
	}

	public void setThirdNum(int thirdNum) {
		this.thirdNum = thirdNum;
	}

	public double getThirdPrice() {
		return thirdPrice;
	}

	public void setThirdPrice(double thirdPrice) {
		this.thirdPrice = thirdPrice;
	}

	public int getSalenum() {
		return salenum;
	}

	public void setSalenum(int salenum) {
		this.salenum = salenum;
	}

	public double getCprice() {
		return cprice;
	}

	public void setCprice(double cprice) {
		this.cprice = cprice;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getProductBelong() {
		return productBelong;
	}

	public void setProductBelong(int productBelong) {
		this.productBelong = productBelong;
	}

	public double getMinDeposit() {
		return minDeposit;
	}

	public void setMinDeposit(double minDeposit) {
		this.minDeposit = minDeposit;
	}

	public int getIsplatSelf() {
		return isplatSelf;
	}

	public void setIsplatSelf(int isplatSelf) {
		this.isplatSelf = isplatSelf;
	}

	public int getIsUnion() {
		return isUnion;
	}

	public void setIsUnion(int isUnion) {
		this.isUnion = isUnion;
	}

}
