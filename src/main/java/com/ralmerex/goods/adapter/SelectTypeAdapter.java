/*
 * Action-sheet style list of text labels. setLabels replaces the labels without a refresh, and
 * getView sets each row's text plus a background chosen by its position in the array.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;

/**
 * 类型选择
 */
public class SelectTypeAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;

    public SelectTypeAdapter(Context context){
        this.context = context;
    }

    /**
     * 赋值
     * @param labels
     */
    public void setLabels(String[] labels) {
        // Does not call notifyDataSetChanged, so the caller refreshes after setting.
        this.labels = labels;
    }

    /**
     * 总数
     * @return
     */
    @Override
    public int getCount() {
        // A null label array counts as empty.
        return labels == null ? 0:labels.length;
    }

    /**
     * item
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectTypeViewHolder holder ;

        if (convertView == null){
            holder = new SelectTypeViewHolder();
            // Inflated with no parent, so layout parameters on the layout's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.select_type_item,null);
            holder.typeView = (TextView)convertView.findViewById(R.id.tvModel);
            convertView.setTag(holder);
        }else {
            holder = (SelectTypeViewHolder) convertView.getTag();
        }

        holder.typeView.setText(labels[position]);
        // The last row, or the only row, gets the bottom background and every other row the middle
        // one; with three labels, rows 0 and 1 get middle and row 2 gets bottom.
        if (labels.length == 1 || position == (labels.length - 1)){
            holder.typeView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
        }else{
            holder.typeView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
        }
        return convertView;
    }


    class SelectTypeViewHolder{
        TextView typeView;

    }


}
