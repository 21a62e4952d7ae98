/*
 * Base RecyclerView holder that keeps its root view, the data positions of the current and
 * previous bind, and an optional click listener. The adapter stores the listener first, then calls
 * initItemView so a subclass can find its child views in bindView, and calls setPosition on every
 * bind. onClick passes the view and current data position to onItemClick, but it runs only where a
 * subclass makes this holder some view's OnClickListener. The attach, detach and recycle hooks are
 * empty here.
 */
package com.ralmerex.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// ==========================================
// 所有 adapter item holder的基类，统一处理回收和事件
// ==========================================
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // holder绑定的ui
    private View rootView;

    // 当前位置
    private int position = -1;
    /**
     * Starts at -2, unlike position's -1, so after a first bind at 5 it holds -1.
     */
    private int lastPosition = -2;

    private OnItemClickListener clickListener;

    public BaseItemViewHolder(final View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    protected BaseItemViewHolder(ViewGroup parent, int layoutResId) {
        // attachToRoot is false, so the parent's layout params apply but RecyclerView adds the
        // view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    // ==========================================

    // 复杂holder也可不使用，直接通过 setTag()进行两者关联
    protected abstract void bindView(View rootView);

    public final void setItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // 初始化item UI
    public final void initItemView() {
        // Called once per holder by createItemViewHolder, after the click listener is stored.
        bindView(this.rootView);
    }

    // adapter内部使用
    public final void setPosition(int position) {
        // Binding at 3 and then at 7 leaves position 7 and lastPosition 3.
        this.lastPosition = this.position;
        this.position = position;
    }

    // ==========================================

    public View getItemView() {
        return rootView;
    }

    public final int getDataPosition() {
        return this.position;
    }

    public final int getLastPosition() {
        return this.lastPosition;
    }

    @Override
    public void onClick(View v) {
        this.onItemClick(v, getDataPosition());
    }

    protected void onItemClick(View v, int position) {
        if (clickListener != null)
            clickListener.onItemClick(v, position);
    }

    // 考虑到复杂vh中可能会持有一些对象，在回收时及时释放
    // 可由View是否还存在判断ViewHolder是否有效
    public void onRecycled() {
    }

    // ViewHolder detached
    public void onDetached() {
    }

    // ViewHolder attached
    public void onAttached() {
    }

}
