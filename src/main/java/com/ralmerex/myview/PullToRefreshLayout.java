/*
 * A pull-down-to-refresh container that holds a header TextView above one content view. While the
 * content cannot scroll further up, onInterceptTouchEvent takes a downward drag from it.
 * onTouchEvent then grows the header by half the finger's travel. Releasing at or past the
 * threshold holds the header open, sets refreshing and calls the OnRefreshListener. The caller
 * ends that state with showResult(), which shows the outcome and closes the header 500 ms later.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * Holds one content view (the layout's child). Pulling down while the content is at its top opens
 * a header; released past the threshold it calls the OnRefreshListener, and showResult() closes
 * the header again.
 */
public class PullToRefreshLayout extends LinearLayout {
    /**
     * Child 0 of the layout; its height is the pulled distance, and 0 means closed.
     */
    private final TextView headView;
    /**
     * 60 dp in pixels; with density 2 this is 120 px, which a 240 px finger travel reaches.
     */
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private float downY;
    private int pullHeight;
    /**
     * True from a release past the threshold until showResult(); while set, no drag is intercepted
     * and moves no longer resize the header.
     */
    private boolean refreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        // Added in the constructor, before the inflater adds the XML children, so the header is
        // child 0 and the content is child 1, which getChildAt(1) relies on.
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh: 0 tells success, anything else failure. The header closes shortly after. */
    public void showResult(int result) {
        refreshing = false;
        // After this, setPullHeight(0) leaves the text alone, because refreshing is false and the
        // height is 0, so the result stays visible while the header closes.
        headView.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setPullHeight(0);
            }
        }, 500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is noted here because it goes on to the child, and onTouchEvent may never see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Takes the gesture only for a downward move beyond the touch slop, with no refresh
        // running and the content already at its top.
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > touchSlop
                && !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    // Half the finger's travel, so the header follows with some resistance.
                    setPullHeight((int) Math.max(0, (ev.getY() - downY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With density 2, a 300 px drag gives a height of 150, which is at least 120, so
                // it refreshes; a 200 px drag gives 100 and the header closes.
                if (!refreshing && pullHeight >= threshold) {
                    refreshing = true;
                    setPullHeight(threshold);
                    listener.onRefresh(this);
                } else if (!refreshing) {
                    setPullHeight(0);
                }
                break;
        }
        // Always true, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private void setPullHeight(int height) {
        pullHeight = height;
        LayoutParams params = (LayoutParams) headView.getLayoutParams();
        params.height = height;
        headView.setLayoutParams(params);
        // The text is chosen from the new state: refreshing first, then past or short of the
        // threshold; a height of 0 keeps the old text.
        if (refreshing) {
            headView.setText(R.string.refreshing);
        } else if (height > 0) {
            headView.setText(height >= threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }
}
