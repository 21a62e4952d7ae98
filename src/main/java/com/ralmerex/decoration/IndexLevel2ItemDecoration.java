package com.ralmerex.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.util.DensityUtils;
import com.ralmerex.vh.DiscoverIndexLevel2BannerViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2MiniViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2TitleViewHolder;

/**
 * Offsets depend only on the holder class, and holders of any other class get none.
 */
public class IndexLevel2ItemDecoration extends BaseItemDecoration {
	
	//应用边距效果（item）
	@Override
	protected void computeItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.t state) {
		// Every child must have a BaseItemViewHolder, or this cast throws.
		BaseItemViewHolder vh = (BaseItemViewHolder) parent.b(child);
		
		if(vh instanceof DiscoverIndexLevel2TitleViewHolder) {
			outRect.top = DensityUtils.dp2px(20.0F);
			outRect.left = DensityUtils.dp2px(20.0F);
			outRect.right = DensityUtils.dp2px(10.0F);
		}
		else if(vh instanceof DiscoverIndexLevel2MiniViewHolder) {
			GridLayoutManager.LayoutParams lp2 = (GridLayoutManager.LayoutParams) vh.getItemView().getLayoutParams();
			lp2.a();

			// Only top spacing is added; horizontal placement is left to the grid.
			outRect.top = DensityUtils.dp2px(15.0F);
		}
		else if(vh instanceof DiscoverIndexLevel2BannerViewHolder) {
			outRect.top = DensityUtils.dp2px(15.0F);
			outRect.left = DensityUtils.dp2px(20.0F);
			// Right copies left, so banners get 20dp on both sides.
			outRect.right = outRect.left;
		}
	}
	
}
