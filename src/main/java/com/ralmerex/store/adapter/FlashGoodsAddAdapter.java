/*
 * Shows goods rows with a check box each, so the user can pick which goods to add. The picked
 * state lives on each FlashGoods object through setOk and isOk, not in the views. getView binds a
 * row and mirrors the check box onto its item. getCheckedGoods later walks the whole list and
 * returns the items marked ok in list order; it reads goods.size() directly, so setGoods must have
 * been given a non-null list first.
 */
package com.ralmerex.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.FlashGoods;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class FlashGoodsAddAdapter extends BaseAdapter {
    private List<FlashGoods> goods;
    private Context context;

    public FlashGoodsAddAdapter(Context context) {
        this.context = context;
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FlashGoods item = (FlashGoods) getItem(position);
        FlashGoodsAddHolder holder = null;
        if (convertView == null) {
            holder = new FlashGoodsAddHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_flash_add, null);
            holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.goodsNameView = (TextView) convertView
                    .findViewById(R.id.tvGoodsName);
            holder.goodsSnView = (TextView) convertView
                    .findViewById(R.id.tvGoodsSn);
            holder.storeNumView = (TextView) convertView
                    .findViewById(R.id.tvStoreNum);
            holder.partnerPriceView = (TextView) convertView
                    .findViewById(R.id.tvPartnerprice);
            holder.storeView = (TextView) convertView.findViewById(R.id.tvStore);
            holder.okBox = (CheckBox) convertView.findViewById(R.id.cbOk);
            // The listener is created once per inflated row, so it captures this holder rather
            // than an item and finds the current item through the check box tag each time it
            // fires.
            final FlashGoodsAddHolder holderRef = holder;
            holder.okBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppUtils.logLong("position>>>" + position);
                    FlashGoods good = (FlashGoods) holderRef.okBox.getTag();
                    if (isChecked) {
                        good.setOk(true);
                    } else {
                        good.setOk(false);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (FlashGoodsAddHolder) convertView.getTag();
        }
        // The tag must be set before setChecked below: setChecked fires the listener when the
        // state changes, and with the tag already pointing at this item the callback writes the
        // item's own value back to it. For example, a recycled row left checked for item A that
        // now shows unchecked item B calls back with false, B stays false and A keeps true.
        holder.okBox.setTag(item);
        holder.goodsNameView.setText(item.getGoods_name());
        holder.goodsSnView.setText("编码：" + item.getGoods_sn());
        holder.storeNumView.setText("库存：" + item.getStore_num());
        holder.partnerPriceView.setText("￥"
                + AppUtils.formatPrice(item.getPartnerprice()));
        holder.storeView.setText("库存区域：" + item.getStoreAreaDesc());
        AppUtils.logLong("position>>>" + position);
        AppUtils.logLong("position>>>" + item.isOk());
        holder.okBox.setChecked(item.isOk());
        if (!TextUtils.isEmpty(item.getImg_default())) {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).load(item.getImg_default()).thumbnail(0.1f)
                    .into(holder.picView);
        } else {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).clear(holder.picView);
        }
        return convertView;
    }

    class FlashGoodsAddHolder {
        ImageView picView;
        TextView goodsNameView;
        TextView goodsSnView;
        TextView storeNumView;
        TextView partnerPriceView;
        TextView storeView;
        CheckBox okBox;
    }


    /**
     * Returns a new list on each call; its items are the same objects as in goods, so setOk on
     * them is seen by the adapter too.
     */
    public ArrayList<FlashGoods> getCheckedGoods() {
        ArrayList<FlashGoods> checkedGoods = new ArrayList<FlashGoods>();
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).isOk()) {
                checkedGoods.add(goods.get(i));
            }
        }
        return checkedGoods;
    }


}
