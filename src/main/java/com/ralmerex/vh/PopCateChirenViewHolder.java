/*
 * Shows a child category's name in a row and registers the holder as the root's click listener.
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

public class PopCateChirenViewHolder extends BaseItemViewHolder {

    @BindView(R.id.tvCateName)
    TextView mTvTitle;

    public PopCateChirenViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_cate_name);
        ButterKnife.bind(this,itemView);
    }


    @Override
    protected void bindView(View root) {
        root.setOnClickListener(this);
    }

    public void bindCategory(Category category){
        // A null category returns early and leaves the recycled row's previous name on screen.
        if(category==null)
            return;
        mTvTitle.setText(category.getCategoryName());
    }
}
