/*
 * A SwipeRefreshLayout that watches each gesture from DOWN. Once horizontal movement passes the
 * touch slop and exceeds vertical movement, it declines to intercept for the rest of that gesture.
 * The sideways drag then stays with the child, and every other event is left to
 * SwipeRefreshLayout's own interception.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves sideways drags to its children (a ViewPager or banner inside),
 * so only a downward drag starts the refresh.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Once true, it stays so until the next DOWN, so a drag judged sideways cannot turn into a
     * refresh.
     */
    private boolean sideways;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // With a slop of 16, dx 20 and dy 5 is judged sideways; dx 20 and dy 30 is left to
                // super.
                if (sideways || dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
                    sideways = true;
                    return false;
                }
                break;
        }
        // DOWN must reach super as well, so SwipeRefreshLayout records its own starting point.
        return super.onInterceptTouchEvent(ev);
    }
}
