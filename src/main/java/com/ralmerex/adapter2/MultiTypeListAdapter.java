/*
 * Generic RecyclerView adapter base that owns a lazily created item list and routes RecyclerView
 * callbacks into holder-typed hooks. A holder is made by newViewHolder, given the adapter's click
 * listener, then initialised. Each bind maps the adapter position through toDataPosition, stores
 * it on the holder and calls bindItemView. Subclasses pick view types through getItemType. Data
 * methods ignore null or out-of-range input instead of throwing, and none of them calls a notify
 * method, so RecyclerView only redraws after the caller notifies it.
 */
package com.ralmerex.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// ============================================================
// 列表适配器基类，处理列表布局和逻辑
// 适用于RecyclerView
// ============================================================
public abstract class MultiTypeListAdapter<T, K extends BaseItemViewHolder> extends RecyclerView.Adapter {

    // 列表数据项
    private List<T> items;

    // 子项点击事件函数
    private OnItemClickListener itemClickListener;

    // 布局模式
    private int layoutMode = 1;

    // ==========================================
    // RecycleView适配器固定实现，不要修改
    // ==========================================
    protected MultiTypeListAdapter() {
    }

    /**
     * A null list leaves items null, so getDataCount returns 0 until data is added.
     */
    protected MultiTypeListAdapter(List<T> list) {
        this.setData(list);
    }

