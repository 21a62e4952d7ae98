/*
 * Binds each Region's name into the region item layout for a clickable list whose loading and
 * click handling come from ItemClickAdapter.
 */
package com.ralmerex.set.adapter;

import android.content.Context;

import com.ralmerex.model.Region;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class RegionAdapter extends ItemClickAdapter<Region>{

    private Context context;

    public RegionAdapter(Context context, List<Region> data, boolean autoLoad) {
        super(context, data, autoLoad);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Region item, int position) {
        // Only the name is shown, and position is not used.
        holder.setText(R.id.tvRegionName, item.getRegionName());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_address_region;
    }
}
