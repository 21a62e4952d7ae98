package com.syrerix.listener;

public interface OnLoadMoreListener {

    /**
     * isReload is false for the automatic call at the list's end and true for a retry click on the
     * error view.
     */
    void onLoadMore(boolean isReload);
}
