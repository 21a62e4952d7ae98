package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

/**
 * Sets mAivCover from the ivCover view of source. unbind() clears it.
 */
public class DiscoverIndexLevel2BannerViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2BannerViewHolder target;

  @UiThread
  public DiscoverIndexLevel2BannerViewHolder_ViewBinding(DiscoverIndexLevel2BannerViewHolder target, View source) {
    this.target = target;

    target.mAivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'mAivCover'", ImageView.class);
  }

  @CallSuper @Override public void unbind() {
    DiscoverIndexLevel2BannerViewHolder target = this.target;
    // A second unbind() call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAivCover = null;
  }
}
