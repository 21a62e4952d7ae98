/*
 * Binds one ordered goods line to an item_product_order row: picture, name, quantity after an x,
 * product code, and the price formatted by AppUtils.formatPrice behind a yuan sign.
 * SupplierOrderAdapter creates one of these for each order card's nested list.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ItemGoods;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class OrderItemAdapter extends ItemClickAdapter<ItemGoods> {
    /**
     * Kept for ImageLoader.load, which is given this Context for every row.
     */
    private Context context;
    public OrderItemAdapter(Context context, List<ItemGoods> data, boolean optionMoreLayout) {
        super(context, data, optionMoreLayout);
        this.context=context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_order;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemGoods item, int position) {
        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        holder.setText(R.id.tvGoodsName, "" + item.getProductName());
        holder.setText(R.id.tvNums, "x " + item.getNums());
        holder.setText(R.id.tvGoodsSn, "编码：" + item.getProductSn());
        holder.setText(R.id.tvCPrice, "￥" + AppUtils.formatPrice(item.getCprice()));


    }
}
