/*
 * Lists coupons the user can apply; tapping tvImmediateUse hands the chosen CouponModel back as
 * the hosting activity's result and closes that activity. The context must be an Activity, because
 * the click handler casts it to set the result and finish.
 */
package com.ralmerex.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmerex.model.CouponModel;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class CouponSelectAdapter extends ItemClickAdapter<CouponModel> {

    private Context context;
    public CouponSelectAdapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coupon_select;
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponModel coupon, int position) {
        holder.setText(R.id.tvPrice,"￥"+coupon.getPrice());
        holder.setText(R.id.tvFullAmountDesc,"满"+coupon.getFullAmount()+"可用");
        // Start and end dates are joined with a single dash, as returned by the model with no
        // extra formatting.
        holder.setText(R.id.tvCouponDate,coupon.getStartDate()+"-"+coupon.getEndDate());

        holder.findView(R.id.tvImmediateUse).setTag(coupon);

        holder.setOnClickListener(R.id.tvImmediateUse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponModel coupon = (CouponModel) v.getTag();
                Intent retIntent = new Intent();
                Bundle bundle = new Bundle();
                // The coupon travels as a Parcelable under the key coupon with result code 2,
                // which the receiving screen must match to read it.
                bundle.putParcelable("coupon", coupon);
                retIntent.putExtras(bundle);
                ((Activity)context).setResult(2, retIntent);
                ((Activity)context).finish();
            }
        });
    }
}
