/*
 * A GridLayoutManager whose smooth scroll uses a LinearSmoothScroller that aligns the target
 * item's top with the top of the RecyclerView.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager whose smooth scroll stops with the target item at the top of the list.
 */
public class TopSnappedLayoutManager extends GridLayoutManager {

    public TopSnappedLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // The default preference aligns to the end when scrolling down. This override
                // makes the item stop at the top in both directions.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        // The scroller ends early if the list cannot scroll far enough, as at the end of the data.
        startSmoothScroll(scroller);
    }
}
