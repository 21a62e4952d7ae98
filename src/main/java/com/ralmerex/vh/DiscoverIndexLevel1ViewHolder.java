/*
 * Shows one first-level category as a row whose name and highlight show whether it is the focused
 * entry. bindCategory sets the name and then picks one of two styles. The style methods are
 * public, so the highlight can also be switched without rebinding.
 */
package com.ralmerex.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.model.Category;
import com.example.online.R;

public class DiscoverIndexLevel1ViewHolder extends BaseItemViewHolder {

    @BindView(R.id.rlRoot)
    RelativeLayout mRlRoot;
    @BindView(R.id.tvName)
    TextView mTvName;


    public DiscoverIndexLevel1ViewHolder(ViewGroup parent) {
        super(parent, R.layout.page_discover_index_level1_vh);
        ButterKnife.bind(this,itemView);
    }

    @Override
    protected void bindView(View root) {
        root.setOnClickListener(this);
    }

    public void bindCategory(Category category, boolean focus) {
        // A null category shows an empty name instead of failing.
        mTvName.setText(category == null ? "" : category.getCategoryName());
        // Each bind sets both the selected state and the background, so a recycled row never keeps
        // an old highlight.
        if(focus){
            applySelectedStyle();
        }else{
            applyNormalStyle();
        }
    }

    public void applySelectedStyle(){
        mRlRoot.setSelected(true);
        mRlRoot.setBackgroundResource(R.drawable.itemselect_bg);
    }

    public void applyNormalStyle(){
        mRlRoot.setSelected(false);
        mRlRoot.setBackgroundColor(0xFFFAFAFA);
    }

}
