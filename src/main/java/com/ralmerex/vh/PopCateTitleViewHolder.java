/*
 * Shows a category's name as a heading row. Unlike the child rows, it registers no click listener.
 */
package com.ralmerex.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.model.Category;
import com.example.online.R;

public class PopCateTitleViewHolder extends BaseItemViewHolder {


    @BindView(R.id.tvCateName)
    TextView mTvTitle;

    public PopCateTitleViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_cate_title);
        ButterKnife.bind(this, itemView);
    }

    /**
     * No listener is set here, so taps on the heading do nothing in this holder.
     */
    @Override
    protected void bindView(View root) {

    }

    public void bindCategory(Category category){
        // A null category skips the update and keeps the previous text.
        if(category!=null){
            mTvTitle.setText(category.getCategoryName());
        }
    }


}
