/*
 * Shows a second-level category as an icon with its name. The holder registers itself as the click
 * listener for the whole item.
 */
package com.ralmerex.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.Category;
import com.example.online.R;

public class DiscoverIndexLevel2MiniViewHolder extends BaseItemViewHolder {

  @BindView(R.id.ivCover)
  ImageView mFivCover;
  @BindView(R.id.tvName)
  TextView mTvName;

  public DiscoverIndexLevel2MiniViewHolder(ViewGroup parent) {
    super(parent, R.layout.page_discover_index_level2_vh_mini);
    ButterKnife.bind(this, itemView);
  }

  @Override protected void bindView(View root) {
    root.setOnClickListener(this);
  }

  public void bindCategory(Category category) {
    // A null category clears the name but does not load an image, so the recycled cover view keeps
    // whatever it last showed.
    if (category == null) {
      mTvName.setText("");
    } else {
      mTvName.setText(category.getCategoryName());
      // Unlike the banner holder, no load width is passed here.
      ImageLoader.load(mFivCover.getContext(), category.getCategoryIcon(), mFivCover);
    }
  }

}
