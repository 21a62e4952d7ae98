/*
 * Carries an order type and five order counts (wait pay, wait receive, wait send, cancel and end),
 * each a plain int behind a getter and setter with no validation.
 */
package com.ralmerex.model;

public class WaitNum {
	/**
	 * Int fields left unset read as 0, so a new instance reports zero for every count until
	 * filled.
	 */
	private int orderType;
	private int waitPayNum;
	private int waitReceiveNum;
	private int waitSendNum;
	private int cancelNum;
	private int endNum;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getWaitPayNum() {
		return waitPayNum;
	}

	public void setWaitPayNum(int waitPayNum) {
		this.waitPayNum = waitPayNum;
	}

	public int getWaitReceiveNum() {
		return waitReceiveNum;
	}

	public void setWaitReceiveNum(int waitReceiveNum) {
		this.waitReceiveNum = waitReceiveNum;
	}

	public int getWaitSendNum() {
		return waitSendNum;
	}

	public void setWaitSendNum(int waitSendNum) {
		this.waitSendNum = waitSendNum;
	}

	public int getEndNum() {
		return endNum;
	}

	public void setEndNum(int endNum) {
		this.endNum = endNum;
	}

	public int getCancelNum() {
		return cancelNum;
	}

	public void setCancelNum(int cancelNum) {
		this.cancelNum = cancelNum;
	}

}
