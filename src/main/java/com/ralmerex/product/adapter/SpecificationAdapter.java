/*
 * Lists specifications, each with its name and a mark that shows icon_dui when isSelect() is true
 * and icon_wx otherwise.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Specification;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class SpecificationAdapter extends ItemClickAdapter<Specification> {

    private Context context;

    public SpecificationAdapter(Context context, List<Specification> data, boolean isAnimation) {
        super(context, data, isAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_spect_type;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Specification specification,
                           int position) {

        holder.setText(R.id.tvSpecName, specification.getSpecName());

        // The background is set in both branches so a reused row never keeps another item's mark.
        if (specification.isSelect()) {
            holder.findView(R.id.ivSelect).setBackgroundResource(R.drawable.icon_dui);
        } else {
            holder.findView(R.id.ivSelect).setBackgroundResource(R.drawable.icon_wx);
        }
    }
}
