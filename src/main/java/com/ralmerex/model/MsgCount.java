/*
 * Holds four message counts as plain int fields behind getters and setters.
 */
package com.ralmerex.model;

public class MsgCount {

	private int notifyCount;
	private int orderCount;
	private int goodsCount;
	/**
	 * totalCount is set on its own and never derived from the other three, so changing one count
	 * leaves it as it was.
	 */
	private int totalCount;

	public int getNotifyCount() {
		return notifyCount;
	}

	public void setNotifyCount(int notifyCount) {
		this.notifyCount = notifyCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
