/*
 * Lays out a RecyclerView as header views, then data rows, then one loading row when load-more is
 * on and data is present. With no data it counts one row if an empty view is set, else one per
 * header, and types them as empty, footer or blank. The loading row is a single RelativeLayout
 * whose one child is swapped among the loading, error and no-more views. A scroll listener calls
 * OnLoadMoreListener when the last row becomes visible, gated by the replacing, loadMoreReady and
 * loadMoreTriggered flags. Subclasses supply data view types and create and bind data holders.
 */
package com.syrerix.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syrerix.BaseViewHolder;
import com.ralmerex.util.AppUtils;
import com.syrerix.ViewUtils;
import com.syrerix.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclass data types must stay below 200000 and avoid 100002 to 100005, because
     * isDataViewType and createHolder treat those values as layout rows.
     */
    static final int TYPE_ITEM = 100001;
    private static final int TYPE_LOADING = 100002;
    private static final int TYPE_EMPTY = 100003;
    private static final int HEADER_TYPE_OFFSET = 200000;
    private static final int TYPE_BLANK = 100004;
    private static final int TYPE_FOOTER = 100005;

    protected Context context;
    private List<T> data;

    /**
     * Keys are HEADER_TYPE_OFFSET plus the header's index, so the first two headers get 200000 and
     * 200001. The keys stay sorted, which lets getItemViewType use keyAt(i) for the i-th header.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private boolean replacing;
    private boolean loadMoreEnabled;
    /**
     * Starts true so the first scroll can request data. onScrolled clears it once the end is out
     * of view, and after that only an idle scroll state checks the end. replaceAll and clearAll
     * set it back to true.
     */
    private boolean loadMoreReady = true;
    /**
     * Set when onLoadMore(false) fires, so reaching the end again before the next page arrives
     * sends no second request.
     */
    private boolean loadMoreTriggered;
    /**
     * Every loading-row holder shares this one container, created by whichever of createHolder or
     * addToLoadingContainer runs first.
     */
    private RelativeLayout loadingContainer;

    private View loadingView;
    private View errorView;
    private View noMoreView;
    private View emptyView;
    private View footerView;
    private boolean footerShown;
    private OnLoadMoreListener loadMoreListener;

    protected boolean isDataViewType(int viewType) {
        return viewType != TYPE_EMPTY
                && viewType != TYPE_LOADING
                && viewType != TYPE_BLANK
                && viewType != TYPE_FOOTER
                && viewType < HEADER_TYPE_OFFSET;
    }

    public BaseHeaderFooterAdapter(Context context, List<T> data, boolean loadMoreEnabled) {
        this.context = context;
        // A null list becomes a new empty one; otherwise the caller's own list is kept and changed
        // in place by the mutators below.
        this.data = data == null ? new ArrayList<T>() : data;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Header types get a holder around the stored header view. Types not listed here return null,
     * so subclasses handle data types and fall back here for the rest.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return BaseViewHolder.createFromView(headerViews.get(viewType));
        }

        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOADING:
                if (loadingContainer == null) {
                    loadingContainer = new RelativeLayout(context);
                }
                holder = BaseViewHolder.createFromView(loadingContainer);
                break;

            case TYPE_EMPTY:
                holder = BaseViewHolder.createFromView(emptyView);
                break;

            case TYPE_BLANK:
                holder = BaseViewHolder.createFromView(new View(context));
                break;

            case TYPE_FOOTER:
                holder = BaseViewHolder.createFromView(footerView);
                break;

            default:
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 10 items and load-more on, this returns 13.
        if (data.isEmpty() && emptyView != null) {
            return 1;
        }

        return data.size() + getLoadMoreCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With no data, the empty view wins unless the footer is shown; then the footer view if
        // set, else a blank view.
        if (data.isEmpty()) {
            if (emptyView != null && !footerShown) {
                return TYPE_EMPTY;
            } else if (footerShown && footerView != null) {
                return TYPE_FOOTER;
            } else {
                return TYPE_BLANK;
            }
        } else {
            // The loading row is tested before headers, and data rows index the list after
            // subtracting the headers. With 2 headers and 10 items, position 12 is loading, 0 and
            // 1 are headers, and 5 reads item 3.
            if (isFooterPosition(position)) {
                return TYPE_LOADING;
            } else if (isHeaderPosition(position)) {
                return headerViews.keyAt(position);
            }
            position -= getHeaderCount();
            return getDataViewType(position, data.get(position));
        }
    }


    /**
     * Takes a data index, not an adapter position; headers are not subtracted here.
     */
    public T getItem(int position) {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(position);
    }

    private boolean isFooterPosition(int position) {
        return loadMoreEnabled && position >= getItemCount() - 1;
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    protected int getHeaderCount() {
        return headerViews.size();
    }

    public void addHeader(View headerView) {
        // Nothing is notified here, so a header added while the list is on screen shows up at the
        // next full refresh.
        headerViews.put(HEADER_TYPE_OFFSET + getHeaderCount(), headerView);
    }

    // Headers and the loading row span all columns of a staggered grid
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isFooterPosition(position) || isHeaderPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    // Headers and the loading row take a whole row of a grid
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is set only if a GridLayoutManager is already in place when the adapter
        // attaches; one set later keeps every row at one span.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFooterPosition(position) || isHeaderPosition(position)
                            ? gridLayoutManager.getSpanCount()
                            : 1;
                }
            });
        }

        // This is the only place load more is wired, so loadMoreEnabled and the listener must be
        // set before attaching. The scroll listener keeps the layout manager captured now.
        setupLoadMore(recyclerView, layoutManager);
    }

    private void setupLoadMore(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        if (loadMoreEnabled && loadMoreListener != null) {
            // setOnScrollListener holds a single listener, so this replaces any listener set the
            // same way before.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    // Once loadMoreReady is false, the end is checked only when scrolling stops,
                    // not on every scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadMoreReady) {
                        int lastPos = findLastVisiblePosition(layoutManager);
                        if (lastPos + 1 == getItemCount()) {
                            triggerLoadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (loadMoreReady) {
                        // With 5 items plus the loading row the count is 6; when position 5 is the
                        // last visible one, 5 + 1 equals 6 and a request fires.
                        int lastPos = findLastVisiblePosition(layoutManager);
                        if (lastPos + 1 == getItemCount()) {
                            if (data.isEmpty() && emptyView != null) {
                                // empty view, no load more
                                return;
                            }
                            triggerLoadMore();
                        } else {
                            loadMoreReady = false;
                        }
                    }
                }

            });
        }
    }


    private void triggerLoadMore() {
        // replacing is set by clearAll and cleared by addAll or replaceAll.
        if (replacing) {
            // 如果因调用了replaceAll而触发重新设置数据，那么不触发loadmore
            return;
        }
        // This fires only while the loading view is the container's child, so an error view, a
        // no-more view or an emptied container blocks it. loadMoreTriggered then stays set until
        // addAll, replaceAll or clearAll, giving one request per page.
        if (loadingContainer.getChildAt(0) == loadingView && !loadMoreTriggered) {
            if (loadMoreListener != null) {
                loadMoreTriggered = true;
                // init, auto triggered
                loadMoreListener.onLoadMore(false);
            }
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager and takes the first branch. A staggered grid
     * gives one last position per span, which ViewUtils.findMaxValue reduces to one value. Any
     * other manager, or none, yields NO_POSITION (-1), which matches the end only when the count
     * is 0.
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisibleItemPos = RecyclerView.NO_POSITION;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            lastVisibleItemPos = ViewUtils.findMaxValue(lastPositions);
        }
        return lastVisibleItemPos;
    }

    public void clearLoadingContainer() {
        loadingContainer.removeAllViews();
    }

    /**
     * A null view is ignored and the current child stays. Otherwise the container is emptied
     * first, so it holds just this view, full width and as tall as its content.
     */
    private void addToLoadingContainer(View view) {
        if (view == null) {
            return;
        }
        if (loadingContainer == null) {
            loadingContainer = new RelativeLayout(context);
        }
        clearLoadingContainer();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingContainer.addView(view, lp);
    }


    public int getDataCount() {
        return data.size();
    }

    protected abstract int getDataViewType(int position, T data);

    protected List<T> getDataList() {
        return data;
    }

    public void addAll(List<T> datas) {
        replacing = false;
        loadMoreTriggered = false;
        int oldCount = data.size();
        data.addAll(datas);
        int headerSize = getHeaderCount();
        // oldCount + headerSize is the adapter position of the first appended item; for example, 2
        // headers and 10 old items give 12. Rows that replace the empty view are a whole new set.
        if (oldCount == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldCount + headerSize, datas.size());
        }
    }

    public void prependAll(List<T> datas) {
        // Prepending shifts every position, so the whole list refreshes; the load-more flags stay
        // as they were.
        data.addAll(0, datas);
        notifyDataSetChanged();
    }

    /**
     * Puts the loading view back, resets loadMoreReady and loadMoreTriggered, and leaves replacing
     * false. A null list changes only those flags, with no data change and no notify.
     */
    public void replaceAll(List<T> data) {
        if (loadingView != null) {
            addToLoadingContainer(loadingView);
        }
        replacing = true;
        loadMoreReady = true;
        if (replacing) {
            replacing = false;
        }
        loadMoreTriggered = false;
        if (data != null) {
            int oldSize = this.data.size();
            this.data.clear();
            this.data.addAll(data);
            // Going to or from no data swaps the empty, footer and loading rows, so all rows change.
            if (oldSize == 0 || data.isEmpty()) {
                notifyDataSetChanged();
            } else {
                // With 2 headers, 10 old items and 4 new ones, rows 2 to 11 are removed and rows 2
                // to 5 inserted; the headers and the loading row stay.
                notifyItemRangeRemoved(getHeaderCount(), oldSize);
                notifyItemRangeInserted(getHeaderCount(), data.size());
            }
        }
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        addToLoadingContainer(this.loadingView);
    }

    public void setLoadingView(int resId) {
        setLoadingView(AppUtils.inflateViewIn(context, resId));
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setErrorView(int resId) {
        setErrorView(AppUtils.inflateViewIn(context, resId));
    }

    public void setNoMoreView(View noMoreView) {
        this.noMoreView = noMoreView;
    }

    public void setNoMoreView(int resId) {
        setNoMoreView(AppUtils.inflateViewIn(context, resId));
    }

    /**
     * These setters refresh the whole list because they change which row the no-data state shows.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void showFooter() {
        this.footerShown = true;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        this.footerView = view;
        this.footerShown = true;
        notifyDataSetChanged();
    }


    public int getLoadMoreCount() {
        return loadMoreEnabled && !data.isEmpty() ? 1 : 0;
    }


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void clearAll() {
        if (loadingView != null) {
            addToLoadingContainer(loadingView);
        }
        loadMoreTriggered = false;
        // This leaves replacing set, so no load more fires until addAll or replaceAll runs.
        replacing = true;
        loadMoreReady = true;
        data.clear();
        notifyDataSetChanged();
    }

    public void showNoMoreView() {
        // Putting the no-more view in place of the loading view stops automatic requests, since
        // triggerLoadMore fires only while the loading view is the container's child.
        if (noMoreView != null) {
            addToLoadingContainer(noMoreView);
        }
    }

    /*展示错误视图*/
    public void showErrorView() {
        // Tapping the error view puts the loading view back and calls onLoadMore(true) directly.
        // This skips the replacing and loadMoreTriggered checks and leaves loadMoreTriggered as it
        // was.
        addToLoadingContainer(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToLoadingContainer(loadingView);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(true);
                }
            }
        });
    }

    /*隐藏刷新容器*/
    public void hideLoadingContainer() {
        clearLoadingContainer();
    }


}
