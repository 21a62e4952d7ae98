/*
 * Shows a list of plain strings, one per row, each set into tvName of the item_txt layout; the
 * list and animation flag are passed to the ItemClickAdapter constructor.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class TextListAdapter extends ItemClickAdapter<String> {

    private Context context;

    public TextListAdapter(Context context, List<String> list, boolean isAnimation) {
        super(context, list, isAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_txt;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final String text, int position) {
        holder.setText(R.id.tvName, text);
    }
}
