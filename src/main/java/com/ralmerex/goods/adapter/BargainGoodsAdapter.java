/*
 * Renders bargain goods rows with name, end time, original and floor price, and a cover image,
 * using defaults when fields are empty. setGoods replaces the list and triggers a redraw. getView
 * inflates a row once, caches its views in a holder stored on the row's tag, and rebinds every
 * shown field on each call so recycled rows don't keep old values.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Goods;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class BargainGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> goods;

    public BargainGoodsAdapter( Context context) {
        this.context = context;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
        // The redraw is requested here, so callers need not notify after setting.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return goods == null ? 0:goods.size();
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

        // Goes through getItem, which indexes the list directly; getCount keeps positions within
        // its size.
        Goods item = (Goods)getItem(position);
        BargainViewHolder holder;

        //初始化ViewHolder容器
        if(convertView == null){
            holder = new BargainViewHolder();

            //加载
            convertView = AppUtils.inflateView(R.layout.item_bargain);

            //定位
            holder.picView = (ImageView)convertView.findViewById(R.id.ivPic);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvGoodsName);
            holder.oldPriceView = (TextView)convertView.findViewById(R.id.tvOldSalePrice);
            holder.priceView = (TextView)convertView.findViewById(R.id.tvPrice);
            holder.endTimeView = (TextView)convertView.findViewById(R.id.tvEndTime);
            holder.extraView = (TextView)convertView.findViewById(R.id.tvQkj);

            convertView.setTag(holder);
        }else{
            holder = (BargainViewHolder) convertView.getTag();
        }

        //显示商品名字
        if(!TextUtils.isEmpty(item.getGoodsName())){
            holder.nameView.setText(item.getGoodsName()+"");
        }else {
            // Placeholder label shown when the name is null or empty.
            holder.nameView.setText("商品名称");
        }
        //结束显示
        if (!TextUtils.isEmpty(item.getEndTimeDesc())){
            holder.endTimeView.setText("结束时间："+item.getEndTimeDesc());
        }else {
            // Cleared explicitly rather than left alone, since a recycled row may still show the
            // previous item's end time.
            holder.endTimeView.setText("");
        }
        //显示价格
        holder.oldPriceView.setText("￥"+ AppUtils.formatPrice(item.getOldSalePrice()));
        holder.priceView.setText("￥"+ AppUtils.formatPrice(item.getFloorPrice()));

        //显示商品图片
        if(!TextUtils.isEmpty(item.getImgDefault())){
            ImageLoader.load(context,item.getImgDefault(),holder.picView);
        }else {
            // Placeholder drawable used when the item has no image URL; it also replaces any image
            // left on a recycled row.
            holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
        }
        return convertView;
    }

    class BargainViewHolder{
        ImageView picView;
        TextView nameView;
        TextView priceView;
        TextView oldPriceView;
        TextView endTimeView;
        TextView extraView;
    }
}
