/*
 * Fills clearance product rows with image, type badge, ivPool marker, name, stock, code, shop
 * block with gold icon, optional discount with a struck-through old price, and current price. Each
 * optional block is shown or hidden on every bind, so views reused from other rows do not keep
 * stale content. A tap on the row opens ProductInfoActivity for that row's product, but only when
 * AppUtils reports a network; otherwise it shows the not_network toast.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ClearanceProductAdapter extends ItemClickAdapter<Product> {

    private Context context;
    private String goldIconUrl = "http://img.store.example/static/service_goldsupplier.png";
    private double unusedDiscount;
    private double unusedPrice;

    public ClearanceProductAdapter(Context context, List<Product> list,
            boolean isAnimation) {
        super(context, list, isAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_clearance_product;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Product product,
            int position) {
        ImageLoader.load(context, product.getImgDefault(),
                (ImageView) holder.findView(R.id.ivPic));

        // getIsplatSelf() == 1 wins over getIsUnion() == 1, so a product with both shows icon_zy;
        // one with neither gets a transparent background, which removes a badge left by a reused
        // row.
        if (product.getIsplatSelf() == 1) {
            holder.findView(R.id.ivProducType)
                    .setBackgroundResource(R.drawable.icon_zy);
        } else if (product.getIsUnion() == 1) {
            holder.findView(R.id.ivProducType)
                    .setBackgroundResource(R.drawable.icon_ly);
        } else {
            holder.findView(R.id.ivProducType)
                    .setBackgroundResource(R.color.transparent);
        }

        // 拼购商品
        if (product.getIsUnion() == 1) {
            holder.findView(R.id.ivPool).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.ivPool).setVisibility(View.GONE);
        }

        holder.setText(R.id.tvGoodsName, product.getProductName());
        holder.setText(R.id.tvStockValue, "库存：" + product.getStocknum());
        holder.setText(R.id.tvProductSn, "编码：" + product.getProductSn());
        // 设置商铺名称，以及金牌供应商标识
        if (!TextUtils.isEmpty(product.getShopName())) {
            holder.setText(R.id.tvShopName, "" + product.getShopName());
            holder.findView(R.id.llShop).setVisibility(View.VISIBLE);

            // ivGold is handled only inside a non-empty shop block; with no shop name the whole
            // llShop is hidden, so ivGold needs no separate reset there.
            if (product.getIsGold() == 1) {
                ImageLoader.load(context, goldIconUrl,
                        (ImageView) holder.findView(R.id.ivGold));

                holder.findView(R.id.ivGold).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.ivGold).setVisibility(View.GONE);
            }


        } else {
            holder.findView(R.id.llShop).setVisibility(View.GONE);
        }


        // The discount description decides both the discount label and the old price; without it
        // both are hidden and only the current price remains.
        if (TextUtils.isEmpty(product.getDisCountDesc())) {
            holder.findView(R.id.tvDisCount).setVisibility(View.GONE);
            holder.findView(R.id.tvOldPrice).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.tvDisCount).setVisibility(View.VISIBLE);
            holder.findView(R.id.tvOldPrice).setVisibility(View.VISIBLE);

            holder.setText(R.id.tvDisCount, "" + product.getDisCountDesc());

            holder.setText(R.id.tvOldPrice,
                    "￥" + AppUtils.formatPrice(product.getOldPrice()));

            TextView oldPrice = (TextView) holder.findView(R.id.tvOldPrice);
            // setFlags replaces all paint flags with strike-through, clearing anti-aliasing, which
            // is why anti-aliasing is switched back on right after.
            oldPrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            oldPrice.getPaint().setAntiAlias(true);// 抗锯齿
        }

        // The current price always shows, formatted by AppUtils.formatPrice; unlike the old price,
        // no ￥ prefix is added here.
        holder.setText(R.id.tvPrice, "" + AppUtils.formatPrice(product.getCprice()));

        // 第一个item设置topview可显示
        if (position == 0) {

            holder.findView(R.id.viewTop).setVisibility(View.VISIBLE);
        } else {

            holder.findView(R.id.viewTop).setVisibility(View.GONE);
        }

        // 设置tag
        holder.findView(R.id.llProduct).setTag(product);

        holder.setOnClickListener(R.id.llProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap ends after the toast and no detail screen is opened.
                if (!AppUtils.isNetworkAvailable()) {

                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                // The product comes back from llProduct's tag set during bind, and its
                // getProductId() goes to the detail screen as the productId extra.
                Product product = (Product) v.getTag();
                context.startActivity(new Intent(context,
                        ProductInfoActivity.class).putExtra("productId",
                        product.getProductId()));
            }
        });
    }
}
