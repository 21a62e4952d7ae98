/*
 * Renders each module category as a header that opens its product list, plus a nested three-column
 * grid of that category's products. A header tap starts ProductListActivity with the category's
 * name, id and product type id. A product tap starts ProductInfoActivity with the product id, or
 * shows a no-network toast when offline.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.ModuleCategory;
import com.ralmerex.model.Product;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.product.ProductListActivity;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * 模块分类适配
 */
public class ModuleCategoryAdapter extends com.syrerix.adapter.ItemClickAdapter<ModuleCategory> {
    private Context context;

    public ModuleCategoryAdapter(Context context, List<ModuleCategory> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
        this.context = context;
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_module_category;
    }

    @Override
    protected void convert(com.syrerix.BaseViewHolder holder, ModuleCategory itemData, int position) {
        holder.setText(R.id.tvCateName, itemData.getCategoryName() + "");
        // The click listener reads the category back from this tag at click time.
        holder.findView(R.id.rlCateProduct).setTag(itemData);

        holder.setOnClickListener(R.id.rlCateProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleCategory category = (ModuleCategory) v.getTag();
                context.startActivity(new Intent(context, ProductListActivity.class).putExtra(
                        "categoryName", category.getCategoryName()).putExtra("categoryId",
                        category.getCategoryId()).putExtra(
                        "pdtTypeId", category.getPdtTypeId()));
            }
        });
        // A null or empty product list falls to the else branch, which clears the grid's adapter
        // so a recycled row does not keep the previous category's products.
        if (itemData.getModuleProductList() != null && itemData.getModuleProductList().size() > 0) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.productRecyclerview);
            //添加分割线
            int space = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
            // The decoration is added only on the first bind; recycled rows already carry one, and
            // adding another would stack the spacing.
            if (recyclerView.getItemDecorationCount() == 0) {
                SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space);
                recyclerView.addItemDecoration(itemDecoration);
            }
            // With nested scrolling off, the outer list does all the scrolling, and making the
            // grid not focusable keeps it from taking focus.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            // A new layout manager and a new adapter are set on each bind, replacing whatever the
            // recycled row showed.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            ProductAdapter adapter = new ProductAdapter(context, itemData.getModuleProductList(), false);
            adapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Product>() {
                @Override
                public void onItemClick(com.syrerix.BaseViewHolder holder, Product itemData, int position) {
                    // The network is checked at tap time, not at bind time.
                    if (AppUtils.isNetworkAvailable()) {
                        context.startActivity(new Intent(context, ProductInfoActivity.class)
                                .putExtra("productId", itemData.getProductId()));
                    } else {
                        AppUtils.showToastResource(R.string.not_network);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            ((RecyclerView) holder.findView(R.id.productRecyclerview)).setAdapter(null);
        }
    }
}
