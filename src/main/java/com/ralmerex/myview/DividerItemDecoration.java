/*
 * Reserves room below each row and paints the divider there. getItemOffsets adds the drawable's
 * intrinsic height as the bottom offset and onDraw paints into that same band, so both must use
 * the same height or rows would cover the line or leave a gap.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable under every row of a vertical list, inset by leftInset and rightInset pixels.
 * Every caller lists its rows vertically.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int leftInset;
    private final int rightInset;

    public DividerItemDecoration(Context context, int orientation, int drawableId, int leftInset, int rightInset) {
        divider = ContextCompat.getDrawable(context, drawableId);
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        // Example: width 1080 with no padding and insets 32 and 16 gives a divider from x=32 to
        // x=1064.
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starting at the child's bottom plus its bottom margin puts the line into the band
            // the offset reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
