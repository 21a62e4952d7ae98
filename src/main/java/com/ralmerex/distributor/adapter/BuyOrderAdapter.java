/*
 * Binds each GoodsOrder to a row of item_buy_order: order number, state text, item count and
 * formatted total, then either a horizontal strip of item images when the order has two or more
 * items or a single-item block for the first item. The row's bottom buttons forward
 * confirm-receipt, pay and cancel to three listener fields, which the hosting fragment fills
 * through the setters; cancel first asks for confirmation in a dialog. Which buttons show, and
 * whether the bottom bar shows at all, follows the order's isPay, isReturn and isReceipt flags.
 */
package com.ralmerex.distributor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.OrderImageAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.LazyLoadFragment;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

public class BuyOrderAdapter extends ItemClickAdapter<GoodsOrder>{

	/**
	 * Each must be set through its setter before the matching button is pressed, because the click
	 * handlers in convert call it directly.
	 */
	private OnOrderReceiptListener receiptListener;
	private OnOrderPayListener payListener;
	private OnOrderCancelListener cancelListener;

	private Context context;

	public BuyOrderAdapter(Context context, List<GoodsOrder> list, boolean isOpenLoadMore) {
		super(context, list, isOpenLoadMore);

		this.context = context;
	}

	//确认收货
	public void setReceiptListener(LazyLoadFragment listener) {
		// The fragment passed must implement OnOrderReceiptListener or this cast throws
		// ClassCastException; the other two setters have the same rule for their own interfaces.
		this.receiptListener = (OnOrderReceiptListener) listener;
	}

	//继续支付
	public void setPayListener(LazyLoadFragment listener) {
		this.payListener = (OnOrderPayListener) listener;
	}
	//取消订单
	public void setCancelListener(LazyLoadFragment listener) {
		this.cancelListener = (OnOrderCancelListener) listener;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_buy_order;
	}

	/**
	 * Runs for every row as it is bound, and holders are reused, so every view it may hide or fill
	 * for one order has to be set again for the next.
	 */
	@Override
	protected void convert(BaseViewHolder holder, final GoodsOrder order, final int position) {

		//组别订单号
		holder.setText(R.id.tvOrderSn, order.getOrderSn() + "");
		//订单状态
		holder.setText(R.id.tvOrderState, order.getOrderStateDesc() + "");
		//订单数量
		holder.setText(R.id.tvNumber, order.getTotalNum()+"");
		//订单总价
		holder.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(order.getTotalAmount()));

		//加载多个图片
		if(order.getItemList()!= null && order.getItemList().size()>1){
			//显示水平列表
			holder.findView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
			// Both visibilities are set in each branch because rows are recycled: a holder last
			// used for a multi-item order must have its single block hidden, and the reverse.
			holder.findView(R.id.rlSingle).setVisibility(View.GONE);

			RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.mRecyclerView);
			// Nested scrolling is off so the inner horizontal list does not take part in the outer
			// vertical list's nested scrolling.
			recyclerView.setNestedScrollingEnabled(false);
			//设置LayoutManager
			LinearLayoutManager layoutManager=new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(layoutManager);
			//设置Adapter
			OrderImageAdapter adapter=new OrderImageAdapter(context, order.getItemList(), false);
			//设置Item条目点击事件监听，并进行Item条目跳转
			adapter.setOnItemClickListener (new OnItemClickListener <ItemGoods>(){
				// A tap on any image opens order details for the tapped item's orderId, separate
				// from the outer adapter's own item click.
				@Override
				public void onItemClick(BaseViewHolder holder, ItemGoods goods, int position) {
				    //这里是进入订单详情页面
				    context.startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", goods.getOrderId()));
				}
			});
			//设置Adapter到RecyclerView中
			recyclerView.setAdapter(adapter);

		}
		else{	//只有一个图片时
			//隐藏水平列表
			holder.findView(R.id.mRecyclerView).setVisibility(View.GONE);
			holder.findView(R.id.rlSingle).setVisibility(View.VISIBLE);

			// An order with exactly one item fills the block from item 0; with a null or empty
			// list the block is shown but none of its views are set here.
			if(order.getItemList() != null && order.getItemList().size() != 0){
				//商品图片
				ImageLoader.load(context, order.getItemList().get(0).getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
				//商品名称
				holder.setText(R.id.tvGoodsName, order.getItemList().get(0).getProductName() + "");
				//商品数量
				holder.setText(R.id.tvNums, "x " + order.getItemList().get(0).getNums() + "");
				//商品编号
				holder.setText(R.id.tvGoodsSn, "编码：" + order.getItemList().get(0).getProductSn() + "");
				//市场参考价
				holder.setText(R.id.tvCPrice, "￥" + AppUtils.formatPrice(order.getItemList().get(0).getCprice()));
			}
		}

		//确认收货
		holder.setOnClickListener(R.id.btnConfirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured as final when the row is bound and is only logged.
				AppUtils.logNoOp(">>>点击了" + position);
				receiptListener.orderReceipt(order.getOrderId());
			}
		});

		//立即付款
		holder.setOnClickListener(R.id.btnLjfk, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logNoOp(">>>点击了" + position);
				payListener.orderPay(order.getOrderId(), order.getOrderAmount());
			}
		});

		//取消订单
		holder.setOnClickListener(R.id.btnCancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logNoOp(">>>点击了" + position);
				// Cancelling goes through a confirmation dialog; cancelListener is called only
				// from its OK button.
				new DeleteDialogBuilder(context).build().setTitle("确定删除该订单？").setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelListener.orderCancel(order.getOrderId());
					}
				}).show();
			}
		});

		//是否显示底部操作按钮
		if(order.getIsPay() == 0 && order.getIsReturn() == 0 && order.getIsReceipt() == 0){
			//隐藏底部布局
			holder.findView(R.id.llBottom).setVisibility(View.GONE);
		}else{
			// Reached when at least one flag is not 0. Each button follows one flag and shows only
			// when it is exactly 1, e.g. isPay=1, isReturn=0, isReceipt=0 shows cancel and pay and
			// hides customer service and confirm; a flag with another non-zero value keeps the bar
			// visible but hides its buttons.
			if(order.getIsPay() == 1){
				//未支付状态
				//显示取消与继续支付按钮
				holder.findView(R.id.btnCancel).setVisibility(View.VISIBLE);
				holder.findView(R.id.btnLjfk).setVisibility(View.VISIBLE);
			}else {
				//隐藏取消与继续支付按钮
				holder.findView(R.id.btnCancel).setVisibility(View.GONE);
				holder.findView(R.id.btnLjfk).setVisibility(View.GONE);
			}

			if(order.getIsReturn() == 1){
				//售后申请状态
				//显示联系客服按钮
				holder.findView(R.id.btnCustService).setVisibility(View.VISIBLE);
			}else {
				holder.findView(R.id.btnCustService).setVisibility(View.GONE);
			}

			if(order.getIsReceipt() == 1){
				//可确认收货状态
				//显示确认收货
				holder.findView(R.id.btnConfirm).setVisibility(View.VISIBLE);
			}else {
				holder.findView(R.id.btnConfirm).setVisibility(View.GONE);
			}

			// Set visible here because a recycled row may still carry GONE from an order whose
			// flags were all 0.
			holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
		}

	}

}
