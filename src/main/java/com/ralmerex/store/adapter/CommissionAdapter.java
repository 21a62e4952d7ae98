/*
 * Shows commission records as rows with the order number, product image, name and code, a coloured
 * settlement-state badge, the total price and the settled commission amount. The list is set
 * through setCommissions and read by getCount, getItem and getView. getView builds a row once,
 * keeps its views in a holder stored in the view tag, and rebinds every field on each call.
 */
package com.ralmerex.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Commission;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CommissionAdapter extends BaseAdapter {
	private List<Commission> commissions;
	private Context context;

	public CommissionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the list reference; nothing here notifies the view, so rows change once
	 * notifyDataSetChanged runs.
	 */
	public void setCommissions(List<Commission> commissions) {
		this.commissions = commissions;
	}

	@Override
	public int getCount() {
		return commissions == null ? 0 : commissions.size();
	}

	@Override
	public Object getItem(int position) {
		return commissions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	   
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Commission item = (Commission) getItem(position);
		CommissionHolder holder = null;
		if (convertView == null) {
			holder = new CommissionHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_promotion_com, null);
			holder.orderSnView = (TextView) convertView
					.findViewById(R.id.tvOrderSn);
			holder.createTimeView = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.goodsNameView = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.goodsSnView = (TextView) convertView
					.findViewById(R.id.tvGoodsSn);
			holder.stateView = (TextView) convertView
					.findViewById(R.id.tvState);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.commissionView = (TextView) convertView
					.findViewById(R.id.tvCommission);
			// One bold sans-serif face is made per inflated row and shared by the price and
			// commission views.
			Typeface fontFace=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.priceView.setTypeface(fontFace);
			holder.commissionView.setTypeface(fontFace);
			convertView.setTag(holder);
		} else {
			holder = (CommissionHolder) convertView.getTag();
		}
		holder.orderSnView.setText("订单编号：" + item.getOrderSn());
		// The creation time is still written, but the view is hidden on every bind.
		holder.createTimeView.setText(item.getCreateTime());
		holder.createTimeView.setVisibility(View.GONE);
		holder.goodsNameView.setText(item.getProductName());
		holder.goodsSnView.setText("编码：" + item.getProductSn());
		holder.stateView.setText(item.getSettlementState());

		// The badge takes its colour from getCstateColor, read as hex digits with '#' prefixed, so
		// "33AA55" becomes "#33AA55"; that colour is used for both the 1 px stroke and the fill,
		// with a 35 px corner radius.
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(35);
		shape.setStroke(1, Color.parseColor("#" + item.getCstateColor()));
		shape.setColor(Color.parseColor("#" + item.getCstateColor()));
		holder.stateView.setBackground(shape);

		holder.priceView.setText("￥"
				+ AppUtils.formatPrice(item.getTtlprice()));
		holder.commissionView.setText("￥"
				+ AppUtils.formatPrice(item.getSettlementAmount()));
		// Without an image URL a fixed drawable is set instead, which also replaces whatever image
		// a recycled row held.
		if (!TextUtils.isEmpty(item.getImgDefault())) {
			 com.bumptech.glide.Glide.with(context).load(item.getImgDefault())
              .into(holder.picView);
		} else {
			holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
		}

		return convertView;
	}

	class CommissionHolder {
		TextView orderSnView;
		TextView createTimeView;
		ImageView picView;
		TextView goodsNameView;
		TextView goodsSnView;
		TextView stateView;
		TextView priceView;
		TextView commissionView;
	}

}
