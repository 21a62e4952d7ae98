/*
 * Shows a section heading from a category's name. A separate more label is hidden when no category
 * is given.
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

public class DiscoverIndexLevel2TitleViewHolder extends BaseItemViewHolder {

  @BindView(R.id.tvTitle)
  TextView mTvTitle;
  @BindView(R.id.tvMore)
  TextView mTvMore;

  public DiscoverIndexLevel2TitleViewHolder(ViewGroup parent) {
    super(parent, R.layout.page_discover_index_level2_vh_title);
    ButterKnife.bind(this, itemView);
  }

  @Override protected void bindView(View root) {
    root.setOnClickListener(this);
  }

  public void bindCategory(Category category) {
    if (category == null) {
      mTvTitle.setText("");
      // Only the null branch touches tvMore, so a recycled holder that is bound with a category
      // keeps the visibility it had before.
      mTvMore.setVisibility(View.GONE);
    } else {
      mTvTitle.setText(category.getCategoryName());
    }
  }

}
