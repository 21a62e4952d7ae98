/*
 * Binds supplier orders to item_supplier_order cards: header text, a nested vertical list of the
 * order's goods drawn by OrderItemAdapter, an optional verification line, and a bottom bar whose
 * buttons depend on orderState, isSupportVerify and verifyState. Each button that a state branch
 * shows gets the order as its tag, and the click handlers read the order back from that tag.
 * Edit-address, deliver and a tap on a goods line open seller web pages through
 * AppUtils.openWebGoodsWithParams, with the order id as the id parameter. Verify goes to the
 * OrderVerifyListener and confirm to the OnOrderReceiptListener; host fragments hand both in.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.util.AppUtils;
import com.example.online.LazyLoadFragment;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierOrderAdapter extends ItemClickAdapter<SupplierOrder> {
    private Context context;
    /**
     * Receives verify clicks; it is null until setOrderVerifyListener runs.
     */
    private OrderVerifyListener listener;
    private OnOrderReceiptListener receiptListener;
    public SupplierOrderAdapter(Context context, List<SupplierOrder> data, boolean optionMoreLayout) {
        super(context, data, optionMoreLayout);
        this.context=context;
    }
    /**
     * The cast throws unless the fragment implements OrderVerifyListener.
     */
    public void setOrderVerifyListener(LazyLoadFragment fragment){
        listener= (OrderVerifyListener) fragment;
    }
    /** The to-receive tab hands itself on here; only then do its orders show the confirm button. */
    public void setReceiptListener(LazyLoadFragment fragment){
        // The cast requires the fragment to implement OnOrderReceiptListener.
        receiptListener= (OnOrderReceiptListener) fragment;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_supplier_order;
    }

    @Override
    protected void convert(BaseViewHolder holder, SupplierOrder order, final int position) {
        holder.setText(R.id.tvOrderSn, "" + order.getOrderSn());
        holder.setText(R.id.tvOrderState, "" + order.getOrderStateDesc());
        holder.setText(R.id.tvNumber, "" + order.getTotalNum());
        // productAmount gets the same yuan-sign formatting as the goods rows.
        holder.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(order.getProductAmount()));
        holder.setText(R.id.tvShopName, "" + order.getMemberRealName());
        holder.setText(R.id.tvCreateTime, "" + order.getCreateTime());
        // A null item list and an empty one both hide the nested list, so a reused card never
        // shows another order's goods.
        if(order.getItemList() != null && order.getItemList().size() > 0){
            holder.findView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView rvItems = (RecyclerView) holder.findView(R.id.mRecyclerView);
            // The count check keeps a reused card from gaining another divider on each bind. The
            // layout manager and the item adapter are simply replaced every time.
            if (rvItems.getItemDecorationCount() == 0) {
                rvItems.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 30, 0));
            }
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list.
            rvItems.setNestedScrollingEnabled(false);
            LinearLayoutManager lm = new LinearLayoutManager(context);
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            rvItems.setLayoutManager(lm);
            OrderItemAdapter itemAdapter = new OrderItemAdapter(context, order.getItemList(), false);
            itemAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder viewHolder, ItemGoods data, int position) {
                    Map<String, String> params = new HashMap<>();
                    // The goods line's own orderId is sent, so any line opens the detail page of
                    // its order.
                    params.put("id", "" + data.getOrderId());
                    AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/Seller/SellerOrder/Detail", params);
                }
            });
            rvItems.setAdapter(itemAdapter);
        } else {
            holder.findView(R.id.mRecyclerView).setVisibility(View.GONE);
        }
        //核销状态
        if(TextUtils.isEmpty(order.getVerifyStateDesc())){
            holder.findView(R.id.llVerifyState).setVisibility(View.GONE);
        }else{
            holder.findView(R.id.llVerifyState).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvVerifyStateDesc, "" + order.getVerifyStateDesc());
        }
        // State 0 shows edit address. State 1 shows deliver, except when verification is
        // supported: then verify replaces deliver only while verifyState is 2, and otherwise the
        // bar is hidden. State 2 shows confirm receipt where a receipt listener was handed on. Every
        // other state hides the bar.
        if (order.getOrderState() == 0) {
            // State 0 shows and tags edit address and hides the other three buttons.
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEditAddress).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEditAddress).setTag(order);
            holder.findView(R.id.btnDeliver).setVisibility(View.GONE);
            holder.findView(R.id.btnVerify).setVisibility(View.GONE);
            holder.findView(R.id.btnConfirm).setVisibility(View.GONE);
        } else if (order.getOrderState() == 1) {
            // Deliver is shown and tagged before the verify check, so the verify branch only has
            // to hide it when it swaps in verify.
            holder.findView(R.id.btnConfirm).setVisibility(View.GONE);
            holder.findView(R.id.btnEditAddress).setVisibility(View.GONE);
            holder.findView(R.id.btnDeliver).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnDeliver).setTag(order);
            // Example: isSupportVerify 1 with verifyState 2 gives a bar with verify only.
            // isSupportVerify 1 with verifyState 0 hides the bar. isSupportVerify 0 shows the bar
            // with deliver.
            if (order.getIsSupportVerify() == 1) {
                //支持核销
                if(order.getVerifyState()==2){
                    //待核销
                    holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
                    holder.findView(R.id.btnVerify).setVisibility(View.VISIBLE);
                    holder.findView(R.id.btnDeliver).setVisibility(View.GONE);
                    holder.findView(R.id.btnVerify).setTag(order);
                }else{
                    // Deliver was set visible above, but hiding the bar leaves it unseen and
                    // untappable.
                    holder.findView(R.id.llBottom).setVisibility(View.GONE);
                }
            } else {
                //不支持核销
                holder.findView(R.id.btnVerify).setVisibility(View.GONE);
                holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            }
        } else if (order.getOrderState() == 2 && receiptListener != null) {
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEditAddress).setVisibility(View.GONE);
            holder.findView(R.id.btnDeliver).setVisibility(View.GONE);
            holder.findView(R.id.btnVerify).setVisibility(View.GONE);
            holder.findView(R.id.btnConfirm).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnConfirm).setTag(order);
        } else {
            holder.findView(R.id.llBottom).setVisibility(View.GONE);
        }
        // All four handlers are set on every bind. Each one reads its order from the view tag,
        // which the branches above set only on the buttons they show.
        holder.setOnClickListener(R.id.btnConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm is visible only through the state-2 branch, which requires
                // receiptListener to be set.
                receiptListener.orderReceipt(((SupplierOrder) view.getTag()).getOrderId());
            }
        });
        holder.setOnClickListener(R.id.btnEditAddress, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag gives the order this button was last bound to.
                SupplierOrder order = (SupplierOrder) view.getTag();
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + order.getOrderId());
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/Seller/SellerOrder/EditPrice", params);
            }
        });
        // Deliver works like edit address but opens the delivery page for the tagged order.
        holder.setOnClickListener(R.id.btnDeliver, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupplierOrder order = (SupplierOrder) view.getTag();
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + order.getOrderId());
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/Seller/SellerOrder/Delvery", params);
            }
        });
        holder.setOnClickListener(R.id.btnVerify, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupplierOrder order= (SupplierOrder) view.getTag();
                // Only the order id is passed on to the verify listener.
                listener.onVerify(order.getOrderId());
            }
        });
    }

    /**
     * Implemented by the fragment given to setOrderVerifyListener.
     */
    public interface OrderVerifyListener{
        void onVerify(int orderId);
    }
}
