/*
 * Binds Product items into item_recommend_product rows for the item-click adapter base, which
 * inflates that layout and calls convert for each row. Each row shows the image, a badge from the
 * self-run and joint flags, the name and the current price. The discount label and a
 * struck-through old price appear only when the item has a discount description.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ProductAdapter extends ItemClickAdapter<Product> {
	private Context context2;
	
	public ProductAdapter(Context context, List<Product> datas, boolean canLoadMore) {
		super(context, datas, canLoadMore);
		this.context2 = context;
    }

	@Override
	protected void convert(BaseViewHolder holder, Product item, int pos) {
		ImageLoader.load(context2, item.getImgDefault(), (ImageView)holder.findView(R.id.ivPic));
		// Self-run is checked before joint, so an item with both flags gets the self-run badge. A
		// transparent background clears any badge left from a reused row.
		if( item.getIsplatSelf()==1){//自营
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
		}else  if( item.getIsUnion()==1){//联营
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
		}
		else  {
			holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
		}
		holder.setText(R.id.tvProductName, ""+item.getProductName());
		holder.setText(R.id.tvCPrice, ""+AppUtils.formatNumber(item.getCprice()));
		// Both branches set visibility explicitly because views are reused: a row that showed a
		// discount must hide it again for an item without one.
		if(TextUtils.isEmpty(item.getDisCountDesc())) {
			holder.findView(R.id.tvDisCount).setVisibility(View.GONE);;
		holder.findView(R.id.tvOldPrice).setVisibility(View.GONE);
		}else{
			holder.findView(R.id.tvDisCount).setVisibility(View.VISIBLE);;
			holder.setText(R.id.tvDisCount, ""+item.getDisCountDesc());
			holder.findView(R.id.tvOldPrice).setVisibility(View.VISIBLE);
			holder.setText(R.id.tvOldPrice, "￥"+AppUtils.formatNumber(item.getOldPrice()));
			((TextView) holder.findView(R.id.tvOldPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			((TextView) holder.findView(R.id.tvOldPrice)).getPaint().setAntiAlias(true);//抗锯齿
		}
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_recommend_product;
	}
}
