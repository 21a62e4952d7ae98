package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Sets mAivCover from the ivCover view of source. a() clears it.
 */
public class DiscoverIndexLevel2BannerViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2BannerViewHolder target;

  @as
  public DiscoverIndexLevel2BannerViewHolder_ViewBinding(DiscoverIndexLevel2BannerViewHolder target, View source) {
    this.target = target;

    target.mAivCover = e_2.b(source, R.id.ivCover, "field 'mAivCover'", ImageView.class);
  }

  @i @Override public void a() {
    DiscoverIndexLevel2BannerViewHolder target = this.target;
    // A second a() call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAivCover = null;
  }
}
