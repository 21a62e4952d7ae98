package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

/**
 * Binds ivCover and tvName into the mini holder's fields. unbind() clears both.
 */
public class DiscoverIndexLevel2MiniViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2MiniViewHolder target;

  @UiThread
  public DiscoverIndexLevel2MiniViewHolder_ViewBinding(DiscoverIndexLevel2MiniViewHolder target, View source) {
    this.target = target;

    target.mFivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'mFivCover'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    DiscoverIndexLevel2MiniViewHolder target = this.target;
    // Guards against a double release: target is null after the first unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFivCover = null;
    target.mTvName = null;
  }
}
