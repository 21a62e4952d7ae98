package com.ralmerex.store.adapter;

import android.content.Context;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.syrerix.adapter.b_2;
import com.syrerix.d_2;
import com.example.online.R;

import java.util.List;

/**
 * Row adapter for coupons. Each row shows the validity period, the formatted price and the coupon
 * name.
 */
public class CouponAdapter extends b_2<CouponModel> {
	public CouponAdapter(Context activity, List<CouponModel> data, boolean openLoadMore) {
        super(activity, data, openLoadMore);
        

    }
	
	@Override
	protected int b() {
		return R.layout.coupon_item;
	}
	
	@Override
	protected void a(d_2 helper, CouponModel item, int position) {
		// The period is the start date, a hyphen, then the end date, with no spaces added.
		helper.a(R.id.tvCTime, item.getStartDate()+"-"+item.getEndDate());
		// The empty-string prefix turns the result of formatPrice into a String.
		helper.a(R.id.tvCPrice, ""+AppUtils.formatPrice(item.getPrice()));
		helper.a(R.id.tvCLimit, item.getCouponName());
	}
}
