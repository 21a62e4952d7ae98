/*
 * Shows coupons in a list with two row layouts: claimable coupons get an active claim button and
 * the rest get a disabled one. A tap on claim reads the coupon stored in the button's tag and
 * passes it to the context, which must implement CouponGetListener. setCoupons replaces the list
 * and redraws at once.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;

    private List<CouponModel> coupons;
    private CouponGetListener listener;

    public CouponAdapter(Context context) {
        this.context = context;
        // If the context does not implement CouponGetListener, this cast throws ClassCastException
        // during construction.
        listener = (CouponGetListener) context;
    }

    public void setCoupons(List<CouponModel> coupons) {
        this.coupons = coupons;
        // Replacing the list triggers an immediate redraw; a null list shows no rows.
        notifyDataSetChanged();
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
    public int getItemViewType(int position) {

        // receiveState 1 (not yet claimed) uses the claimable layout (type 0) and any other value
        // uses the disabled layout (type 1). Both values must stay below getViewTypeCount so that
        // recycled views match their type.
        CouponModel coupon = (CouponModel) getItem(position);

        if (coupon.getReceiveState() == 1) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of distinct values getItemViewType returns (0 and 1), or the
        // framework may pass getView a recycled view with the wrong layout.
        return 2;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder holder = null;

        final CouponModel coupon = (CouponModel) getItem(position);

        // Layout and button setup run only for new views. A recycled convertView already has the
        // layout for this position's type, because the framework recycles views per type.
        if (convertView == null) {

            holder = new CouponViewHolder();

            int type = getItemViewType(position);

            switch (type) {
                case 0:

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_quan, null);
                    holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
                    holder.conditionText = (TextView) convertView.findViewById(R.id.tvTj);
                    holder.getButton = (Button) convertView.findViewById(R.id.btnGet);

                    // The listener is attached once per inflated view, so it cannot capture a
                    // single coupon. It reads the coupon from the button tag instead, and that tag
                    // is rewritten on every bind.
                    final CouponViewHolder clickHolder = holder;
                    holder.getButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CouponModel coupon = (CouponModel) clickHolder.getButton.getTag();
                            listener.onGetCoupon(coupon);
                        }
                    });

                    break;

                case 1:

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_un_coupon_quan, null);
                    holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
                    holder.conditionText = (TextView) convertView.findViewById(R.id.tvTj);
                    holder.getButton = (Button) convertView.findViewById(R.id.btnGet);

                    // The button is disabled only at inflation. Recycled type-1 views keep that
                    // state because they are reused only for type 1.
                    holder.getButton.setEnabled(false);

                    break;
            }

            convertView.setTag(holder);

        } else {

            holder = (CouponViewHolder) convertView.getTag();
        }

        // Tagging on every bind, reuse included, makes a tap on a recycled row report the coupon
        // now shown rather than the one the row was created for.
        holder.getButton.setTag(coupon);   //设置tag
        holder.priceText.setText("￥" + AppUtils.formatPrice(coupon.getPrice()));   //优惠券金额
        holder.timeText.setText(coupon.getStartDate() + "~" + coupon.getEndDate());  //开始结束时间
        // For example, fullAmount 100 produces the text "满100可用".
        holder.conditionText.setText("满" + coupon.getFullAmount() + "可用");   //优惠券使用条件

        return convertView;
    }

    class CouponViewHolder {
        TextView priceText;   //金额
        TextView timeText;   //开始结束时间
        TextView conditionText;   //使用条件
        Button getButton;   //按钮
    }

    /**
     * Callback the hosting context implements; it receives the coupon whose claim button was
     * tapped.
     */
    public interface CouponGetListener {
        void onGetCoupon(CouponModel coupon);
    }

}
