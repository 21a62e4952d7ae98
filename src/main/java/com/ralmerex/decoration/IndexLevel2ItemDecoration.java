/*
 * Spaces rows by holder type. Title rows get 20dp top and left with 10dp right, mini rows get 15dp
 * top, and banner rows get 15dp top and 20dp on both sides, each taken from ScreenMetrics.dpToPx.
 * Other holders keep the zero offsets RecyclerView passes in.
 */
package com.ralmerex.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.vh.DiscoverIndexLevel2BannerViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2MiniViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2TitleViewHolder;

public class IndexLevel2ItemDecoration extends BaseItemDecoration {
	
	//应用边距效果（item）
	@Override
	protected void computeItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
		// Because computeItemOffsets is overridden, applyItemOffsets is never called from this
		// class.
		BaseItemViewHolder vh = (BaseItemViewHolder) parent.getChildViewHolder(child);
		
		if(vh instanceof DiscoverIndexLevel2TitleViewHolder) {
			outRect.top = ScreenMetrics.dpToPx(parent.getContext(), 20.0F);
			outRect.left = ScreenMetrics.dpToPx(parent.getContext(), 20.0F);
			outRect.right = ScreenMetrics.dpToPx(parent.getContext(), 10.0F);
		}
		else if(vh instanceof DiscoverIndexLevel2MiniViewHolder) {
			GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) vh.getItemView().getLayoutParams();
			layoutParams.getSpanIndex();

			// Only the top is set, so left and right stay zero.
			outRect.top = ScreenMetrics.dpToPx(parent.getContext(), 15.0F);
		}
		else if(vh instanceof DiscoverIndexLevel2BannerViewHolder) {
			outRect.top = ScreenMetrics.dpToPx(parent.getContext(), 15.0F);
			outRect.left = ScreenMetrics.dpToPx(parent.getContext(), 20.0F);
			// Right copies the left value already computed, giving equal side gaps.
			outRect.right = outRect.left;
		}
	}
	
}
