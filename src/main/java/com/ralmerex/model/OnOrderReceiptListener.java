/*
 * Single-method callback that passes the implementer an int order id.
 */
package com.ralmerex.model;

public interface OnOrderReceiptListener {

	void orderReceipt(int orderId);

}
