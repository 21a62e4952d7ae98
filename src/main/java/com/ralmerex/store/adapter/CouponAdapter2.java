/*
 * Feeds coupon rows to an AdapterView from a list that starts out null and is replaced whole by
 * setCoupons, which also tells the view to redraw. getView inflates the coupon row layout only
 * when no recycled view is offered. It keeps the five text views in a holder stored as the view's
 * tag, and on reuse it reads that holder back instead of searching the layout again. Each row
 * shows the spend threshold, the date range, the formatted price and the coupon name, and it hides
 * the state label.
 */
package com.ralmerex.store.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CouponAdapter2 extends BaseAdapter{
	 private List<CouponModel> coupons; 
	 
    public void setCoupons(List<CouponModel> coupons) {
    	this.coupons = coupons;
    	notifyDataSetChanged();
    } 
	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows until setCoupons supplies a
		// list.
		return coupons==null?0:coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ; 
 		CouponViewHolder viewHolder;
		 CouponModel couponModel = (CouponModel) getItem(position);
		 if(convertView == null){
				viewHolder = new CouponViewHolder();
				
			    view = AppUtils.inflateView(R.layout.uncoupon_item);
			    //根据回去资源文件布局中的各控件的id，给这里所有的控件设置
			    viewHolder.stateView = (TextView) view.findViewById(R.id.tvCstate);
			    viewHolder.contentView =(TextView) view.findViewById(R.id.tvCContent);
			    viewHolder.timeView = (TextView) view.findViewById(R.id.tvCTime);
			    viewHolder.priceView =(TextView) view.findViewById(R.id.tvCPrice);
			    viewHolder.limitView = (TextView) view.findViewById(R.id.tvCLimit);
			    
			    /**
			     * 将viewHolder设置给view,对象可以设置任意东西
			     */
			    view.setTag(viewHolder);
			    
			}else{
				view = convertView;
				//取出viewHolderm对象，一般就是取出跟保存进去的类型一致
				viewHolder = (CouponViewHolder) view.getTag();
			}
		    // A threshold of exactly 0.0 shows the no-minimum text; any other value, say 50, shows
		    // 满, then the formatted 50, then 元可用.
		    if(couponModel.getFullAmount() == 0.0){
		    	viewHolder.contentView.setText("不限消费额度");
		    }else{
		    	viewHolder.contentView.setText("满" + AppUtils.formatPrice(couponModel.getFullAmount()) + "元可用");
		    }
			viewHolder.timeView.setText(couponModel.getStartDate() +"-"+couponModel.getEndDate());
			viewHolder.priceView.setText("" + AppUtils.formatPrice(couponModel.getPrice()));
			viewHolder.stateView.setVisibility(View.GONE);
			viewHolder.limitView.setText(couponModel.getCouponName());
			
		return view;
	}
	
	class CouponViewHolder {
		TextView stateView;
		TextView contentView;
		TextView timeView;
		TextView limitView;
		TextView priceView;
	}
	 
 
}
