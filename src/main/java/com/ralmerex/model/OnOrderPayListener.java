package com.ralmerex.model;

public interface OnOrderPayListener {

	/** currentPay arrives as a double. */
	void orderPay(int orderId, double currentPay);

}