    @Override
    public final int getItemCount() {
        return getDataCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // The type comes from getItemType on the mapped data position, and the default of 0 gives
        // every row one type.
        return getItemType(toDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it moves with rows when data is inserted or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are always BaseItemViewHolder subclasses because createItemViewHolder builds
        // them.
        bindViewHolder((BaseItemViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView binds through this overload, so every bind reaches
        // bindViewHolderWithPayloads.
        bindViewHolderWithPayloads((BaseItemViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Called when the view is attached to a window.
        attachViewHolder((BaseItemViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Called when the view is detached from its window.
        detachViewHolder((BaseItemViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Called when a view created by this adapter has been recycled.
        recycleViewHolder((BaseItemViewHolder) holder);
    }

    // ==========================================

    public abstract K newViewHolder(ViewGroup parent, int viewType);

    // 绑定单列视图
    public abstract void bindItemView(K vh, int dataPosition);

    // ==========================================
    // Adapter绘制管理，参照原型进行逻辑封装，不要修改
    // ==========================================

    // 创建item holder, 不用覆盖重写
    public final BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        K vh = newViewHolder(parent, viewType);
        // The listener is copied when the holder is made, so holders created before a later
        // setOnItemClickListener keep the old one, possibly null.
        vh.setItemClickListener(itemClickListener);
        vh.initItemView();
        return vh;
    }

    // 绑定item UI
    public final void bindViewHolder(BaseItemViewHolder vh, int position) {
        vh.getItemViewType();

        final int dataPos = toDataPosition(position);
        // The holder keeps the data position, so clicks report it rather than the adapter
        // position.
        vh.setPosition(dataPos);

        bindItemView((K) vh, dataPos);
    }

    public void bindViewHolderWithPayloads(BaseItemViewHolder vh, int position, List<Object> payloads) {
        // The default three-argument onBindViewHolder calls the two-argument one, which runs
        // bindViewHolder here, so every payload bind first does a full bind and updates the
        // holder's position.
        super.onBindViewHolder(vh, position, payloads);

        final int dataPos = toDataPosition(position);
        bindItemViewWithPayloads((K) vh, dataPos, payloads);
    }

    /**
     * Empty by default; a full bind has already happened, so overrides need only apply the payload
     * changes.
     */
    public void bindItemViewWithPayloads(K vh, int dataPosition, List<Object> payloads) {
    }

    // ViewHolder attached
    public void attachViewHolder(BaseItemViewHolder vh) {
        if (vh != null)
            vh.onAttached();
    }

    // 列表已滚到该子项之下（后面的内容），该子项UI不显示
    public void detachViewHolder(BaseItemViewHolder vh) {
        if (vh != null)
            vh.onDetached();
    }

    // 列表项已回收
    public void recycleViewHolder(BaseItemViewHolder vh) {
        if (vh != null)
            vh.onRecycled();
    }

    // ==========================================
    // Adapter类型处理，由子类覆盖重写
    // ==========================================

    // 获取子项类型
    public int getItemType(int dataPosition) {
        return 0;
    }

    /**
     * Identity mapping that getItemViewType and both bind paths use, so an override changes types
     * and bound data together.
     */
    public int toDataPosition(int position) {
        return position;
    }

    // ==========================================
    // Adapter数据处理
    // ==========================================

    // 获取列表的数据项
    public List<T> getData() {
        return items;
    }

    // 获取列表数据项个数
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        // Null for out-of-range positions, and for any position while items is null.
        return isValidPosition(position) ? items.get(position) : null;
    }

    public void setData(List<T> list) {
        // The adapter's own list is copied first, because clearData would otherwise empty it
        // before addData reads it.
        if (list != null && list == items) {
            list = new ArrayList<>(list);
        }
        clearData();
        // Items are copied into an ArrayList the adapter creates, and the caller's list is never
        // kept.
        addData(list);
    }

    public void addItem(T item) {
        // Null items are dropped without error.
        if (item != null) {
            ensureDataList();
            items.add(item);
        }
    }

    public void insertItem(int position, T item) {
        if (item != null) {
            ensureDataList();

            // Positions 0 to the count inclusive are valid, so a position equal to the count
            // appends; any other position is ignored.
            if (isValidInsertPosition(position)) {
                items.add(position, item);
            }
        }
    }

    public void addData(List<? extends T> list) {
        if (list != null && list.size() > 0) {
            ensureDataList();
            items.addAll(list);
        }
    }

    public void insertData(int position, List<? extends T> list) {
        if (list != null && list.size() > 0 && isValidInsertPosition(position)) {
            ensureDataList();
            items.addAll(position, list);
        }
    }

    public boolean removeItem(T item) {
        if (hasData() && item != null) {
            // remove(Object) drops only the first element equal to item.
            return items.remove(item);
        }
        return false;
    }

    public T removeItemAt(int position) {
        if (hasData() && isValidPosition(position)) {
            // Removes by index and returns the removed element; out-of-range positions return
            // null.
            return items.remove(position);
        }
        return null;
    }

    public void clearData() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * -1 when empty.
     */
    public int getLastIndex() {
        return getDataCount() - 1;
    }

    // 第一个指定类型的数据项索引
    public int indexOfType(int itemType) {
        if (isEmpty())
            return -1;

        // Calls getItemType for each data index in turn, so it must accept any index in range.
        for (int i = 0; i < items.size(); i++) {
            if (getItemType(i) == itemType)
                return i;
        }
        return -1;
    }

    public T findLastOfType(int itemType) {
        if (isEmpty())
            return null;

        // Scans from the end and returns the item, not its index.
        for (int i = getDataCount() - 1; i >= 0; i--) {
            if (getItemType(i) == itemType) {
                return getItem(i);
            }
        }
        return null;
    }

    public int getLastItemType() {
        return isEmpty() ? -1 : getItemType(getDataCount() - 1);
    }

    public boolean isValidPosition(int position) {
        // With 3 items, 0 to 2 are valid here, and 0 to 3 for inserts below.
        return position >= 0 && position < getDataCount();
    }

    public boolean isValidInsertPosition(int position) {
        return position >= 0 && position <= getDataCount();
    }

    public boolean hasData() {
        return getDataCount() > 0;
    }

    public boolean isEmpty() {
        return getDataCount() <= 0;
    }

    private void ensureDataList() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    // ==========================================
    // item点击事件
    // ==========================================
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // ==========================================
    // layout mode
    // ==========================================
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    // 用于日志输出和调试
    private String getAdapterName() {
        return getClass().getSimpleName();
    }

}
