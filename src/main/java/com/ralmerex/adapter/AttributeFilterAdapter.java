/*
 * Supplies rows for a list of attribute values, each shown as one text view whose selected state
 * mirrors that value's own select flag. A click on a row's text reports this adapter's group index
 * and the row position to the listener given at construction, so one listener can serve several
 * adapters, one per group. The adapter never changes the flags itself, so a click shows as
 * selected only after whoever holds the list updates the flags and refreshes.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.AttributeValue;
import com.example.online.R;

import java.util.List;

/**
 * @description 商品筛选adapter
 */
public class AttributeFilterAdapter extends BaseAdapter {

    private Context context;
    private List<AttributeValue> attributeValues;
    /**
     * Fixed at construction and passed back unchanged in every click callback, telling the
     * listener which group these values belong to.
     */
    private int groupPosition;
    //选中的位置
    private int selectedPosition=-1;
    //监听器
    private OnAttributeClickListener listener;


    public AttributeFilterAdapter(Context context,List<AttributeValue> attributeValues,int group,OnAttributeClickListener listener) {
        this.context = context;
        this.attributeValues = attributeValues;
        this.groupPosition=group;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host view shows no rows instead of failing.
        if (attributeValues == null) {
            return 0;
        }
        return attributeValues.size();
    }

    @Override
    public Object getItem(int position) {
        if (attributeValues == null) {
            return null;
        }
        return attributeValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView is only asked for positions below getCount, which is 0 for a null list, so the
     * unchecked get here is reached only with data present.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        FilterHolder holder = null;
        AttributeValue attributeValue = attributeValues.get(position);
        if (convertView == null) {
            holder = new FilterHolder();
            // Inflated with a null parent, so the layout params on the item layout's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.goods_shuaixuan_item,
                    null, false);
            holder.valueView = (TextView) view.findViewById(R.id.tvModel);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FilterHolder) view.getTag();
        }
        // Tags the text view with its value so the bound item can be read back from the view.
        holder.valueView.setTag(attributeValue);
        holder.valueView.setText(attributeValue.getAttrvalue());
        if (attributeValues != null) {
            if(attributeValues.get(position).isSelect()){
                holder.valueView.setSelected(true);
            }else{
                holder.valueView.setSelected(false);
            }
            // A fresh listener is set on every bind because a recycled view's old listener would
            // still capture the earlier position.
            holder.valueView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   listener.onAttributeClick(groupPosition, position);
                }
            });
        }

        return view;
    }

    private class FilterHolder {
        TextView valueView;
    }

    public interface OnAttributeClickListener {
        void onAttributeClick(int groupPosition,int position);
    }
}
