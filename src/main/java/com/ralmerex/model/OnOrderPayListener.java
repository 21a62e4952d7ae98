package com.ralmerex.model;

public interface OnOrderPayListener {

	/**
	 * The method is spelled ordePay, and implementations must use that exact name. currentPay
	 * arrives as a double.
	 */
	void ordePay(int orderId, double currentPay);

}
