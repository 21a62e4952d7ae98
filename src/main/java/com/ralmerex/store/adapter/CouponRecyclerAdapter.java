/*
 * Fills rows of the uncoupon_item layout from coupon models for a RecyclerView; the list and the
 * load-more flag go to the ItemClickAdapter base, convert fills one row, and getItemLayoutId names
 * the layout.
 */
package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class CouponRecyclerAdapter extends ItemClickAdapter<CouponModel> {
	public CouponRecyclerAdapter(Context context, List<CouponModel> list,
			boolean isLoadMore) {
		super(context, list, isLoadMore);
	}


	@Override
	protected void convert(BaseViewHolder holder, CouponModel item, int position) {
	    // Same text rules as the list adapter: 0.0 gives the no-minimum text, any other threshold
	    // gives the 满…元可用 text, and the state label is always hidden.
	    if(item.getFullAmount() == 0.0){
	    	holder.setText(R.id.tvCContent, "不限消费额度");
	    }else{
	    	holder.setText(R.id.tvCContent, "满" + AppUtils.formatPrice(item.getFullAmount()) + "元可用");
	    }
		holder.setText(R.id.tvCTime,item.getStartDate() +"-"+item.getEndDate());
		holder.setText(R.id.tvCPrice, ""+AppUtils.formatPrice(item.getPrice()));
		holder.setVisibility(R.id.tvCstate, View.GONE);
		holder.setText(R.id.tvCLimit, item.getCouponName());
 	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.uncoupon_item;
	}
	
}
