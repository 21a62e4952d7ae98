/*
 * A ListView adapter that shows one row per order item: goods name, order and product numbers,
 * price, count, picture, an order status label and an after-sale label. Rows are inflated once
 * with a ViewHolder and then reused. Each bind stores the current order in the tags of the three
 * clickable buttons, so their listeners act on whichever order the row shows now. Return and
 * check-goods clicks go to the OrderActionListener, which is the Context passed in.
 * Complete-repair starts CompleteRepairActivity with the repair id. setOrders swaps the list and
 * redraws.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.home.CompleteRepairActivity;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderListModel> orders;
	private OrderActionListener listener;

	public OrderListAdapter(Context context) {
		// The context is cast to OrderActionListener, so it must implement that interface, or a
		// ClassCastException is thrown here.
		this.listener = (OrderActionListener) context;
		this.context = context;
	}

	public void setOrders(List<OrderListModel> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before setOrders is first called, counts as no rows.
		return (orders == null) ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView picture;
		TextView goodsName;
		TextView state;
		TextView price;
		TextView orderSn;
		TextView productSn;
		TextView number;
		TextView confirm;
		TextView customerService;
		TextView returnButton;
		TextView checkGoods;
		TextView completeRepair;
		TextView afterSaleState;
		RelativeLayout stateLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view = null;
		// The order is read straight from the list; ListView asks only for positions below
		// getCount, which is 0 while the list is null.
		final OrderListModel order = orders.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = AppUtils.inflateView(R.layout.order_item);
			holder.picture = (ImageView) view.findViewById(R.id.ivPic);
			holder.goodsName = (TextView) view.findViewById(R.id.tvGoodsName);
			holder.state = (TextView) view.findViewById(R.id.tvState);
			holder.afterSaleState = (TextView) view
					.findViewById(R.id.tvAfterState);
			holder.productSn = (TextView) view.findViewById(R.id.tvProductSn);
			holder.orderSn = (TextView) view.findViewById(R.id.tvOrderSn);
			holder.price = (TextView) view.findViewById(R.id.tvPrice);
			holder.number = (TextView) view.findViewById(R.id.tvNumber);
			holder.stateLayout = (RelativeLayout) view
					.findViewById(R.id.rlState);
			holder.checkGoods = (TextView) view.findViewById(R.id.tvCheckGoods);
			// These action buttons are hidden once at inflation; 验货 and 完成维修 are shown below by the
			// return's state.
			holder.checkGoods.setVisibility(View.GONE);
			// Listeners are attached once per inflated view and read the order from the button's
			// tag at click time, because a reused view shows different orders over its life.
			holder.checkGoods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCheckGoodsClick((OrderListModel) v.getTag());
				}
			});
			holder.confirm = (TextView) view.findViewById(R.id.tvConfirm);
			holder.confirm.setVisibility(View.GONE);
			holder.customerService = (TextView) view
					.findViewById(R.id.tvCustService);
			holder.customerService.setVisibility(View.GONE);
			holder.completeRepair = (TextView) view
					.findViewById(R.id.tvCompleteRepair);
			holder.completeRepair.setVisibility(View.GONE);
			holder.completeRepair.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CompleteRepairActivity.class);
					intent.putExtra("repair_id", ((OrderListModel) v.getTag()).getRepair_id());
					context.startActivity(intent);
				}
			});

			holder.returnButton = (TextView) view.findViewById(R.id.tvReturn);
			holder.returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onReturnClick(order);
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Tags are refreshed on every bind, including reuse, or a click would act on the order
		// this view showed before.
		holder.returnButton.setTag(order);
		holder.checkGoods.setTag(order);
		holder.completeRepair.setTag(order);
		holder.goodsName.setText("" + order.getGoods_name());
		holder.orderSn.setText("" + order.getOrder_sn());
		holder.productSn.setText("编码：" + order.getProduct_sn());
		// The order state picks the status text. Only state 2 with refund state 2 shows the action
		// bar with the return button; every other branch hides the bar.
		switch (order.getOitem_state()) {
		case 0:// 订单初始化，未付款
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("待付款");
			holder.afterSaleState.setText("");

			break;
		case 1: // 已支付，待发货
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("待发货");
			break;
		case 2:// 仓库发货，待收货
			if (order.getRefund_state() == 2) {

				holder.stateLayout.setVisibility(View.VISIBLE);
				holder.returnButton.setVisibility(View.VISIBLE);// 退款申请

			} else {
				holder.stateLayout.setVisibility(View.GONE);
				holder.returnButton.setVisibility(View.GONE);
			}
			holder.state.setText("待收货");
			break;
		case 3:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("货到付款已签收");
			break;
		case 4:// 交易成功
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("交易成功");
			break;
		default:// 交易关闭
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("交易关闭");
		}
		// The refund state wins over the check state: any refund state from 1 to 8 sets the
		// after-sale text even when a check state is also set, and only with neither is the label
		// emptied. Example: refund 3 with check 2 shows 等待平台确认收货.
		if (order.getRefund_state() == 1) {// 退款审核中
			holder.afterSaleState.setText("退款审核中");
		} else if (order.getRefund_state() == 2) {// 等待买家退货
			holder.afterSaleState.setText("等待买家退货");
		} else if (order.getRefund_state() == 3) {// "等待平台确认收货":
			holder.afterSaleState.setText("等待平台确认收货");
		} else if (order.getRefund_state() == 4) {// 退款中
			holder.afterSaleState.setText("退款中");
		} else if (order.getRefund_state() == 5) {// 平台同意退款
			holder.afterSaleState.setText("平台同意退款");
		} else if (order.getRefund_state() == 6) {// 退款成功
			holder.afterSaleState.setText("退款成功");
		} else if (order.getRefund_state() == 7) {// 退款被拒绝
			holder.afterSaleState.setText("退款被拒绝");
		} else if (order.getRefund_state() == 8) {// 退款关闭
			holder.afterSaleState.setText("退款关闭");
		} else if (order.getCheck_state() == 1) {
			holder.afterSaleState.setText("验货通过");
		} else if (order.getCheck_state() == 2) {
			holder.afterSaleState.setText("返修中");
		} else if (order.getCheck_state() == 3) {
			holder.afterSaleState.setText("返修完成");
		} else if (order.getCheck_state() == 4) {
			holder.afterSaleState.setText("验货不通过");
		} else {
			holder.afterSaleState.setText("");
		}
		// 验货 once the goods sent back wait for the platform, 完成维修 while they are in repair. Either
		// shows the bar, without the return button unless the bar is already up for it.
		boolean checkable = order.getRefund_state() == 3 && order.getCheck_state() == 0;
		holder.checkGoods.setVisibility(checkable ? View.VISIBLE : View.GONE);
		holder.completeRepair.setVisibility(order.getCheck_state() == 2 ? View.VISIBLE : View.GONE);
		// The bar is forced up only when the switch above left it hidden. Example: order state 2,
		// refund 2 and check 2 already has the bar with the return button, so 完成维修 appears beside
		// it. Order state 4 with check 2 raises the bar with the return button hidden.
		if ((checkable || order.getCheck_state() == 2) && holder.stateLayout.getVisibility() == View.GONE) {
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.returnButton.setVisibility(View.GONE);
		}

		holder.price.setText("￥" + AppUtils.formatPrice(order.getCprice()));
		holder.number.setText("X" + order.getNums());
		// Without an image URL a fixed placeholder drawable is set, so a reused row never keeps
		// the previous picture.
		if (!TextUtils.isEmpty(order.getImg_default())) {
			ImageLoader.load(context, order.getImg_default(), holder.picture);
		} else {
			holder.picture.setImageResource(R.drawable.icon_tpjzsb_s);
		}

		return view;
	}

	/**
	 * Row action callbacks. This adapter invokes onReturnClick and onCheckGoodsClick.
	 */
	public interface OrderActionListener {

		void onCheckGoodsClick(OrderListModel order);

		void onConfirmReceipt(OrderListModel order);

		void onCustomerServiceClick(OrderListModel order);

		void onPayClick(OrderListModel order);

		void onReturnClick(OrderListModel order);
	}
}
