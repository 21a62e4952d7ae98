package com.ralmerex.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.Category;
import com.example.online.R;

/**
 * Shows the category's ads file as a cover image. The load width in pixels is fixed for each
 * holder when it is constructed.
 */
public class DiscoverIndexLevel2BannerViewHolder extends BaseItemViewHolder {

  private int bannerWidth;

  @BindView(R.id.ivCover)
  ImageView mAivCover;

  public DiscoverIndexLevel2BannerViewHolder(ViewGroup parent, int bannerWidth) {
    super(parent, R.layout.page_discover_index_level2_vh_banner);
    ButterKnife.bind(this, itemView);

    this.bannerWidth = bannerWidth;
  }

  @Override
  protected void bindView(View root) {
    root.setOnClickListener(this);
  }

  public void bindCategory(Category category) {
    // A null category loads nothing, so the cover is not touched on this bind.
    if (category == null) {
      AppUtils.logNoOp(">>>nulll");
    } else {
      AppUtils.logNoOp(">>>banner" + category.getAdsFile());
      ImageLoader.load(category.getAdsFile(), bannerWidth, mAivCover);
    }
  }

}
