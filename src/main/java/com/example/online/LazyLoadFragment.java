/*
 * Loads a subclass's data only once both of two things are true: the fragment's view exists and
 * setUserVisibleHint has reported it visible. onCreateView and setUserVisibleHint each call
 * loadIfFirstVisible, and whichever of the two satisfies both conditions second calls loadData
 * once. The StatusPageView gets no load callback, so subclasses run their work in loadData and
 * then call showLoadedPage, showEmptyPage or showErrorPage. onDestroyView clears initialized and
 * loaded but leaves firstVisible false, so a recreated view is not loaded again automatically.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.StatusPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ViewUtils;

/**
 * 加载页面的Fragment
 */
public abstract class LazyLoadFragment extends Fragment {

    /** 加载布局 */
    public StatusPageView pageView;
    public Context        context;
    public int            position     = -1;
    /** 页面是否初始化 */
    protected boolean     initialized  = false;
    /** 页面是否已加载 */
    protected boolean     loaded       = false;
    /** 是否首次可见 */
    private boolean       firstVisible = true;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.logNoOp(">>>>onCreateView");
        // Reused across view recreation; it is detached from its old parent because a View cannot
        // be added while it still has one.
        if (pageView == null) {
            pageView = new StatusPageView(AppUtils.getContext(), R.layout.sf_view_custom_progress_dialog, R.layout.loadpage_error,
                    R.layout.loadpage_empty) {

                /** 获取成功的View */
                @Override
                protected View createSuccessView() {

                    return LazyLoadFragment.this.createSuccessView();
                }

                @Override
                public View createEmptyView() {

                    return LazyLoadFragment.this.createEmptyView();
                }
            };
        } else {
            ViewUtils.detachFromParent(pageView);
        }
        // 设置错误的点击按钮
        pageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap only calls loadData again; switching the page state is left to the
                // subclass's callbacks.
                loadData();
            }
        });
        // Must be set before loadIfFirstVisible, or the first-visible check cannot pass.
        initialized = true;
        loadIfFirstVisible();
        return pageView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView. loadIfFirstVisible then returns early, and
        // onCreateView repeats the check.
        super.setUserVisibleHint(isVisibleToUser);
        AppUtils.logNoOp("setUserVisibleHint>>>");
        loadIfFirstVisible();
    }

    private void loadIfFirstVisible() {
        AppUtils.logNoOp("isInit>>>" + initialized);
        if (!initialized)
            return;
        AppUtils.logNoOp("isFirstVisible>>>" + firstVisible);
        AppUtils.logNoOp("getUserVisibleHint>>>" + getUserVisibleHint());

        // Example: if setUserVisibleHint(true) comes first, initialized is false and nothing
        // happens; onCreateView then sets initialized and this check loads. If onCreateView comes
        // first with the hint false, nothing loads until setUserVisibleHint(true) arrives. In both
        // cases firstVisible turns false, so the load happens only once.
        if (firstVisible && getUserVisibleHint()) {
            loadData();
            firstVisible = false;
            loaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing initialized makes visibility changes before the next onCreateView return early
        // in loadIfFirstVisible.
        initialized = false;
        loaded = false;

    }

    /**
     * 开启线程状态的回调
     */
    protected abstract void loadData();

    /** 创建成功的View */
    protected abstract View createSuccessView();

    protected View createEmptyView() {

        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    /** Shows the error page; subclasses call it when a load failed, and a tap on the page loads again. */
    protected void showErrorPage() {

        // ensurePageView lets this run before onCreateView; onCreateView later reuses that view.
        ensurePageView();
        pageView.showError();
    }

    /** Subclasses call it when their reply has come, so it shows the content page. */
    protected void showLoadedPage() {

        ensurePageView();
        pageView.showContent();
    }

    /** 显示内容页面 */
    protected void showSuccessPage() {

        // Unlike showLoadedPage, this does nothing while no page view exists.
        if (pageView == null)
            return;
        pageView.showContent();
    }

    /** 显示空内容页面 */
    protected void showEmptyPage() {

        ensurePageView();
        pageView.showEmpty();
    }

    /**
     * 加载布局为空时创建
     */
    private void ensurePageView() {
        // Built with the loadpage_loading layout and no click listener; if onCreateView runs
        // later, it reuses this view and adds the listener.
        if (pageView == null) {
            pageView = new StatusPageView(AppUtils.getContext(), R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
                /** 获取成功的View */
                @Override
                protected View createSuccessView() {

                    return LazyLoadFragment.this.createSuccessView();
                }

                @Override
                public View createEmptyView() {

                    return LazyLoadFragment.this.createEmptyView();
                }
            };
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Every activity started from this fragment gets the slide-in animation, which needs an
        // attached activity.
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

}
