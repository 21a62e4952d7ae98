/*
 * Binds coupon fields into item_coupon rows through the ItemClickAdapter base: shop name,
 * formatted price, rules remark and the minimum spend with a currency sign.
 */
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

	public CouponAdapter(Context context, List<Coupon> data, boolean isOpenLoadMore)
	{
		super(context, data, isOpenLoadMore);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder holder, Coupon coupon, int position)
	{
		// Concatenating with "" turns each value into a String for setText; a null value shows as
		// the text "null".
		holder.setText(R.id.tvCouponName, coupon.getShopName()+"");
		holder.setText(R.id.tvPrice, AppUtils.formatNumber(coupon.getPrice())+"");
		holder.setText(R.id.tvRulesRemark, coupon.getRulesRemark()+"");
		holder.setText(R.id.tvNeedMoney, "￥"+AppUtils.formatNumber(coupon.getNeedMoney()));
		
	}

	@Override
	protected int getItemLayoutId()
	{
		return R.layout.item_coupon;
	}

}
