/*
 * Wraps one RecyclerView row view and caches child lookups by id, so a reused holder skips
 * findViewById for views it already found. Holders come only from the two static factories, and
 * every setter finds its target through findView and so shares that cache.
 */
package com.syrerix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private SparseArray<View> views;

    private BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public static BaseViewHolder createFromLayout(Context context, int layout, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only gives
        // the root layout params that fit it.
        View itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        return new BaseViewHolder(itemView);
    }

    public static BaseViewHolder createFromView(View view) {
        return new BaseViewHolder(view);
    }

    /**
     * Reads the cache first, then searches the item view's tree. A stored null reads back as null,
     * so an id with no matching child is searched again on every call. The cast is unchecked, so
     * asking for the wrong view type throws ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The item view must be a ViewGroup or the cast throws. Only a group with exactly two children
     * yields the child at index 1; one or three children give null.
     */
    public View getSecondChild() {
        ViewGroup viewGroup = (ViewGroup) itemView;
        View secondChild = null;
        if (viewGroup.getChildCount() == 2) {
            secondChild = viewGroup.getChildAt(1);
        }
        return secondChild;
    }

    /**
     * Each setter needs the id to match a child of the right type; an id with no match makes the
     * call throw NullPointerException.
     */
    public void setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
    }

    public void setTextResource(int viewId, int resId) {
        TextView textView = findView(viewId);
        textView.setText(resId);
    }

    public void setTextColor(int viewId, int color) {
        TextView textView = findView(viewId);
        textView.setTextColor(color);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View v = findView(viewId);
        v.setOnClickListener(listener);
    }

    public void setBackgroundResource(int viewId, int resId) {
        View v = findView(viewId);
        v.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int viewId, int color) {
        View v = findView(viewId);
        v.setBackgroundColor(color);
    }

    public void setVisibility(int viewId, int visibility) {
        View v = findView(viewId);
        v.setVisibility(visibility);
    }
}
