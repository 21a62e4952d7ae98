/*
 * Plain data holder for one earnings record: an amount, its time, a withdrawable flag with its
 * display colour, a total, and the goods and order it came from. It only stores and returns values
 * through getters and setters, with no checks or computation. Every field stays at its default (0,
 * 0.0 or null) until a setter runs.
 */
package com.ralmerex.model;

public class Commission {
	private int rewardId; // 收益id
	private double income; // 收益金额
	private String tradetime; // 收入时间
	/**
	 * Holds display text rather than a boolean, so callers compare strings. It is separate from
	 * settlementState, and setting one leaves the other unchanged.
	 */
	private String cState; // 是否可以提款：是 , 否
	private String cStateColor; // 是否可以提款的显示颜色
	private double ttlprice; // 合计金额
	private String goodsSn; // 商品货号
	private String goodsName; // 商品名称

	private String imgDefault; // 商品的图片
	private String orderSn; // 关联订单的order_sn

	/**
	 * This is a separate field from cStateColor. getCstateColor and getcStateColor differ only by
	 * letter case, and each reads and writes its own field, so pick the accessor that matches the
	 * data source.
	 */
	private String cstateColor; // 提现状态显示颜色

	private double settlementAmount; // 现金

	/**
	 * productSn, productName and createTime sit beside goodsSn, goodsName and tradetime. Nothing
	 * copies values between the two sets, so a record filled through one set returns null from the
	 * other.
	 */
	private String productSn;// 商品货号
	private String productName;// 商品名称
	private String createTime;// 收益时间

	private String settlementState;// 结算状态：已结算 , 未结算


	public int getRewardId() {
		return rewardId;
	}

	public void setRewardId(int rewardId) {
		this.rewardId = rewardId;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public String getTradetime() {
		return tradetime;
	}

	public void setTradetime(String tradetime) {
		this.tradetime = tradetime;
	}

	public String getcState() {
		return cState;
	}

	public void setcState(String cState) {
		this.cState = cState;
	}

	public String getcStateColor() {
		return cStateColor;
	}

	public void setcStateColor(String cStateColor) {
		this.cStateColor = cStateColor;
	}

	public double getTtlprice() {
		return ttlprice;
	}

	public void setTtlprice(double ttlprice) {
		this.ttlprice = ttlprice;
	}

	public String getGoodsSn() {
		return goodsSn;
	}

	public void setGoodsSn(String goodsSn) {
		this.goodsSn = goodsSn;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getCstateColor() {
		return cstateColor;
	}

	public void setCstateColor(String cstateColor) {
		this.cstateColor = cstateColor;
	}

	public double getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(double settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSettlementState() {
		return settlementState;
	}

	public void setSettlementState(String settlementState) {
		this.settlementState = settlementState;
	}
}
