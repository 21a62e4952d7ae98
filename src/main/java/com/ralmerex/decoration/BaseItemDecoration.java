/*
 * RecyclerView decoration base that passes drawing under and over items, and offset calculation,
 * to overridable hooks, all empty here. Offsets flow through computeItemOffsets, which casts the
 * child's holder to BaseItemViewHolder and calls applyItemOffsets.
 */
package com.ralmerex.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.adapter2.BaseItemViewHolder;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {
	
	// draw
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// onDraw runs before the items are drawn, so anything drawn here lies beneath them.
		drawBeforeItems(c, parent, state);
	}
	
	// draw over
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		drawAfterItems(c, parent, state);
	}
	
	// 应用边距效果
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		computeItemOffsets(outRect, view, parent, state);
	}

	// 应用边距效果（item）
	protected void computeItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
		// Every holder in the list must extend BaseItemViewHolder, or the cast throws
		// ClassCastException; subclasses that override this method skip applyItemOffsets.
		applyItemOffsets(outRect, (BaseItemViewHolder) parent.getChildViewHolder(child), parent, state);
	}

	// 应用边距效果（item）
	protected void applyItemOffsets(Rect outRect, BaseItemViewHolder vh, RecyclerView parent, RecyclerView.State state) {
		
	}

	protected void drawBeforeItems(Canvas c, RecyclerView parent, RecyclerView.State state) {
		
	}
	
	protected void drawAfterItems(Canvas c, RecyclerView parent, RecyclerView.State state) {
		
	}
	
}
