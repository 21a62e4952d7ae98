/*
 * Callback given the clicked view and the holder's data position.
 */
package com.ralmerex.adapter2;

import android.view.View;

// 列表子项点击函数
public interface OnItemClickListener {

    void onItemClick(View view, int position);

}
