/*
 * Callback receiving a holder, a data item T, a position and an int viewType.
 */
package com.syrerix.listener;

import com.syrerix.BaseViewHolder;

public interface OnTypedItemClickListener<T> {

    void onItemClick(BaseViewHolder viewHolder, T data, int position, int viewType);
}
