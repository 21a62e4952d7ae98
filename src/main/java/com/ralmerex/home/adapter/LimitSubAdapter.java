/*
 * Binds limited-time discount products into rows with image, source badge, product name and the
 * minimum deposit, written as "定金：" followed by the formatted amount and "元".
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * 限时折扣商品适配器
 * 
 *
 */
public class LimitSubAdapter extends ItemClickAdapter<ActivityProduct> {
	private Context context;
	public LimitSubAdapter(Context context, List<ActivityProduct> mList, boolean isOpenLoadMore) {
		super(context, mList, isOpenLoadMore);
		this.context=context;
	}

	@Override
	protected void convert(BaseViewHolder holder, final ActivityProduct item, int position) {

		ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
		// Self-operated takes priority over union; with neither flag the badge background is made
		// transparent, so recycled rows show no badge.
		if(item.getIsplatSelf()==1){
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
		}else if(item.getIsUnion()==1){
			holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
		}else{
			holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
		}
		// The name is passed as is, so a null name goes straight to setText.
		holder.setText(R.id.tvProductName,item.getProductName());
		holder.setText(R.id.tvMinDeposit,"定金："+AppUtils.formatNumber(item.getMinDeposit())+"元");
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_limit_sub;
	}
}
