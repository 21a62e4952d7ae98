/*
 * Serves rows that all share one layout. Data holders are inflated from getItemLayoutId, filled by
 * convert, and given click handlers on every bind. A click reports the row's item and data index
 * to the item listener, to a listener registered for a child id anywhere in the row, or to one
 * registered for a child inside the row's second child.
 */
package com.syrerix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnChildViewClickListener;
import com.syrerix.listener.OnItemChildClickListener;
import com.syrerix.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemClickAdapter<T> extends BaseHeaderFooterAdapter<T> {

    /**
     * Ids and listeners are parallel lists: the id at index i goes with the listener at index i.
     * Registering the same id twice lets the later listener replace the earlier one on that view.
     */
    private ArrayList<Integer> childClickIds = new ArrayList<>();
    private ArrayList<OnChildViewClickListener<T>> childClickListeners = new ArrayList<>();

    private ArrayList<Integer> itemChildIds = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<T>> itemChildClickListeners = new ArrayList<>();

    private OnItemClickListener<T> itemClickListener;

    public ItemClickAdapter(Context context, List<T> data, boolean footerEnabled) {
        super(context, data, footerEnabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (isDataViewType(viewType)) {
            return BaseViewHolder.createFromLayout(context, getItemLayoutId(), parent);
        } else {
            return super.createHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (isDataViewType(type)) {
            // Turns the adapter position into a data index; with 2 headers, position 5 binds item
            // 3.
            bindItem(holder, position - getHeaderCount());
        }
    }

    /**
     * Handlers are set again on every bind, so a recycled holder carries the index of its latest
     * item. Each click reads the list at the index captured here.
     */
    private void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        convert(viewHolder, getDataList().get(position), position);

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder, getDataList().get(position), position);
                }
            }
        });

        for (int i = 0; i < itemChildIds.size(); i++) {
            if (viewHolder.getItemView().findViewById(itemChildIds.get(i)) != null) {
                final int finalI = i;
                viewHolder.getItemView().findViewById(itemChildIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemChildClickListeners.get(finalI).onItemChildClick(viewHolder, getDataList().get(position), position);
                    }
                });
            }
        }

        if (childClickIds.size() > 0 && childClickListeners.size() > 0) {
            // Child-area listeners need a row view with exactly two children, the second itself a
            // ViewGroup. Any other child count gives null and skips them; a second child that is
            // not a group makes the cast throw.
            View secondChild = viewHolder.getSecondChild();
            if (secondChild != null) {
                for (int i = 0; i < childClickIds.size(); i++) {
                    final int finalI = i;
                    View child = ((ViewGroup) secondChild).findViewById(childClickIds.get(i));
                    if (child == null) {
                        continue;
                    }
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            childClickListeners.get(finalI).onChildViewClick(viewHolder, getDataList().get(position), position);
                        }
                    });
                }
            }
        }

    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(BaseViewHolder viewHolder, T data, int position);

    @Override
    protected int getDataViewType(int position, T data) {
        // Every data row gets TYPE_ITEM, so one layout serves them all.
        return TYPE_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void addChildClickListener(int id, OnChildViewClickListener<T> listener) {
        this.childClickIds.add(id);
        this.childClickListeners.add(listener);
    }

    public void addItemChildClickListener(int id, OnItemChildClickListener<T> listener) {
        this.itemChildIds.add(id);
        this.itemChildClickListeners.add(listener);
    }
}
