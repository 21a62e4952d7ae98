package com.example.online;

import android.view.View;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.StatusPageView;

/**
 * Screen whose page is a LoadPageView: initTitleBar() sets the title, loadState() loads
 * and reports the state, and the content view from createContentView() is built once the state is
 * SUCCESS.
 */
public abstract class BaseActivity extends BaseActivity2 {

    @Override
    protected StatusPageView createPageView() {
        return new LoadPageView(this, R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
            @Override
            protected LoadState loadState() {
                return BaseActivity.this.loadState();
            }

            @Override
            protected View createSuccessView() {
                return createContentView();
            }

            @Override
            public View createEmptyView() {
                return BaseActivity.this.createEmptyView();
            }
        };
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    @Override
    protected void reloadData() {
        ((LoadPageView) pageView).load();
    }

    /** Sets the title bar. */
    protected abstract void initTitleBar();

    /** Loads the screen's data and tells which page to show. */
    protected abstract LoadPageView.LoadState loadState();
}
