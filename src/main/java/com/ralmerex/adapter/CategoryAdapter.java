/*
 * Shows each top-level Category as a title above a four-column grid of its children, each grid
 * driven by a SelectableCategoryAdapter. Grid adapters are collected in listAdapters, one per
 * group index, as groups are first bound. The constructor marks the first child of the group whose
 * id matches the given id. updateSelection then uses the stored mGroup and mChild to reach the
 * previously chosen grid before moving to the new group and child.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralmerex.model.Category;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类list的adapter
 */
public class CategoryAdapter extends ItemClickAdapter<Category> {

    public static final int DEFAULT_INDEX = 0;
    private boolean flag = false;
    /**
     * Child index from the last updateSelection call; it starts at 0.
     */
    private int mChild;
    private int selectedCategoryId;
    private Context context;
    /**
     * An adapter is added only when position equals the list size, so entry i belongs to group i
     * when groups are first bound in order 0, 1, 2; a later rebind builds a new adapter that is
     * set on the view but not stored.
     */
    private List<SelectableCategoryAdapter> listAdapters = new ArrayList<>();
    List<Category> categories;
    private SelectableCategoryAdapter.OnCategoryClickListener onCategoryClickListener;
    private int mGroup;


    /**
     * Selects the first child of the group whose id matches, if that group has any children.
     * mGroup stays 0 when nothing matches.
     */
    public CategoryAdapter(Context context, List<Category> mData, int categoryId, SelectableCategoryAdapter.OnCategoryClickListener listener) {
        super(context, mData, false);
        this.context = context;
        this.selectedCategoryId = categoryId;
        this.categories = mData;
        this.onCategoryClickListener = listener;
        // Null or empty data leaves mGroup at 0 and selects nothing.
        if (null == categories || categories.size() <= 0) {
            return;
        }

        for (int i = 0; i < categories.size(); i++) {
            // Example: with ids [5, 8] and categoryId 8, group 1's first child is selected and
            // mGroup becomes 1.
            if (selectedCategoryId == categories.get(i).getCategoryId()) {
                if (categories.get(i).getChildren() != null && !categories.get(i).getChildren().isEmpty()) {
                    categories.get(i).getChildren().get(0).setSelect(true);
                }
                mGroup = i;
                break;
            }
        }

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_pop_cate;
    }

    /**
     * 取消其他分组中之前选中的子项，并选中新的子项
     */
    public void updateSelection(int group, int child) {
        // Runs only when the group changes, an adapter is stored for the old group and its child
        // mChild is still selected; that index goes to selectPosition again and the grid is
        // refreshed.
        if (mGroup != group && !listAdapters.isEmpty() && listAdapters.size() > mGroup && listAdapters.get(mGroup).getItem(mChild).isSelect()) {
            listAdapters.get(mGroup).selectPosition(mChild);
            listAdapters.get(mGroup).notifyDataSetChanged();
            AppUtils.logNoOp("1>>>刷新");
        }


        // The new child is selected only if its group's adapter has been stored; otherwise only
        // mGroup and mChild move.
        if (null != listAdapters && listAdapters.size() > 0 && group < listAdapters.size()) {
            listAdapters.get(group).selectPosition(child);
            listAdapters.get(group).notifyDataSetChanged();
            AppUtils.logNoOp("2>>>刷新");
        }
        AppUtils.logNoOp("mGroup>>>" + mGroup);
        AppUtils.logNoOp("group>>>" + group);
        // Saved last, so that the next call compares against this group and child.
        mGroup = group;
        mChild = child;
    }

    /**
     * Moves mGroup without touching mChild or any grid, so the next updateSelection treats this
     * group as the previous one.
     */
    public void setGroupPosition(int group) {
        mGroup = group;
    }

    @Override
    protected void convert(BaseViewHolder holder, Category item, int position) {

        holder.setText(R.id.tvCateName, item.getCategoryName() + "");

        if (item.getChildren() != null) {
            AppUtils.logNoOp("position>>>" + position + "");
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.cateRecyclerView);
            recyclerView.setNestedScrollingEnabled(false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Each grid gets the id given to the constructor and its own group position.
            SelectableCategoryAdapter selectableCategoryAdapter = new SelectableCategoryAdapter(context, item.getChildren(), selectedCategoryId, position, onCategoryClickListener);
            if (listAdapters.size() == position && !listAdapters.contains(selectableCategoryAdapter)) {
                listAdapters.add(selectableCategoryAdapter);
            }
            recyclerView.setAdapter(selectableCategoryAdapter);

        } else {
            AppUtils.logNoOp(">>>" + item.getCategoryName() + "");
            AppUtils.logNoOp(">>>分类为空");
        }
    }
}
