package com.ralmerex.myview;

import android.content.Context;

/**
 * 加载页面: load() runs loadState() and shows the page for the state it reports. The content
 * view is built only after a load has succeeded, so it can use the data that load produced.
 */
public abstract class LoadPageView extends StatusPageView {

    public enum LoadState {
        ERROR, EMPTY, SUCCESS
    }

    public LoadPageView(Context context, int loadingLayout, int errorLayout, int emptyLayout) {
        super(context, loadingLayout, errorLayout, emptyLayout, false);
    }

    /** Tells which page load() shows; called on the caller's thread. */
    protected abstract LoadState loadState();

    public void load() {
        showLoading();
        LoadState state = loadState();
        if (state == LoadState.SUCCESS) {
            showContent();
        } else if (state == LoadState.EMPTY) {
            showEmpty();
        } else {
            showError();
        }
    }
}
