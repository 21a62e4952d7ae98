/*
 * Binds Shop items into item_shop rows for the item-click adapter base, loading each shop's logo
 * into the image and its name into the text.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.Shop;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ShopAdapter extends ItemClickAdapter<Shop> {
	/**
	 * Keeps the constructor's Context for the image loads in convert.
	 */
	private Context context2;
	
	public ShopAdapter(Context context, List<Shop> datas, boolean canLoadMore) {
		super(context, datas, canLoadMore);
		this.context2 = context;
    }

	@Override
	protected void convert(BaseViewHolder holder, Shop item, int pos) {
		ImageLoader.load(context2, item.getLogo(), (ImageView)holder.findView(R.id.ivPic));
		holder.setText(R.id.tvShopName, ""+item.getShopName());
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_shop;
	}
}
