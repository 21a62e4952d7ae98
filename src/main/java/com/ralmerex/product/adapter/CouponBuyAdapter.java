/*
 * Lists coupons for purchase, showing shop name, price, threshold description and needed money,
 * and forwards a tap on tvBuy to the hosting context through BuyClickListener.onBuyClick.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.Coupon;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class CouponBuyAdapter extends ItemClickAdapter<Coupon> {

    private Context context;
    private BuyClickListener listener;
    public interface BuyClickListener {
        void onBuyClick(Coupon coupon);
    }

    public CouponBuyAdapter(Context context, boolean isAnimation) {
        super(context, null, isAnimation);
        this.context = context;
        // The context is cast to BuyClickListener, so the adapter must be built with a context
        // that implements it; any other context throws ClassCastException in this constructor.
        this.listener = (BuyClickListener) context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coupon_buy;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Coupon coupon, int position) {

        holder.setText(R.id.tvShopName,coupon.getShopName());
        holder.setText(R.id.tvPrice,coupon.getPrice()+"");
        holder.setText(R.id.tvFullAmountDesc,coupon.getFullAmountDesc());
        holder.setText(R.id.tvNeedMoney,coupon.getNeedMoney()+"");

        // The coupon is kept as tvBuy's tag and read back in the click, so the callback receives
        // the coupon bound to that row at tap time.
        holder.findView(R.id.tvBuy).setTag(coupon);
        holder.setOnClickListener(R.id.tvBuy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Coupon coupon = (Coupon) v.getTag();
                listener.onBuyClick(coupon);
            }
        });
    }
}
