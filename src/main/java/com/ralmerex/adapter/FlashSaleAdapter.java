/*
 * Supplies flash-sale product cells showing the current price in bold, the market price struck
 * through, and the default image. As in CommodityAdapter, setProducts only stores the list, so a
 * refresh must follow. The typeface and strike-through styling are applied once per inflated row
 * and carried along with the recycled view.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
 * @description 限时抢购
 */
public class FlashSaleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setProducts runs; getCount then returns 0.
	 */
	private List<Product> products;

	public FlashSaleAdapter(Context context) {
		this.context = context;
	}

	public void setProducts(List<Product> products) {
		// Does not redraw; notifyDataSetChanged has to follow for the new list to show.
		this.products = products;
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
		View view = null;
		FlashSaleHolder holder = null;
		Product product = (Product) getItem(position);
		if (convertView == null) {
			holder = new FlashSaleHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.xianshi_goods_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.ivPic);
			holder.priceView = (TextView) view.findViewById(R.id.tvPrice);
			// The bold face is set once at inflation; recycled rows keep it because no bind step
			// changes it.
			Typeface typeface = Typeface.create(Typeface.SANS_SERIF,
					Typeface.BOLD);
			holder.priceView.setTypeface(typeface);
			holder.marketPriceView = (TextView) view
					.findViewById(R.id.tvMktPrice);
			// setFlags replaces all paint flags with the strike-through flag alone, which is why
			// anti-aliasing is turned back on right after.
			holder.marketPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.marketPriceView.getPaint().setAntiAlias(true);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FlashSaleHolder) view.getTag();
		}
		holder.priceView.setText("￥" + AppUtils.formatPrice(product.getCprice()));
		holder.marketPriceView.setText("￥" + AppUtils.formatPrice(product.getMktprice()));

		// An empty image URL clears the icon.
		if (!TextUtils.isEmpty(product.getImgDefault())) {
			ImageLoader.load(context, product.getImgDefault(), holder.icon);
		} else {
			// Clearing through Glide cancels any Glide request targeting this view, so a recycled
			// cell does not keep an earlier product's image.
			com.bumptech.glide.Glide.with(context).clear(holder.icon);
		}

		return view;
	}

	class FlashSaleHolder {
		ImageView icon;
		TextView priceView;
		TextView marketPriceView;
	}

}
