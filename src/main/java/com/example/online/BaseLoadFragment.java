/*
 * Builds a LoadPageView from a progress layout, an error layout and an empty layout, and routes
 * its loadState, createSuccessView and createEmptyView callbacks to this fragment's loadData,
 * createSuccessView and createEmptyView. The page view outlives the fragment's view: onCreateView
 * reuses it after detaching it from its old parent, and a tap on it calls load() again.
 * showLoading can build the page view before onCreateView does, and starts a load. The page view
 * is built with the context from AppUtils, not the one stored in onAttach.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ViewUtils;

/**
 * 加载页面的Fragment
 */
public abstract class BaseLoadFragment extends Fragment {

    /** 加载布局 */
    public LoadPageView loadPageView;

    public Context       context;

    public int           position = -1;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the existing page view keeps its state across view recreation. A View can have
        // only one parent, and adding one that still has a parent throws IllegalStateException, so
        // the reused view is detached first.
        if (loadPageView == null) {
            loadPageView = new LoadPageView(AppUtils.getContext(), R.layout.sf_view_custom_progress_dialog, R.layout.loadpage_error,
                    R.layout.loadpage_empty) {

                /** 开启线程状态的回调 */
                @Override
                protected LoadState loadState() {
                    AppUtils.logNoOp(">>>>load");
                    return BaseLoadFragment.this.loadData();
                }

                /** 获取成功的View */
                @Override
                protected View createSuccessView() {

                    AppUtils.logNoOp(">>>>createSuccessView");
                    return BaseLoadFragment.this.createSuccessView();
                }

                @Override
                public View createEmptyView() {

                    return BaseLoadFragment.this.createEmptyView();
                }
            };
        } else {
            ViewUtils.detachFromParent(loadPageView);
        }

        // The listener is set on each pass, so a tap on the page always calls load() again.
        loadPageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadPageView.load();
            }
        });

        return loadPageView;

    }

    /**
     * 同步ui
     */
    public void showLoading() {

        // If a page view already exists, only a new load is started; its layouts and listener stay
        // as they were built.
        if (loadPageView != null) {
            loadPageView.load();
            return;
        }

        // This path uses loadpage_loading where onCreateView uses the progress-dialog layout.
        // Whichever of the two methods runs first decides the layout, because the other one then
        // reuses the view.
        loadPageView = new LoadPageView(AppUtils.getContext(), R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {

            /** 开启线程状态的回调 */
            @Override
            protected LoadState loadState() {
                AppUtils.logNoOp(">>>>load");
                return BaseLoadFragment.this.loadData();
            }

            /** 获取成功的View */
            @Override
            protected View createSuccessView() {

                AppUtils.logNoOp(">>>>createSuccessView");
                return BaseLoadFragment.this.createSuccessView();
            }

            @Override
            public View createEmptyView() {

                return BaseLoadFragment.this.createEmptyView();
            }
        };

        loadPageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadPageView.load();
            }
        });

        loadPageView.load();
    }

    /**
     * 开启线程状态的回调
     */
    protected abstract LoadPageView.LoadState loadData();

    /** 创建成功的View */
    protected abstract View createSuccessView();

    /**
     * Default empty page; subclasses override it to show their own empty state.
     */
    protected View createEmptyView() {

        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    /** 重新加载页面 */
    protected void reload() {

        // Switches the page view to its content state; loadData is not run again.
        loadPageView.showContent();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Applies the slide-in animation to every activity started from this fragment;
        // getActivity() is non-null only while the fragment is attached.
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

}
