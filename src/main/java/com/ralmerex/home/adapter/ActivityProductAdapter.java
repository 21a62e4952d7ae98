/*
 * Binds each activity product into a row: cover image, a source badge, a pool marker, name, an
 * optional shop row with a gold-supplier icon, and the deposit text. The product is stored as the
 * tag of the row container. The single click listener reads it back at tap time and opens the
 * product detail screen with its id, unless the network check fails, in which case it shows a
 * toast instead.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.Product;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * 活动商品列表
 * 
 *
 */
public class ActivityProductAdapter extends ItemClickAdapter<Product> {
    /**
     * Context used both for image loading and for starting the detail activity.
     */
    private Context context;
    public ActivityProductAdapter(Context context, List<Product> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Product item, int position) {

        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        // Self-operated wins over union, so an item with both flags at 1 gets the icon_zy badge.
        // With neither flag the badge gets a transparent background, so a recycled row shows no
        // badge.
        if(item.getIsplatSelf()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        }else if(item.getIsUnion()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        }else{
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        // The pool marker depends only on the union flag, independent of which badge was chosen
        // above.
        if(item.getIsUnion()==1){
            holder.findView(R.id.ivPool).setVisibility(View.VISIBLE);
        }else{
            holder.findView(R.id.ivPool).setVisibility(View.GONE);
        }
        holder.setText(R.id.tvGoodsName, item.getProductName());

        if (!TextUtils.isEmpty(item.getShopName())) {
            holder.setText(R.id.tvShopName, "" + item.getShopName());


              holder.findView(R.id.llShop).setVisibility(View.VISIBLE);

              // The gold icon is only considered when a shop name exists; otherwise the whole shop
              // row, icon included, is gone.
              if(item.getIsGold()==1){
                  ImageLoader.load(context,goldIconUrl, (ImageView) holder.findView(R.id.ivGold));
                  holder.findView(R.id.ivGold).setVisibility(View.VISIBLE);
              }else{
                  holder.findView(R.id.ivGold).setVisibility(View.GONE);
              }


        } else {
            holder.findView(R.id.llShop).setVisibility(View.GONE);
        }
        holder.setText(R.id.tvDeposit,"定金："+ AppUtils.formatNumber(item.getDeposit())+"元");

        holder.findView(R.id.llProduct).setTag(item);
        holder.setOnClickListener(R.id.llProduct, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product is read from the clicked view's tag rather than from the captured
                // item, so the tap opens whichever product was last bound to this row.
                if(!AppUtils.isNetworkAvailable()){
                    AppUtils.showToastResource(R.string.not_network);
                }else{
                    Product p = (Product) view.getTag();
                    context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId",p.getProductId()));
                }

            }
        });

    }
    /**
     * Remote image for the gold-supplier badge, loaded into ivGold when isGold is 1.
     */
    private String goldIconUrl="http://imgcdn.store.example/static/service_goldsupplier.png";//供应商级别是金牌供应商标识
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_activity_product;
    }

}
