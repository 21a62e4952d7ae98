/*
 * Shows a list of advert images, each row loaded by Glide into a single ImageView. setAdverts
 * swaps the whole list and refreshes the view. getView reuses rows through a holder kept in the
 * view tag. Each image request is sized from the advert's own app width and height, or from a
 * fixed fallback.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralmerex.model.AdverImage;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.ArrayList;

public class AdverImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AdverImage> adverts;

    public AdverImageAdapter(Context context) {
        this.context = context;
    }

    public void setAdverts(ArrayList<AdverImage> adverts) {
        this.adverts = adverts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before setAdverts is called.
        return adverts == null ? 0:adverts.size();
    }

    @Override
    public Object getItem(int position) {
        return adverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdverImageViewHolder holder;
        if (convertView == null){
            holder = new AdverImageViewHolder();
            convertView = AppUtils.inflateView(R.layout.image_list_item);
            holder.picView = (ImageView)convertView.findViewById(R.id.ivPic);
            convertView.setTag(holder);
        }else {
            holder = (AdverImageViewHolder)convertView.getTag();
        }

        // Both dimensions must be positive to be used as the decode size; if either is zero or
        // negative, the fallback branch applies.
        if ( (adverts.get(position).getApp_width()) > 0 && (adverts.get(position).getApp_height() > 0)){
            // thumbnail(0.1f) shows a tenth-size version first; frame(5000000L) picks the frame at
            // 5,000,000 microseconds (5 s) when the source is a video.
            Glide.with(context)
                    .load(adverts.get(position).getImg())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().frame(5000000L).override(adverts.get(position).getApp_width(),adverts.get(position).getApp_height()))
                    .into(holder.picView);
        }else {
            // Fallback decode size of 800 by 1000 pixels; for example, an advert with width 0 and
            // height 600 lands here.
            Glide.with(context)
                    .load(adverts.get(position).getImg())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().frame(5000000L).override(800,1000))
                    .into(holder.picView);
        }
        return convertView;
    }



    class AdverImageViewHolder{
        ImageView picView;
    }
}
