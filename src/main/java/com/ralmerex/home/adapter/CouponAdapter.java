package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.model.Coupon;
import com.ralmerex.util.AppUtils;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class CouponAdapter extends ItemClickAdapter<Coupon>
{

	private Context context;

	public CouponAdapter(Context context, List<Coupon> data, boolean b)
	{
		super(context, data, b);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder holder, Coupon t, int position)
	{
		// Appending "" turns each value into a String, so a null field shows as the text "null".
		holder.setText2(R.id.tvCouponName, t.getShopName()+"");
		holder.setText2(R.id.tvPrice, AppUtils.formatNumber(t.getPrice())+"");
		holder.setText2(R.id.tvRulesRemark, t.getRulesRemark()+"");
		// The needMoney value is formatted like the price and then prefixed with ￥.
		holder.setText2(R.id.tvNeedMoney, "￥"+AppUtils.formatNumber(t.getNeedMoney()));
		
	}

	@Override
	protected int getItemLayoutId()
	{
		return R.layout.item_coupon;
	}

}
