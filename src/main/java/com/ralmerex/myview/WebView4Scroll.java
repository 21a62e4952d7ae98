package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView inside a VpSwipeRefreshLayout: the pull to refresh works only while the page is scrolled
 * to its top.
 */
public class WebView4Scroll extends WebView {
    private VpSwipeRefreshLayout swipeRefreshLayout;

    public WebView4Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshLayout(VpSwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        swipeRefreshLayout.setEnabled(t == 0);
    }
}
