/*
 * Binds each group-buy product into a row showing cover image, source badge, shop name, product
 * name and lowest price. Each bind rewrites every view and clears the shop name when it is empty,
 * so recycled rows keep no values from an earlier product.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 *  团购商品列表
 * 
 *
 */
public class GroupProductAdapter extends ItemClickAdapter<ActivityProduct> {
    private Context context;
    public GroupProductAdapter(Context context, List<ActivityProduct> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ActivityProduct item, int position) {

        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        // Badge order: icon_zy when self-operated, else icon_ly when union, else transparent. An
        // item flagged both ways shows icon_zy.
        if(item.getIsplatSelf()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        }else if(item.getIsUnion()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        }else{
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        // The shop name is set when present and cleared otherwise.
        if (!TextUtils.isEmpty(item.getShopName())) {
            holder.setText(R.id.tvShopName, "" + item.getShopName());
        } else {
            holder.setText(R.id.tvShopName, "");
        }
        // Concatenating with "" means a null product name is shown as the text "null".
        holder.setText(R.id.tvProductName,item.getProductName()+"");
        // The lowest price is formatted by AppUtils.formatNumber, then prefixed with the yuan
        // sign.
        holder.setText(R.id.tvMinPrice,"￥"+AppUtils.formatNumber(item.getMinPrice()));
        
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_group_product;
    }
}
