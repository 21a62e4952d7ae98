/*
 * Lists a String array, drawing the row at selectedPosition as selected. setItems and
 * setSelectedPosition only store their values and trigger no redraw; rows pick them up the next
 * time getView runs.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * -1 means no row is selected, since positions start at 0.
     */
    private int selectedPosition = -1;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // A recycled view already carries its holder in its tag, so the view lookup runs only for
        // new views.
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.menu_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tvModel);

            convertView.setTag(holder);

        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        holder.textView.setText(items[position]);
        // Selection is set in both branches so that a recycled row drops a stale highlight.
        if (position == selectedPosition) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }

        return convertView;
    }

    class MenuViewHolder {
        TextView textView;
    }
}
