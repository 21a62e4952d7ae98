package com.ralmerex.myview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 状态页面: shows one of a loading, an error, an empty and a content page. The caller switches
 * between them. The content view is built at once, so the caller can fill it while the loading
 * page shows.
 */
public abstract class StatusPageView extends FrameLayout {

    private static final int LOADING = 0, ERROR = 1, EMPTY = 2, SUCCESS = 3;

    private final int[] layouts;
    private final View[] pages = new View[4];

    public StatusPageView(Context context, int loadingLayout, int errorLayout, int emptyLayout) {
        this(context, loadingLayout, errorLayout, emptyLayout, true);
    }

    StatusPageView(Context context, int loadingLayout, int errorLayout, int emptyLayout, boolean buildContent) {
        super(context);
        layouts = new int[] { loadingLayout, errorLayout, emptyLayout };
        if (buildContent) {
            page(SUCCESS);
        }
        show(LOADING);
    }

    /** 创建成功的View */
    protected abstract View createSuccessView();

    public View createEmptyView() {
        return View.inflate(getContext(), layouts[EMPTY], null);
    }

    /** Only the error page takes the click, so a tap there can start the load again. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        page(ERROR).setOnClickListener(l);
    }

    public void showLoading() {
        show(LOADING);
    }

    public void showContent() {
        show(SUCCESS);
    }

    public void showError() {
        show(ERROR);
    }

    public void showEmpty() {
        show(EMPTY);
    }

    /** Builds a page, hidden, the first time it is needed. A null empty view leaves that page blank. */
    private View page(int state) {
        if (pages[state] == null) {
            View view = state == SUCCESS ? createSuccessView() : state == EMPTY ? createEmptyView() : View.inflate(getContext(), layouts[state], null);
            pages[state] = view != null ? view : new View(getContext());
            pages[state].setVisibility(View.GONE);
            addView(pages[state], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return pages[state];
    }

    private void show(int state) {
        page(state);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
            }
        }
    }
}
