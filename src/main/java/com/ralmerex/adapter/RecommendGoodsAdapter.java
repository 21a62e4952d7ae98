/*
 * Binds recommended products, each an image, a name and a bold price; setProducts replaces the
 * list and redraws.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class RecommendGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<Product> products;
	private BitmapRotator helper;

	public RecommendGoodsAdapter(Context context) {
		this.context = context;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 网格测量时直接复用已有的 view
		if (parent instanceof MyGridView) {
			if (convertView != null) {
				boolean isMeasuring = ((MyGridView) parent).isOnMeasure;
				if (isMeasuring) {
					return convertView;
				}
			}
		}
		Product product = (Product) getItem(position);
		ProductHolder holder;
		if (convertView == null) {
			holder = new ProductHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuijian_goods_item, null);
			holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
			// The typeface is applied once, at inflation, and recycled rows keep it.
			Typeface typeFace = Typeface.create(Typeface.SANS_SERIF,
					Typeface.BOLD);
			holder.priceView.setTypeface(typeFace);
			convertView.setTag(holder);
		} else {
			holder = (ProductHolder) convertView.getTag();
		}
		ImageLoader.load(context, product.getImgDefault(), holder.picView);
		holder.nameView.setText(product.getProductName());
		// The price is prefixed with a currency sign and formatted by AppUtils.formatPrice.
		holder.priceView.setText("￥" + AppUtils.formatPrice(product.getCprice()));
		return convertView;

	}

	class ProductHolder {
		ImageView picView;
		TextView nameView, priceView;
	}
}
