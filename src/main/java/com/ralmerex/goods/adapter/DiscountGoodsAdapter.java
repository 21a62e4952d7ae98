/*
 * Fills a horizontal list with the product pictures of one discount suit, adding a joining marker
 * before every item except the first. DiscountSuitAdapter creates one of these for each group row
 * and gives it that group's goods list.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.ProductModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class DiscountGoodsAdapter extends BaseAdapter {

    private Context context;

    private List<ProductModel> goods;

    public DiscountGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setGoods(List<ProductModel> goods) {
        // Does not refresh. The owning adapter sets the goods before it attaches this adapter to
        // the list view.
        this.goods = goods;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppUtils.logNoOp("position>>>" + position);

        DiscountGoodsViewHolder holder = null;

        if (convertView == null) {

            holder = new DiscountGoodsViewHolder();

            // Because the parent passed to inflate is null, the root layout_* attributes of the
            // item layout are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_discount, null);

            holder.suitText = (TextView) convertView.findViewById(R.id.tvSuit);
            holder.picture = (ImageView) convertView.findViewById(R.id.ivPic);

            convertView.setTag(holder);

        } else {

            holder = (DiscountGoodsViewHolder) convertView.getTag();

        }

        // The first item hides the marker and every later item shows it, so three goods show the
        // marker twice, between the items. Both states are set because views are recycled.
        if (position == 0) {
            holder.suitText.setVisibility(View.GONE);
        } else {
            holder.suitText.setVisibility(View.VISIBLE);
        }

        // With no image URL nothing is loaded, and the view's previous image is cleared.
        if (!TextUtils.isEmpty(goods.get(position).getImg_default())) {
            ImageLoader.load(context, goods.get(position).getImg_default(), holder.picture);
        } else {
            com.bumptech.glide.Glide.with(context).clear(holder.picture);
        }

        AppUtils.logNoOp("tupoam>>>" + goods.get(position).getImg_default());

        return convertView;
    }

    class DiscountGoodsViewHolder {
        ImageView picture;
        TextView suitText;
    }

}
