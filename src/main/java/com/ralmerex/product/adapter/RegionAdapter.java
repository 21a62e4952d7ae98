/*
 * Lists regions, each row showing only its Category's name in tvRegionName; the data list and
 * animation flag are passed to the ItemClickAdapter constructor.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Category;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class RegionAdapter extends ItemClickAdapter<Category> {

    private Context context;

    public RegionAdapter(Context context, List<Category> data, boolean isAnimation) {
        super(context, data, isAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_address_region;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Category category, int position) {
        holder.setText(R.id.tvRegionName, category.getCategoryName());
    }
}
