/*
 * Read-only order record. It holds the order id and serial, the state as both text and code, a
 * creation time, and the isPay, isReceipt and isReturn ints. It also holds two amounts, a total
 * count kept as a string, a remark, the shipping name, mobile and address, and the list of
 * ItemGoods lines.
 */
package com.ralmerex.model;

import java.util.List;

public class GoodsOrder {

	private int orderId;
	private String orderSn;
	/** The state as the buyer's screens show it: the text that goes with the numeric orderState. */
	private String orderStateDesc;
	/** The numeric state (2 待收货) that AfterSalesActivity takes as cstate. */
	private int orderState;
	private String createTime;
	private int isPay;
	private int isReceipt;
	private int isReturn;
	private double orderAmount;
	private double totalAmount;
	private String totalNum;
	private String orderRemark;
	private String shipName;
	private String shipMobile;
	private String shipAddress;
	private List<ItemGoods> itemList;

	public int getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public String getOrderStateDesc() {
		return orderStateDesc;
	}

	/**
	 * The getter's name differs from the field's: getOrderStateCode returns the int orderState,
	 * while getOrderStateDesc returns the text.
	 */
	public int getOrderStateCode() {
		return orderState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getIsPay() {
		return isPay;
	}

	public int getIsReceipt() {
		return isReceipt;
	}

	public int getIsReturn() {
		return isReturn;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public String getShipName() {
		return shipName;
	}

	public String getShipMobile() {
		return shipMobile;
	}

	public String getShipAddress() {
		return shipAddress;
	}

	public List<ItemGoods> getItemList() {
		return itemList;
	}
}
