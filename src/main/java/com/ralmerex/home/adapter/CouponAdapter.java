package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.model.Coupon;
import com.ralmerex.util.AppUtils;
import com.syrerix.adapter.b_2;
import com.syrerix.d_2;
import com.example.online.R;

import java.util.List;

public class CouponAdapter extends b_2<Coupon>
{

	private Context context;

	public CouponAdapter(Context context, List<Coupon> data, boolean b)
	{
		super(context, data, b);
		this.context = context;
	}

	@Override
	protected void a(d_2 holder, Coupon t, int position)
	{
		// Appending "" turns each value into a String, so a null field shows as the text "null".
		holder.a(R.id.tvCouponName, t.getShopName()+"");
		holder.a(R.id.tvPrice, AppUtils.formatNumber(t.getPrice())+"");
		holder.a(R.id.tvRulesRemark, t.getRulesRemark()+"");
		// The needMoney value is formatted like the price and then prefixed with ￥.
		holder.a(R.id.tvNeedMoney, "￥"+AppUtils.formatNumber(t.getNeedMoney()));
		
	}

	@Override
	protected int b()
	{
		return R.layout.item_coupon;
	}

}
