package com.ralmerex.model;

/**
 * Callback for list item taps. It passes an int position named lastPosition.
 */
public interface ItemClickListener {

	/**
	 * item点击回调
	 * @param lastPosition
	 */
	public void onItemClick(int lastPosition);
}
