/*
 * Binds an order's products into rows of image, name, quantity, product code and price. The base
 * ItemClickAdapter calls convert for each item and inflates the layout from getItemLayoutId.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * @desc 订单中的商品列表
 */
public class OrderProductAdapter extends ItemClickAdapter<Product> {
    private Context context;

    public OrderProductAdapter(Context context, List<Product> mlist) {
        //适配器初始化
        super(context, mlist,false);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product item, int position) {
        //图片
        ImageView itemImg = (ImageView) holder.findView(R.id.ivPic);
        ImageLoader.load(context,item.getImgDefault(),itemImg);

        holder.setText(R.id.tvGoodsName,item.getProductName()) ;
        // Quantity is shown with an X prefix; for example, a buy count of 3 displays "X3".
        holder.setText(R.id.tvNumber,"X"+item.getBuyNum()) ;
        holder.setText(R.id.tvGoodsSn,"编码："+item.getProductSn()) ;
        // Price goes through AppUtils.formatNumber with a yuan sign prefix.
        holder.setText(R.id.tvPrice,"￥"+ AppUtils.formatNumber(item.getCprice()));
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_goods_order;
    }
}
