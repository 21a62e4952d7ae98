/*
 * Callback receiving a BaseViewHolder, a data item T and a position.
 */
package com.syrerix.listener;

import com.syrerix.BaseViewHolder;

public interface OnChildViewClickListener<T> {

    void onChildViewClick(BaseViewHolder viewHolder, T data, int position);
}
