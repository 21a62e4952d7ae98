/*
 * Shows the values of one sku type and keeps at most one of them selected. A tap calls
 * toggleSkuValue, which changes selection on the shared skus list, tells the listener this type's
 * row position, then redraws every value. The position field is the parent row index set by
 * SkuTypeAdapter, separate from the item indexes that toggleSkuValue receives.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.Sku;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class SkuValueAdapter extends ItemClickAdapter<Sku> {

    public static final int DEFAULT_TYPE = 0;

    private Context context;

    private boolean selectable;

    List<Sku> skus;

    private int position;

    private SkuSelectListener listener;

    public interface SkuSelectListener {
        void onSkuSelected(int preSelectPosition, int currentPosition);
    }

    public SkuValueAdapter(Context context, List<Sku> skus, int position,
                           SkuSelectListener listener) {
        super(context, skus, false);
        this.context = context;
        this.skus = skus;
        this.position = position;
        this.listener = listener;
    }

    /**
     * Tapping the selected value clears it. Tapping another value selects it and clears the rest,
     * so at most one value stays selected. The listener gets the sku type row and the tapped
     * index. An index past the list skips both but still calls notifyDataSetChanged().
     */
    public void toggleSkuValue(int position) {
        if (position < skus.size()) {
            if (skus.get(position).isSelected()) {
                skus.get(position).setSelected(false);
            } else {
                // Example: with values 0 to 2 and value 0 selected, tapping 2 leaves only 2
                // selected; tapping 2 again clears it, leaving none selected.
                for(int i=0; i<skus.size(); i++) {
                    if (i == position) {
                        skus.get(i).setSelected(true);
                    } else {
                        skus.get(i).setSelected(false);
                    }
                }
            }
            // The type row goes in as preSelectPosition and the tapped index as currentPosition,
            // whether the tap selected or cleared.
            listener.onSkuSelected(this.position, position);
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sku;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Sku sku,
                           final int itemPosition) {

        holder.setText(R.id.tvSkuValue, sku.getSkuValue() + "");

        // Selection and enabled state are both set in each branch so a reused row never keeps
        // another value's look.
        if (sku.isSelected()) {
            holder.findView(R.id.tvSkuValue).setSelected(true);
        } else {
            holder.findView(R.id.tvSkuValue).setSelected(false);
        }

        // A disabled view does not fire its click listener, so a value flagged isNotEnabled()
        // cannot be toggled by tapping.
        if (sku.isNotEnabled()) {
            holder.findView(R.id.tvSkuValue).setEnabled(false);
        } else {
            holder.findView(R.id.tvSkuValue).setEnabled(true);
        }

        // A new listener is set on every bind, so the captured itemPosition always matches the
        // value now in this row.
        holder.setOnClickListener(R.id.tvSkuValue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击
                toggleSkuValue(itemPosition);
            }
        });
    }
}
