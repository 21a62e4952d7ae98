/*
 * Lists coupons for selection. Each row shows a selected or unselected icon from the coupon's own
 * isSelect flag, along with its validity period, amount and name. Selection state lives in the
 * CouponModel objects, so changing it means updating them and then refreshing the list.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {

    private Context context;

    private List<CouponModel> coupons;

    public SelectCouponAdapter(Context context) {
        this.context = context;
    }

    public void setCoupons(List<CouponModel> coupons) {
        // Only stores the list; the caller must call notifyDataSetChanged to redraw. A null list
        // gives zero rows.
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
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

        CouponModel info = (CouponModel) getItem(position);

        // A fresh row is inflated on every call and convertView is not reused, so each row's icon
        // and texts come only from this coupon.
        View view = AppUtils.inflateView(R.layout.select_coupon_item);

        ImageView ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
        TextView tvContent = (TextView) view.findViewById(R.id.tvCContent);
        TextView tvTime = (TextView) view.findViewById(R.id.tvCTime);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvCPrice);
        TextView tvLimit = (TextView) view.findViewById(R.id.tvCLimit);

        // isSelect true shows the selected icon; false shows the unselected one.
        if (info.isSelect()) {
            ivSelect.setBackgroundResource(R.drawable.icon_xz);
        } else {
            ivSelect.setBackgroundResource(R.drawable.icon_dxz);
        }

        // Start S and end E are shown as "使用期：S-E".
        tvTime.setText("使用期：" + info.getStartDate() + "-" + info.getEndDate());   //使用期
        // The amount is formatted by AppUtils.formatPrice and shown with no currency sign.
        tvPrice.setText("" + AppUtils.formatPrice(info.getPrice()));   //优惠券价格
        tvLimit.setText(info.getCouponName());   //优惠券名称

        return view;
    }

}
