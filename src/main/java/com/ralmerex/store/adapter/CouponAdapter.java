/*
 * Binds each coupon to the coupon_item layout, showing the validity period as start and end date
 * joined by '-', the formatted price and the coupon name.
 */
package com.ralmerex.store.adapter;

import android.content.Context;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class CouponAdapter extends ItemClickAdapter<CouponModel> {
	public CouponAdapter(Context activity, List<CouponModel> data, boolean openLoadMore) {
        super(activity, data, openLoadMore);
        

    }
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.coupon_item;
	}
	
	@Override
	protected void convert(BaseViewHolder helper, CouponModel item, int position) {
		helper.setText(R.id.tvCTime, item.getStartDate()+"-"+item.getEndDate());
		// Concatenating with "" turns the formatPrice result into a String, whatever its type,
		// before it is set.
		helper.setText(R.id.tvCPrice, ""+AppUtils.formatPrice(item.getPrice()));
		helper.setText(R.id.tvCLimit, item.getCouponName());
	}
}
