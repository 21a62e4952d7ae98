/*
 * Forwards each vertical scroll change from onScrollChanged to the listener set through
 * setScrollYViewListener, after ScrollView's own handling. Only the new top offset t is passed on;
 * horizontal and old values are dropped, and with no listener set the change is ignored.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a ScrollYListener.
 */
public class ListeningScrollView extends ScrollView {
    private ScrollYListener listener;

    public ListeningScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollYViewListener(ScrollYListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(t);
        }
    }

    public interface ScrollYListener {
        void onScrollChanged(int scrollY);
    }
}
