/*
 * A GridView that reserves a 40 dp strip in its bottom padding and draws a status line there after
 * the children. Each scroll or layout pass checks whether the last item is visible. With more data
 * available and no load running, that check sets loading and calls OnLoadListener.onLoad.
 * finishLoad() clears loading, so the next arrival at the bottom can load again.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

import com.example.online.R;

/**
 * GridView with a status line in its bottom padding: while setHasMoreData(true), scrolling to
 * the last item calls the OnLoadListener once, until finishLoad(). Without more data the line
 * shows the setMore text.
 */
public class PullableGridView extends GridView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private OnLoadListener listener;
    private boolean hasMoreData;
    private boolean loading;
    private String more = "";

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = (int) (40 * density);
        // Adds the strip's height to any padding from XML, so the last row ends above the text.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + lineHeight);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        invalidate();
    }

    public void setMore(String more) {
        this.more = more;
        invalidate();
    }

    public void finishLoad() {
        loading = false;
        invalidate();
    }

    /** AbsListView calls this whenever the grid scrolls or lays out its items. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // getCount() > 0 is needed because an empty grid reports its last visible position as -1,
        // and that equals getCount() - 1 = -1. The loading flag makes this fire once per load.
        if (hasMoreData && !loading && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            invalidate();
            listener.onLoad(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Loading takes precedence over hasMoreData; with neither set, the caller's setMore text
        // shows.
        String text = loading ? getContext().getString(R.string.loading)
                : hasMoreData ? getContext().getString(R.string.load_more) : more;
        // Centres the baseline within the strip; a height of 1000 px and a lineHeight of 80 px put
        // it at y 960.
        canvas.drawText(text, getWidth() / 2f, getHeight() - lineHeight / 2f, paint);
    }

    public interface OnLoadListener {
        void onLoad(PullableGridView pullableGridView);
    }
}
