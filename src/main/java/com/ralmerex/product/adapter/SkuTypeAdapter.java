/*
 * Shows one row per sku type, each with a three-column grid of its values run by its own
 * SkuValueAdapter. Every bind with a sku list creates a new child adapter and records it at the
 * row's position in adapters, so refreshSkuList can later redraw just that type's values. The same
 * SkuSelectListener goes to each child, which reports its row position along with the tapped value
 * index.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralmerex.model.Sku;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkuTypeAdapter extends ItemClickAdapter<Sku> {

    public static final int DEFAULT_TYPE = 0;

    private Context context;

    private boolean selectable;

    /**
     * The SkuValueAdapter of each row with a sku list, stored at that row's position; rebinding
     * a row replaces its entry.
     */
    private List<SkuValueAdapter> adapters =new ArrayList<>();

    List<Sku> skus;

    private SkuValueAdapter.SkuSelectListener listener;

    public SkuTypeAdapter(Context context, List<Sku> skus,
                          SkuValueAdapter.SkuSelectListener listener) {
        super(context, skus, false);
        this.context = context;
        this.skus = skus;
        this.listener = listener;
    }


    /**
     * 刷新某一个sku信息
     */
    public void refreshSkuList(int skuTypePosition, List<Sku> skuList) {
        // An index outside adapters does nothing; otherwise only that stored child adapter's
        // notifyDataSetChanged() is called.
        if (skuTypePosition<adapters.size() && adapters.get(skuTypePosition) != null) {
            adapters.get(skuTypePosition).notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sku_type;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Sku sku,
                           final int position) {

        holder.setText(R.id.tvSkuName, "" + sku.getSkuName());
        // A null sku list clears the inner RecyclerView, so a recycled row shows no old values.
        if (sku.getSkuList() != null) {
            AppUtils.logNoOp("position>>>" + position);

            RecyclerView rvSkuValue = (RecyclerView) holder.findView(R.id.mRecyclerview);
            rvSkuValue.setNestedScrollingEnabled(false);
            rvSkuValue.setFocusable(false);

            // A vertical three-column grid wraps the values into rows of three.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            rvSkuValue.setLayoutManager(layoutManager);

            int space = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
            rvSkuValue.setNestedScrollingEnabled(false);
            rvSkuValue.setFocusable(false);
            // The count check keeps a reused row from stacking another spacing decoration on each
            // rebind.
            if (rvSkuValue.getItemDecorationCount() == 0) {
                rvSkuValue.addItemDecoration(new SpaceItemDecoration(space));
            }

            // 显示sku值列表
            SkuValueAdapter skuAdapter = new SkuValueAdapter(context, sku.getSkuList(),
                    position, listener);
            // Pads adapters with nulls so set stays in bounds; for example, binding row 3 when the
            // size is 1 adds nulls at 1, 2 and 3 before index 3 is set.
            while (adapters.size() <= position) {
                adapters.add(null);
            }
            adapters.set(position, skuAdapter);
            rvSkuValue.setAdapter(skuAdapter);
        } else {
            AppUtils.logNoOp(">>>为空");
            ((RecyclerView) holder.findView(R.id.mRecyclerview)).setAdapter(null);
            // A position past the end was never recorded, so there is no entry to clear.
            if (position < adapters.size()) {
                adapters.set(position, null);
            }
        }

    }
}
