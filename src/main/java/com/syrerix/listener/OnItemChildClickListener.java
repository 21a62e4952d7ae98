/*
 * Callback receiving a BaseViewHolder, a data item T and its position.
 */
package com.syrerix.listener;

import com.syrerix.BaseViewHolder;

public interface OnItemChildClickListener<T> {

    void onItemChildClick(BaseViewHolder viewHolder, T data, int position);
}
