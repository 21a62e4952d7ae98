/*
 * Provides an empty wrap-content item view for list positions that show nothing. The two factory
 * methods differ only in the type they pass, and createPlaceholderView ignores that type.
 */
package com.ralmerex.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.adapter2.BaseItemViewHolder;

public class PlaceholderViewHolder extends BaseItemViewHolder {


  /**
   * Private, so instances come only from create or createAlternate.
   */
  private PlaceholderViewHolder(ViewGroup parent, int type) {
    super(createPlaceholderView(parent, type));
  }

  public static PlaceholderViewHolder create(ViewGroup parent) {
    return new PlaceholderViewHolder(parent, 0);
  }

  public static PlaceholderViewHolder createAlternate(ViewGroup parent) {
    return new PlaceholderViewHolder(parent, 1);
  }

  /**
   * The bare view has nothing to bind and gets no click listener.
   */
  @Override protected void bindView(View root) {}

  // Empty wrap-content view used as the item's root.
  private static View createPlaceholderView(ViewGroup parent, int type) {
    View view = new View(parent.getContext());
    RecyclerView.LayoutParams lps = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(lps);
    return view;
  }
}
