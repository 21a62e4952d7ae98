/*
 * A vertical LinearLayout whose last child is a footer TextView showing one of three load states.
 * startLoad() shows the loading text and calls OnLoadListener.onLoad(). The caller then calls
 * finishLoad() to return to waiting, or setHasMoreData(false) to show that no more data comes.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * Vertical LinearLayout ending in a load-more line. startLoad() shows the loading text and calls
 * the OnLoadListener; setLoadState(2) marks that nothing more comes.
 */
public class PullableLinearLayout extends LinearLayout {
    /** Load states: 0 waiting, 1 loading, 2 no more data. */
    private static final int[] STATE_TEXTS = { R.string.load_more, R.string.loading, R.string.no_more };

    private final TextView footerText;
    private OnLoadListener listener;

    public PullableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(0, padding, 0, padding);
        // Starts in state 2, no more data, until the caller says otherwise.
        setLoadState(2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, so the footer comes below every child from XML.
        addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        setLoadState(hasMoreData ? 0 : 2);
    }

    public void setLoadState(int state) {
        // Only 0, 1 and 2 index STATE_TEXTS.
        footerText.setText(STATE_TEXTS[state]);
    }

    public void startLoad() {
        // The text changes before the listener runs, so the listener sees the loading state in
        // place.
        setLoadState(1);
        listener.onLoad();
    }

    public void finishLoad() {
        setLoadState(0);
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
