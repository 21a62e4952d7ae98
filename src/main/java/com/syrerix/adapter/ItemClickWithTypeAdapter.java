/*
 * Serves rows with several layouts. The subclass's getDataViewType picks a type per item,
 * getItemLayoutId gives the layout for that type, and convert and the item click listener both
 * receive the type. Child ids are matched anywhere in the row.
 */
package com.syrerix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemChildClickListener;
import com.syrerix.listener.OnTypedItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemClickWithTypeAdapter<T> extends BaseHeaderFooterAdapter<T> {

    private OnTypedItemClickListener<T> itemClickListener;

    /**
     * Parallel lists: the id at index i goes with the listener at index i, and a repeated id lets
     * the later listener replace the earlier one.
     */
    private ArrayList<Integer> childIds = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<T>> childClickListeners = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemClickWithTypeAdapter(Context context, List<T> data, boolean footerEnabled) {
        super(context, data, footerEnabled);
    }

    /*获取Item的布局文件*/
    protected abstract int getItemLayoutId(int viewType);


    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (isDataViewType(viewType)) {
            // Subclass types must pass isDataViewType, staying below 200000 and off 100002 to
            // 100005, or they go to the base class instead.
            return BaseViewHolder.createFromLayout(context, getItemLayoutId(viewType), parent);
        } else {
            return super.createHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (isDataViewType(type)) {
            // The holder's own type is passed on, so binding uses the same type its layout was
            // created for.
            bindItem(holder, position - getHeaderCount(), type);
        }
    }

    /**
     * Listeners are set again on every bind and capture this bind's data index and type.
     */
    private void bindItem(final RecyclerView.ViewHolder holder, final int position, final int viewType) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        convert(viewHolder, getDataList().get(position), position, viewType);

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder, getDataList().get(position), position, viewType);
                }
            }
        });

        for (int i = 0; i < childIds.size(); i++) {
            if (viewHolder.getItemView().findViewById(childIds.get(i)) != null) {
                final int finalI = i;
                viewHolder.getItemView().findViewById(childIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childClickListeners.get(finalI).onItemChildClick(viewHolder, getDataList().get(position), position);
                    }
                });
            }
        }
    }

    /*数据的回调*/
    protected abstract void convert(BaseViewHolder viewHolder, T data, int position, int viewType);

    public void setOnItemClickListener(OnTypedItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void addChildClickListener(int id, OnItemChildClickListener<T> listener) {
        this.childIds.add(id);
        this.childClickListeners.add(listener);
    }
}
