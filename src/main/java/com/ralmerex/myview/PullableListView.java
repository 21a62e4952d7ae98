/*
 * A ListView with a footer row holding a status TextView. Each scroll or layout pass checks
 * whether the footer, as the last row, is visible. With more data available and no load running,
 * that check sets loading and calls OnLoadListener.onLoadMore. finishLoading() clears the flag.
 * updateFooter() derives the footer text from loading, hasMoreData and the setMore text.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;

/**
 * ListView with a footer: while setHasMoreData(true), scrolling to the last row calls the
 * OnLoadListener once, until finishLoading(). Without more data the footer shows the setMore text.
 */
public class PullableListView extends ListView {
    private final TextView footerText;
    private OnLoadListener listener;
    private boolean hasMoreData;
    private boolean loading;
    private String more = "";

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TextView sits inside a FrameLayout, so setLoadmoreVisible can make it GONE while the
        // footer row stays in the list.
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(0, padding, 0, padding);
        footer.addView(footerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // isSelectable false keeps the footer row from being clicked or selected.
        addFooterView(footer, null, false);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    public void setMore(String more) {
        this.more = more;
        updateFooter();
    }

    public void setLoadmoreVisible(boolean visible) {
        footerText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void finishLoading() {
        loading = false;
        updateFooter();
    }

    /** AbsListView calls this whenever the list scrolls or lays out its rows. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // getCount() includes the footer row. With 10 data rows, the count is 11, and loading
        // starts once position 10, the footer, is visible. The count > 1 check needs at least one
        // data row besides the footer.
        if (hasMoreData && !loading && getLastVisiblePosition() == getCount() - 1 && getCount() > 1) {
            loading = true;
            updateFooter();
            listener.onLoadMore(this);
        }
    }

    private void updateFooter() {
        // Loading beats hasMoreData; with neither set, the setMore text shows.
        footerText.setText(loading ? getContext().getString(R.string.loading)
                : hasMoreData ? getContext().getString(R.string.load_more) : more);
    }

    public interface OnLoadListener {
        void onLoadMore(PullableListView pullableListView);
    }
}
