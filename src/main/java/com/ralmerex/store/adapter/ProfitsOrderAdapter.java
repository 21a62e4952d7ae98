/*
 * Lists profit orders, each row showing the order number, product image, name and code, a coloured
 * order-state badge, the total price and the money amount. setOrders replaces the list and
 * redraws. getView inflates a row once, keeps its views in a holder stored as the view tag, and on
 * every call rebinds all fields from the item at that position. Images go through ImageLoader when
 * a URL is present.
 */
package com.ralmerex.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class ProfitsOrderAdapter extends BaseAdapter {
    private List<ProfitsOrder> orders;
    private Context context;

    public ProfitsOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, and notifyDataSetChanged is called straight away.
     */
    public void setOrders(List<ProfitsOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable when the list changes.
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfitsOrder item = (ProfitsOrder) getItem(position);
        ProfitsOrderHolder holder = null;
        if (convertView == null) {
            holder = new ProfitsOrderHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_profits_order, null);
            holder.orderSnView = (TextView) convertView
                    .findViewById(R.id.tvOrderSn);
            holder.createTimeView = (TextView) convertView
                    .findViewById(R.id.tvCreateTime);
            holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.goodsNameView = (TextView) convertView
                    .findViewById(R.id.tvGoodsName);
            holder.goodsSnView = (TextView) convertView
                    .findViewById(R.id.tvGoodsSn);
            holder.stateView = (TextView) convertView
                    .findViewById(R.id.tvState);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.tvPrice);
            holder.moneyView=(TextView) convertView.findViewById(R.id.tvMoney); 
            // The bold face is applied only to a newly inflated row; recycled rows keep it.
            Typeface fontFace=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            holder.priceView.setTypeface(fontFace);
            holder.moneyView.setTypeface(fontFace);
            convertView.setTag(holder);
        } else {
            holder = (ProfitsOrderHolder) convertView.getTag();
        }
        holder.orderSnView.setText("订单编号：" + item.getOrderSn());
        holder.createTimeView.setText(item.getCreateTime());
        // The creation time is filled in, but the view is hidden on every bind.
        holder.createTimeView.setVisibility(View.GONE);
        
        holder.goodsNameView.setText(item.getProductName());
        holder.goodsSnView.setText("编码：" + item.getProductSn());
        holder.stateView.setText(item.getcState());
        
        // The state colour from getCstateColor is read as hex digits with '#' prefixed, so
        // "FF6600" becomes "#FF6600"; it fills the badge and its 1 px stroke, with a 35 px corner
        // radius.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(35);
        shape.setStroke(1, Color.parseColor("#" + item.getCstateColor()));
        shape.setColor(Color.parseColor("#" + item.getCstateColor()));
        holder.stateView.setBackground(shape);
        
        // Both amounts pass through AppUtils.formatPrice and get a ￥ prefix.
        holder.priceView.setText("￥"+ AppUtils.formatPrice(item.getTtlprice()));
        holder.moneyView.setText("￥"+AppUtils.formatPrice(item.getMoney()));
        // When the URL is empty a fixed drawable is set, replacing any picture left from a
        // recycled row.
        if (!TextUtils.isEmpty(item.getImgDefault())) {
        	ImageLoader.load(context,item.getImgDefault(),holder.picView);
        }else{
        	holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
        }
        
        
        return convertView;
    }

    class ProfitsOrderHolder {
        TextView orderSnView;
        TextView createTimeView;
        ImageView picView;
        TextView goodsNameView;
        TextView goodsSnView;
        TextView stateView;
        TextView priceView;
        TextView moneyView;
    }

}
