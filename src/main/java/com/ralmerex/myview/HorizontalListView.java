/*
 * Lays out every adapter item side by side at full row height and shifts them by a scroll offset.
 * Drags and setSelection only change scrollX or selection and call requestLayout; onLayout then
 * rebuilds all children, clamps the offset and places them. Adapter data changes arrive through
 * the observer and also end in a relayout.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView laying its items out in one row, scrolled sideways by dragging. A tap on an item
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels of the row scrolled past the left edge; onLayout clamps it to the scrollable range.
     */
    private int scrollX;
    /**
     * Position to scroll to at the next layout; -1 means none, and onLayout resets it after use.
     */
    private int selection = -1;
    /**
     * Views handed back to the adapter as convertView, one per position; cleared when the adapter
     * changes.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private final GestureDetector detector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new one, so dragging left gives a positive
                // value and raises scrollX.
                scrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child index i is also the adapter position, since onLayout adds one
                        // child for every item in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        itemViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        requestLayout();
    }

    /** The row keeps no selected item. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts the row. */
    @Override
    public void setSelection(int position) {
        selection = position;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children see the event first, then the detector sees every event too, so a drag over a
        // clickable item still scrolls.
        return detector.onTouchEvent(ev) || handled;
    }

    /** Every item is laid out, left to right, then the row is shifted by the scroll offset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // lefts[i] is item i's x before scrolling and lefts[count] the total width; widths 100,
        // 150 and 80 give 0, 100, 250, 330.
        int[] lefts = new int[adapter.getCount() + 1];
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, i < itemViews.size() ? itemViews.get(i) : null, this);
            if (i < itemViews.size()) {
                itemViews.set(i, child);
            } else {
                itemViews.add(child);
            }
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            lefts[i + 1] = lefts[i] + child.getMeasuredWidth();
        }
        if (selection >= 0 && selection < adapter.getCount()) {
            // A pending selection puts that item's left edge at the view's left, before the clamp
            // below.
            scrollX = lefts[selection];
            selection = -1;
        }
        // Total width 330 in a 200 px view limits scrollX to 0..130, so 500 becomes 130; content
        // narrower than the view makes the bound negative and scrollX ends at 0.
        scrollX = Math.max(0, Math.min(scrollX, lefts[adapter.getCount()] - (right - left)));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(lefts[i] - scrollX, 0, lefts[i + 1] - scrollX, height);
        }
    }
}
