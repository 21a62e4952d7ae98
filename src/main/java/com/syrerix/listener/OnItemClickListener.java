/*
 * Single-method callback taking a BaseViewHolder, a data item of type T and a position.
 */
package com.syrerix.listener;

import com.syrerix.BaseViewHolder;

public interface OnItemClickListener<T> {

    void onItemClick(BaseViewHolder viewHolder, T data, int position);
}
