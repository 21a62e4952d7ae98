/*
 * Binds the goods of one order into rows with image, name, quantity, code, price, refund state and
 * a refund button. The hosting context is itself the refund callback. The constructor casts it to
 * OnApplyRefund, and a tap on a row's button hands that row's ItemGoods to it.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnApplyRefund;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * 订单商品列表适配器
 * 
 *
 */
public class OrderGoodsAdapter extends ItemClickAdapter<ItemGoods> {
    private Context context;
    private OnApplyRefund refundListener;
    public OrderGoodsAdapter(Context context, List<ItemGoods> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context = context;
        // The context must implement OnApplyRefund, or construction fails with ClassCastException.
        this.refundListener=(OnApplyRefund) context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ItemGoods item, int position) {
        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        holder.setText(R.id.tvGoodsName,item.getProductName());
        holder.setText(R.id.tvNumber, "数量：" + item.getNums());
        holder.setText(R.id.tvGoodsSn,"编码："+item.getProductSn());
        holder.setText(R.id.tvPrice,"￥"+AppUtils.formatPrice(item.getCprice()));
        holder.setText(R.id.tvRefundState,item.getRefundStateName());
        // The button is shown only when isReturn is 1. Its listener is attached either way, but a
        // GONE button cannot be tapped.
        if (item.getIsReturn()==1){
            holder.findView(R.id.btnApplyRefund).setVisibility(View.VISIBLE);
        }else{
            holder.findView(R.id.btnApplyRefund).setVisibility(View.GONE);
        }
        holder.setOnClickListener(R.id.btnApplyRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bound item, not just an id, is handed to the host.
                refundListener.applyRefund(item);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_order_info_goods;
    }
}
