/*
 * Single-method callback that passes the implementer an int order id.
 */
package com.ralmerex.model;

public interface OnOrderCancelListener {

	void orderCancel(int orderId);

}
