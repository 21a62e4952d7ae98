/*
 * Lists activity goods rows with an image, name, code, stock, activity price, a struck-through
 * partner price and a rounded state badge, and forwards taps on each row's edit and delete buttons
 * to a listener. The context passed in doubles as that listener, so the constructor needs a
 * context that implements ActivityGoodsListener, or the cast throws ClassCastException. setGoods
 * replaces the list and redraws. getView inflates or recycles a row, then rebinds every field from
 * the item at that position.
 */
package com.ralmerex.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.FlashGoods;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class ActivityGoodsAdapter extends BaseAdapter {
    private List<FlashGoods> goods;
    private Context context;
    /**
     * Same object as context, cast once in the constructor.
     */
    private ActivityGoodsListener listener;

    public ActivityGoodsAdapter(Context context) {
        this.context = context;
        this.listener = (ActivityGoodsListener) context;
    }

    public void setGoods(List<FlashGoods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    /**
     * Row ids are just positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashGoods item = (FlashGoods) getItem(position);
        ActivityGoodsHolder holder = null;
        if (convertView == null) {
            holder = new ActivityGoodsHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_activity_goods, null);
            holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.goodsNameView = (TextView) convertView
                    .findViewById(R.id.tvGoodsName);
            holder.goodsSnView = (TextView) convertView
                    .findViewById(R.id.tvGoodsSn);
            holder.storeNumView = (TextView) convertView
                    .findViewById(R.id.tvStoreNum);
            holder.activityPriceView = (TextView) convertView
                    .findViewById(R.id.tvActivityprice);
            holder.partnerPriceView = (TextView) convertView
                    .findViewById(R.id.tvPartnerprice);
            // setFlags replaces every paint flag rather than adding one, so anti-aliasing is
            // switched back on in the next line.
            holder.partnerPriceView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            holder.partnerPriceView.getPaint().setAntiAlias(true);
            holder.stateView = (TextView) convertView
                    .findViewById(R.id.tvState);
            holder.editView = (TextView) convertView.findViewById(R.id.tvEdit);
            // Both click listeners are attached once per inflated row and read the item from the
            // button's tag at click time, which works only because each bind resets those tags
            // below.
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlashGoods flash = (FlashGoods) v.getTag();
                    listener.onEdit(flash);
                }
            });
            holder.deleteView = (TextView) convertView
                    .findViewById(R.id.tvDelete);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {       
                @Override
                public void onClick(View v) {
                    FlashGoods flash = (FlashGoods) v.getTag();
                    listener.onDelete(flash);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ActivityGoodsHolder) convertView.getTag();
        }
        // Tags are reassigned on every bind so that a recycled row's edit and delete buttons
        // report the item now shown, not the one the row was first built for.
        holder.editView.setTag(item);
        holder.deleteView.setTag(item);
        holder.goodsNameView.setText(item.getGoods_name());
        holder.goodsSnView.setText("编码：" + item.getGoods_sn());
        holder.storeNumView.setText("库存：" + item.getStore_num());
        holder.activityPriceView.setText("￥"
                + AppUtils.formatPrice(item.getActivityprice()));
        holder.partnerPriceView.setText("￥"
                + AppUtils.formatPrice(item.getPartnerprice()));
        holder.stateView.setText(item.getActivitycstate());
        // The state colour is a hex string without '#'. For example, "FF6600" becomes "#FF6600". A
        // malformed or null value makes parseColor throw, and the catch clears the background so
        // a recycled row does not keep another item's colour.
        try {
            GradientDrawable shape = new GradientDrawable();
            // Corner radius is 35 px, with a 1 px stroke in the same colour as the fill, so the
            // badge's border and body match.
            shape.setCornerRadius(35);
            shape.setStroke(1, Color.parseColor("#" + item.getStateColor()));
            shape.setColor(Color.parseColor("#" + item.getStateColor()));
            holder.stateView.setBackground(shape);
        } catch (Exception e) {
            holder.stateView.setBackground(null);

        }
        // With no default image URL the view is cleared, so a recycled row does not keep the
        // previous item's picture; thumbnail(0.1f) shows a tenth-size version while the full image
        // loads.
        if (!TextUtils.isEmpty(item.getImg_default())) {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).load(item.getImg_default())
                    .thumbnail(0.1f).into(holder.picView);
        } else {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).clear(holder.picView);
        }
        return convertView;
    }

    class ActivityGoodsHolder {
        ImageView picView;
        TextView goodsNameView;
        TextView goodsSnView;
        TextView storeNumView;
        TextView activityPriceView;
        TextView partnerPriceView;
        TextView stateView;
        TextView editView;
        TextView deleteView;
    }


    /**
     * Callback for the edit and delete taps; each method receives the FlashGoods bound to the
     * tapped row.
     */
    public interface ActivityGoodsListener {
        public void onEdit(FlashGoods flashGoods);

        public void onDelete(FlashGoods flashGoods);
    }

}
