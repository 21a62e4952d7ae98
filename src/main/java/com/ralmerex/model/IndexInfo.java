/*
 * Holds dashboard counters for orders, reservation requests, stock-up orders, messages and
 * after-sale requests, plus a profit amount as a double.
 */
package com.ralmerex.model;

public class IndexInfo {
	
	//订单数量
	private int orderCount;
	//预约申请数量
	private int reservedCount;
	//备单数量
	private int sendCount;
	/**
	 * Message counter; like the other counts it defaults to 0 until set.
	 */
	private int messageCount;
	//售后数量
	private int refundCount;
	
	//盈利
	private double money;

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getReservedCount() {
		return reservedCount;
	}

	public void setReservedCount(int reservedCount) {
		this.reservedCount = reservedCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getRefundCount() {
		return refundCount;
	}

	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	/**
	 * money is a double, so sums of it can carry binary rounding error, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004; format it before display.
	 */
	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	
	
}
