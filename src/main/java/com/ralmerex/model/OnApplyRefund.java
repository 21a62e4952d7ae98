/*
 * Single-method callback that hands one ItemGoods to the implementer.
 */
package com.ralmerex.model;

public interface OnApplyRefund {
	void applyRefund(ItemGoods itemGoods);
}
