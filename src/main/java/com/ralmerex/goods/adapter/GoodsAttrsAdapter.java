/*
 * Lists a product's attributes as name and value rows. The value shown is the attribute's chosen
 * value, or its free-input value when the chosen one is empty. setAttrs replaces the list and
 * redraws at once.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.GoodsAttrs;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class GoodsAttrsAdapter extends BaseAdapter {

    private Context context;

    private List<GoodsAttrs> attrs;


    public GoodsAttrsAdapter(Context context) {
        this.context = context;

    }

    public void setAttrs(List<GoodsAttrs> attrs) {
        this.attrs = attrs;
        // Refreshes immediately; a null list shows no rows because getCount returns 0.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attrs == null ? 0 : attrs.size();
    }

    @Override
    public Object getItem(int position) {
        return attrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsAttrsViewHolder holder = null;

        // A new row is inflated once and its two TextViews are cached in the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {

            holder = new GoodsAttrsViewHolder();

            convertView = AppUtils.inflateView(R.layout.goods_attrs_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvAttrName);
            holder.valueText = (TextView) convertView.findViewById(R.id.tvInputValue);

            convertView.setTag(holder);
        } else {

            holder = (GoodsAttrsViewHolder) convertView.getTag();
        }

        // The name is followed by a full-width colon, so "Color" becomes "Color：".
        holder.nameText.setText(attrs.get(position).getAttr_name() + "：");
        // An empty or null attr_value falls back to input_value. For example, attr_value "" with
        // input_value "42" shows "42".
        if (TextUtils.isEmpty(attrs.get(position).getAttr_value())) {
            holder.valueText.setText(attrs.get(position).getInput_value());
        } else {
            holder.valueText.setText(attrs.get(position).getAttr_value());
        }

        return convertView;
    }

    class GoodsAttrsViewHolder {

        TextView nameText;   //属性名称
        TextView valueText;   //属性值
    }

}
