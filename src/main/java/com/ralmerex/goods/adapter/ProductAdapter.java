/*
 * Binds Product items to list rows showing a picture, a type badge, a union-pool mark, the name,
 * stock, product code, the shop with an optional gold badge, and the price. Tapping a row opens
 * ProductInfoActivity with the product id, but only while the network is available. The row's tag
 * carries the bound product to that click handler.
 */
package com.ralmerex.goods.adapter;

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

public class ProductAdapter extends ItemClickAdapter<Product> {

    private Context context;
    private String goldIconUrl = "http://imgcdn.shop.example/static/service_goldsupplier.png";

    private double limit;
    private double amount;

    public ProductAdapter(Context context, List<Product> items, boolean showItemAnim) {
        super(context, items, showItemAnim);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Product product, int position) {

        ImageLoader.load(context, product.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));    //设置图片
        //商品类型标志
        if (product.getIsplatSelf() == 1) {
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);   //自营商品
        } else if (product.getIsUnion() == 1) {
            //联营商品
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        } else {
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }

        //联营库标志
        if (product.getIsUnion() == 1) {
            holder.findView(R.id.ivPool).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.ivPool).setVisibility(View.GONE);
        }

        holder.setText(R.id.tvGoodsName, product.getProductName());   //商品名称
        holder.setText(R.id.tvStockValue, "库存：" + product.getStocknum());   //商品库存
        holder.setText(R.id.tvProductSn, "编码：" + product.getProductSn());
        if (TextUtils.isEmpty(product.getShopName())) {
            // An empty shop name hides the whole shop row, gold badge included, so the gold flag
            // is checked only when a shop name exists.
            holder.findView(R.id.llShop).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tvShopName, "" + product.getShopName());   //店铺名称
            holder.findView(R.id.llShop).setVisibility(View.VISIBLE);
            //黄金供应商标志
            if (product.getIsGold() == 1) {
                // The gold badge image is fetched from the fixed remote address held in
                // goldIconUrl.
                ImageLoader.load(context, goldIconUrl, (ImageView) holder.findView(R.id.ivGold));
                holder.findView(R.id.ivGold).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.ivGold).setVisibility(View.GONE);
            }
        }

        holder.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(product.getCprice()));   //商品价格

        // Only the first row shows the top spacer view.
        if (position == 0) {
            holder.findView(R.id.viewTop).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.viewTop).setVisibility(View.GONE);
        }

        // The tag gives the click handler this row's product, which it reads from the clicked view
        // rather than from the captured parameter.
        holder.findView(R.id.llProduct).setTag(product);

        holder.setOnClickListener(R.id.llProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network connection a toast is shown and nothing is opened.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                Product product = (Product) v.getTag();
                // ProductInfoActivity receives the id under the extra key "productId".
                context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", product.getProductId()));
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_goods;
    }
}
