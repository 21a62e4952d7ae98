/*
 * Binds each group-buying preview product into a row: cover image, a source badge, the shop name,
 * the product name, and the lowest price with a currency sign. Rows are reused, so every field is
 * written on every bind, including empty values.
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
 * 成团预告商品列表
 *
 *
 */
public class GroupNoticeProductAdapter extends ItemClickAdapter<ActivityProduct> {
    private Context context;

    public GroupNoticeProductAdapter(Context context, List<ActivityProduct> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ActivityProduct item, int position) {

        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        // The self-operated flag takes priority over the union flag; with neither, a transparent
        // background clears any badge left from a recycled row.
        if(item.getIsplatSelf()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        }else if(item.getIsUnion()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        }else{
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        // The shop name is written when it is non-empty, otherwise cleared.
        if (!TextUtils.isEmpty(item.getShopName())) {
            holder.setText(R.id.tvShopName, "" + item.getShopName());
        } else {
            holder.setText(R.id.tvShopName, "");
        }
        // Appending "" turns a null name into the text "null" rather than passing null to the
        // view.
        holder.setText(R.id.tvProductName,item.getProductName()+"");
        // minPrice goes through AppUtils.formatNumber before the yuan sign is prefixed.
        holder.setText(R.id.tvMinPrice,"￥"+ AppUtils.formatNumber(item.getMinPrice()));
        
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_group_notice_product;
    }
}
