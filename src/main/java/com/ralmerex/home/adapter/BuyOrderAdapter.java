/*
 * Binds a buyer's orders into rows showing order number, state, item count and total. Each row
 * then shows either a horizontal strip of item thumbnails or a single-item block, plus buttons for
 * paying, customer service and confirming receipt. Pay and confirm taps go to the hosting fragment
 * through two callbacks registered with setReceiptListener and setPayListener, which must happen
 * before any row is tapped. Thumbnails in the strip open the order detail screen for the tapped
 * item's order.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.LazyLoadFragment;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

/**
 * 我购买的订单适配器
 * 
 *
 */
public class BuyOrderAdapter extends ItemClickAdapter<GoodsOrder> {
    private Context context;
    /**
     * Receives confirm-receipt taps; the click handler calls it directly, so it must be set first.
     */
    private OnOrderReceiptListener receiptListener;
    private OnOrderPayListener payListener;

    public BuyOrderAdapter(Context context, List<GoodsOrder> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context=context;
    }
    /**
     * The fragment is cast, so it must implement OnOrderReceiptListener or this throws
     * ClassCastException.
     */
    public void setReceiptListener(LazyLoadFragment listener) {
        this.receiptListener = (OnOrderReceiptListener) listener;
    }
    /**
     * Same cast rule: the fragment passed here must implement OnOrderPayListener.
     */
    public void setPayListener(LazyLoadFragment listener) {
        this.payListener = (OnOrderPayListener) listener;
    }
    
    @Override
    protected void convert(BaseViewHolder holder, final GoodsOrder item, final int position) {

        holder.setText(R.id.tvOrderSn, "" + item.getOrderSn());
        holder.setText(R.id.tvOrderState, "" + item.getOrderStateDesc());
        holder.setText(R.id.tvNumber, "" + item.getTotalNum());
        // Shows totalAmount formatted as a price; the pay callback below is given orderAmount
        // instead.
        holder.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(item.getTotalAmount()));

        // More than one item shows a horizontal thumbnail strip. Otherwise the single-item layout
        // is used. A null or empty item list shows that layout with its fields cleared.
        if (item.getItemList() != null && item.getItemList().size() > 1) {
            holder.findView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            holder.findView(R.id.rlSingle).setVisibility(View.GONE);
            RecyclerView orderList = (RecyclerView) holder.findView(R.id.mRecyclerView);

            // Nested scrolling is turned off so the inner horizontal strip does not take part in
            // the outer list's scrolling.
            orderList.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            orderList.setLayoutManager(layoutManager);
            // A new thumbnail adapter is built on every bind, so a recycled row always shows this
            // order's items.
            OrderImageAdapter orderImageAdapter = new OrderImageAdapter(context, item.getItemList(), false);
            orderImageAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder holder, ItemGoods mData, int position) {
                    // Opens the detail screen by the order id carried on the tapped ItemGoods, not
                    // by the outer order object.
                    context.startActivity(
                            new Intent(context, OrderInfoActivity.class).putExtra("orderId", mData.getOrderId()));
                }
            });

            orderList.setAdapter(orderImageAdapter);
        }else{
            holder.findView(R.id.mRecyclerView).setVisibility(View.GONE);
            holder.findView(R.id.rlSingle).setVisibility(View.VISIBLE);

            if (item.getItemList() != null && item.getItemList().size() != 0) {
                ImageLoader.load(context, item.getItemList().get(0).getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
                holder.setText(R.id.tvGoodsName, "" + item.getItemList().get(0).getProductName());
                holder.setText(R.id.tvGoodsSn, "编码：" + item.getItemList().get(0).getProductSn());
            } else {
                // Clearing through Glide cancels any pending load and empties the view, so a
                // recycled row does not keep an earlier order's picture.
                com.bumptech.glide.Glide.with(context).clear((ImageView) holder.findView(R.id.ivPic));
                holder.setText(R.id.tvGoodsName, "");
                holder.setText(R.id.tvGoodsSn, "");
            }
        }
        holder.setOnClickListener(R.id.btnConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured only for this log line.
                AppUtils.logNoOp(">>>点击了"+position);
                receiptListener.orderReceipt(item.getOrderId());
            }
        });
        holder.setOnClickListener(R.id.btnLjfk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logNoOp(">>>点击了"+position);
                // Hands the order id and orderAmount to the host fragment to start payment.
                payListener.orderPay(item.getOrderId(),item.getOrderAmount());
            }
        });

        // When none of the three action flags is 1, the whole bottom bar is hidden. Otherwise each
        // button follows its own flag; for example, isPay 1 with the others 0 shows the bar with
        // only the pay button.
        if (item.getIsPay()==0&&item.getIsReturn()==0&&item.getIsReceipt()==0){
            holder.findView(R.id.llBottom).setVisibility(View.GONE);
        }else{
            if (item.getIsPay()==1) {
                holder.findView(R.id.btnLjfk).setVisibility(View.VISIBLE);
            }else{
                holder.findView(R.id.btnLjfk).setVisibility(View.GONE);
            }
            if (item.getIsReturn()==1) {
                holder.findView(R.id.btnCustService).setVisibility(View.VISIBLE);
            }else{
                holder.findView(R.id.btnCustService).setVisibility(View.GONE);
            }
            if (item.getIsReceipt()==1) {
                holder.findView(R.id.btnConfirm).setVisibility(View.VISIBLE);
            }else{
                holder.findView(R.id.btnConfirm).setVisibility(View.GONE);
            }
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_buy_order;
    }
}
