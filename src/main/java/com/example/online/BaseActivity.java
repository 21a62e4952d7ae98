package com.example.online;

import android.view.View;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.StatusPageView;

/**
 * Screen whose page is a LoadPageView: initContent() sets the title, createLoadingView() loads
 * and reports the state, and the content view from createErrorView() is built once the state is
 * SUCCESS.
 */
public abstract class BaseActivity extends BaseActivity2 {

    @Override
    protected StatusPageView createPageView() {
        return new LoadPageView(this, R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
            @Override
            protected LoadState loadState() {
                return createLoadingView();
            }

            @Override
            protected View createSuccessView() {
                return createErrorView();
            }

            @Override
            public View createEmptyView() {
                return BaseActivity.this.createEmptyView();
            }
        };
    }

    @Override
    protected void initViews() {
        initContent();
    }

    @Override
    protected void reloadData() {
        ((LoadPageView) pageView).load();
    }

    /** Sets the title bar. */
    protected abstract void initContent();

    /** Loads the screen's data and tells which page to show. */
    protected abstract LoadPageView.LoadState createLoadingView();
}
