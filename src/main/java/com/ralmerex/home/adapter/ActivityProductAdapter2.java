/*
 * Binds ActivityProduct items into rows of the item_czg_product layout for the item-click adapter
 * base, which inflates that layout and calls convert for each row. Each row shows the image, a
 * badge chosen from the self-run and joint flags, the name, the minimum price and the cprice, with
 * the cprice struck through.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ActivityProductAdapter2 extends ItemClickAdapter<ActivityProduct> {
	private Context context2;
	
	public ActivityProductAdapter2(Context context, List<ActivityProduct> datas, boolean canLoadMore) {
		super(context, datas, canLoadMore);
		this.context2 = context;
    }

	@Override
	protected void convert(BaseViewHolder holder, ActivityProduct item, int pos) {
		ImageLoader.load(context2, item.getImgDefault(), (ImageView)holder.findView(R.id.ivPic));
		// The self-run flag is checked first, so an item with both flags set gets the self-run
		// badge. With neither flag, the background is set to transparent so a reused row drops its
		// old badge.
		if( item.getIsplatSelf()==1){//自营
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
		}else  if( item.getIsUnion()==1){//联营
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
		}
		else  {
			holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
		}
		holder.setText(R.id.tvProductName, ""+item.getProductName());
		holder.setText(R.id.tvPrice, "￥"+AppUtils.formatNumber(item.getMinPrice()));
		holder.setText(R.id.tvMktPrice, "￥"+AppUtils.formatNumber(item.getCprice()));
		((TextView) holder.findView(R.id.tvMktPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		((TextView) holder.findView(R.id.tvMktPrice)).getPaint().setAntiAlias(true);//抗锯齿
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_czg_product;
	}
}
