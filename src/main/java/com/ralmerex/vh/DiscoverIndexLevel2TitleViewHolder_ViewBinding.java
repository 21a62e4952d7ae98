package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

/**
 * Binds tvTitle and tvMore into the title holder. unbind() nulls them and the target.
 */
public class DiscoverIndexLevel2TitleViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2TitleViewHolder target;

  @UiThread
  public DiscoverIndexLevel2TitleViewHolder_ViewBinding(DiscoverIndexLevel2TitleViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvMore = Utils.findRequiredViewAsType(source, R.id.tvMore, "field 'mTvMore'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    DiscoverIndexLevel2TitleViewHolder target = this.target;
    // unbind() may run only once. Later calls throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvMore = null;
  }
}
