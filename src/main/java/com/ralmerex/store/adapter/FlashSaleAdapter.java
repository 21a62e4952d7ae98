/*
 * Lists flash-sale activities, each row showing a small image, the activity name and its start and
 * end times. setSales replaces the list and redraws, and getCount is zero while no list is set.
 * getView inflates a row once, keeps its views in a holder in the view tag, and rebinds the name,
 * times and image on every call.
 */
package com.ralmerex.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.FlashSale;
import com.example.online.R;

import java.util.List;

public class FlashSaleAdapter extends BaseAdapter {
    private List<FlashSale> sales;
    private Context context;

    public FlashSaleAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference; changes to it show up on the next redraw.
     */
    public void setSales(List<FlashSale> sales) {
        this.sales = sales;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sales == null ? 0 : sales.size();
    }

    @Override
    public Object getItem(int position) {
        return sales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashSale item = (FlashSale) getItem(position);
        FlashSaleHolder holder = null;
        // Only a new row needs its views looked up; a recycled row already carries its holder as
        // the tag.
        if (convertView == null) {
            holder = new FlashSaleHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_flase_sale, null);
            holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.activityNameView = (TextView) convertView
                    .findViewById(R.id.tvActivityName);
            holder.startTimeView = (TextView) convertView
                    .findViewById(R.id.tvStartTime);
            holder.endTimeView = (TextView) convertView
                    .findViewById(R.id.tvEndTime);
            convertView.setTag(holder);
        } else {
            holder = (FlashSaleHolder) convertView.getTag();
        }
        holder.activityNameView.setText(item.getActivity_name());
        // Start and end times are shown as received after fixed labels, with no formatting here.
        holder.startTimeView.setText("开始时间：" + item.getStart_time());
        holder.endTimeView.setText("结束时间：" + item.getEnd_time());
        // The image is loaded for a non-empty small-image URL; otherwise the image view is cleared.
        if (!TextUtils.isEmpty(item.getActivity_imgsmall())) {
            // Glide is bound to the application context, and thumbnail(0.1f) shows a tenth-size
            // version first.
            com.bumptech.glide.Glide.with(context.getApplicationContext()).load(item.getActivity_imgsmall()).thumbnail(0.1f).into(holder.picView);
        } else {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).clear(holder.picView);
        }
        return convertView;
    }

    class FlashSaleHolder {
        ImageView picView;
        TextView activityNameView;
        TextView startTimeView;
        TextView endTimeView;
    }
}
