/*
 * Supplies product rows for a plain list, each showing name, product number, formatted price,
 * stock count and the default image. setProducts only swaps the list reference and, unlike the
 * category adapters, does not call notifyDataSetChanged, so the caller must refresh after setting
 * data. Child views are looked up once per inflated row and cached in CommodityHolder through the
 * view tag.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

/**
 * @description  商品列表类型adapter
 */
public class CommodityAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setProducts runs; getCount then returns 0.
     */
    private List<Product> products;

    public CommodityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw; notifyDataSetChanged has to follow for the new list to show.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check, since it is only reached for positions below getCount.
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CommodityHolder holder = null;
        Product product = (Product) getItem(position);
        // All child views are found once here, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new CommodityHolder();
            view = AppUtils.inflateView(R.layout.commodity_item);
            holder.icon = (ImageView) view.findViewById(R.id.ivPic);
            holder.name = (TextView) view.findViewById(R.id.tvName);
            holder.status = (TextView) view.findViewById(R.id.tvStatue);
            holder.barcode = (TextView) view.findViewById(R.id.tvBarcode);
            holder.goodsSn = (TextView) view.findViewById(R.id.tvGoodsSn);
            holder.price = (TextView) view.findViewById(R.id.tvPrice);
            holder.stock = (TextView) view.findViewById(R.id.tvStockValue);
            holder.spec = (TextView) view.findViewById(R.id.tvSpeValue);
            holder.best = (TextView) view.findViewById(R.id.tvBest);
            holder.original = (TextView) view.findViewById(R.id.tvOriginal);
            holder.jxsq = (TextView) view.findViewById(R.id.tvJxsq);
            holder.tuangou = (TextView) view.findViewById(R.id.tvTuangou);
            holder.tejia = (TextView) view.findViewById(R.id.tvTejia);
            holder.business = (TextView) view.findViewById(R.id.tvBusiness);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommodityHolder) view.getTag();
        }
        holder.name.setText(product.getProductName());
        holder.goodsSn.setText(product.getProductSn());
        // The price is formatted by AppUtils.formatPrice and prefixed with the currency sign.
        holder.price.setText("￥" + AppUtils.formatPrice(product.getCprice()));
        // Concatenating with an empty string makes sure setText receives text whatever type the
        // stock getter returns.
        holder.stock.setText("" + product.getStocknum());

        // An empty image URL clears the icon.
        if (!TextUtils.isEmpty(product.getImgDefault())) {
            ImageLoader.load(context, product.getImgDefault(), holder.icon);
        } else {
            // Clearing through Glide cancels any Glide request targeting this view and empties it,
            // so a previous product's image does not stay on a recycled row.
            com.bumptech.glide.Glide.with(context).clear(holder.icon);
        }
        return view;
    }

    class CommodityHolder {
        ImageView icon;
        TextView name;
        TextView barcode;
        TextView status;
        TextView goodsSn;
        TextView price;
        TextView stock;
        TextView spec;
        TextView best;
        TextView original;
        TextView jxsq;
        TextView tuangou;
        TextView tejia;
        TextView business;
    }


}
