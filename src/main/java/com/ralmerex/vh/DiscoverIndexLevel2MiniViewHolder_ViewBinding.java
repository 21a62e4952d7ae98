package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Binds ivCover and tvName into the mini holder's fields. a() clears both.
 */
public class DiscoverIndexLevel2MiniViewHolder_ViewBinding implements Unbinder {
  private DiscoverIndexLevel2MiniViewHolder target;

  @as
  public DiscoverIndexLevel2MiniViewHolder_ViewBinding(DiscoverIndexLevel2MiniViewHolder target, View source) {
    this.target = target;

    target.mFivCover = e_2.b(source, R.id.ivCover, "field 'mFivCover'", ImageView.class);
    target.mTvName = e_2.b(source, R.id.tvName, "field 'mTvName'", TextView.class);
  }

  @i @Override public void a() {
    DiscoverIndexLevel2MiniViewHolder target = this.target;
    // Guards against a double release: target is null after the first a().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFivCover = null;
    target.mTvName = null;
  }
}
