package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Binds tvTitle and tvMore into the title holder. a() nulls them and the target.
 */
public class DiscoverIndexLevel2TitleViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2TitleViewHolder target;

  @as
  public DiscoverIndexLevel2TitleViewHolder_ViewBinding(DiscoverIndexLevel2TitleViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = e_2.b(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvMore = e_2.b(source, R.id.tvMore, "field 'mTvMore'", TextView.class);
  }

  @i @Override public void a() {
    DiscoverIndexLevel2TitleViewHolder target = this.target;
    // a() may run only once. Later calls throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvMore = null;
  }
}
