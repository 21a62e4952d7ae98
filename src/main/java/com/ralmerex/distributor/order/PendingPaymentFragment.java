/*
 * Shows orders with order state 0 as a paged, pull-to-refresh list and lets the user pay for or
 * cancel them. onRefresh, refreshWithSpinner and the adapter's load-more callback set pageIndex,
 * previousPageIndex and loadType. requestOrders then reads them to replace or append rows and to
 * undo the page step on failure. Pay taps reach orderPay, which opens OrderPayActivity. Cancel
 * taps reach orderCancel, which posts a cancel request and on success reloads page 1 and
 * broadcasts two actions, one of them the order-finish action that OrderCompletedFragment listens
 * for.
 */
package com.ralmerex.distributor.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  待付款
 */
public class PendingPaymentFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener
		, OnOrderCancelListener, OnOrderPayListener {

	private VpSwipeRefreshLayout refreshLayout;

	private BuyOrderAdapter adapter;

	/**
	 * Page sent to the server. Load-more from page 3 saves 3 in previousPageIndex and asks for 4,
	 * and a failed or empty page 4 restores 3.
	 */
	private int pageIndex = 1;
	private int previousPageIndex = 1;
	private int pageSize = 15;
	/**
	 * Values for loadType, which holds its default 0 until the first refresh or load-more.
	 */
	private final int modeRefresh = -1;
	private final int modeLoadMore = -2;
	private int loadType;
	/**
	 * Never reassigned, so every list request asks for state 0.
	 */
	private int orderState = 0;

	private List<GoodsOrder> orders = new ArrayList<>();
	private BroadcastReceiver paymentReceiver;

	public PendingPaymentFragment() {
		super();
		// One instance shared by registerRefreshReceiver and onDestroy. The payment-wait action
		// reloads page 1 with the spinner showing.
		paymentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("czy.ACTION_PAYMENT_WAIT")){
					refreshWithSpinner();
				}
			}
		};
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.aty_recyclerview);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(this);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		// Starts with a null list; replaceAll and addAll in requestOrders supply the rows later.
		adapter = new BuyOrderAdapter(context,null,true);
		// This fragment receives the adapter's pay and cancel callbacks through orderPay and
		// orderCancel.
		adapter.setPayListener(this);
		adapter.setCancelListener(this);
		adapter.setLoadingView(R.layout.load_loading_layout);
		adapter.setErrorView(R.layout.load_failed_layout);
		adapter.setNoMoreView(R.layout.load_end_layout);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		adapter.setLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(boolean isReload) {
				// The page is not advanced, so the next load-more retries the same page.
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					adapter.showErrorView();
					return;
				}
				// Save the page so a failed or empty reply can undo this step.
				previousPageIndex = pageIndex;
				pageIndex++;
				loadType = modeLoadMore;
				requestOrders();
			}
		});
		adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
			@Override
			public void onItemClick(BaseViewHolder holder, GoodsOrder item, int position) {
				startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", item.getOrderId()));
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void requestOrders() {
		// For example, the first page gives ?pageIndex=1&pageSize=15&orderState=0.
		String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;
		String url = "https://api.store.example/api/order/getbuylist" + params;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Runs before the body is checked, so empty and unparsable replies reach it too.
				showLoadedPage();
				if (loadType == modeRefresh) {
					refreshLayout.setRefreshing(false);
				}
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					return;
				}
				AppUtils.logNoOp(">>>" + response);
				ResultData data = JsonUtils.fromJson(response,ResultData.class);
				if (data == null) {
					AppUtils.showToast("数据异常");
					return;
				}
				if (data.isSuccess()) {
					OrderData orderData = JsonUtils.fromJson(data.getData(),OrderData.class);
					List<GoodsOrder> orderList = orderData == null ? null : orderData.getRows();
					// A short page, for example 7 rows against pageSize 15, is appended and shows
					// the no-more footer. An empty page shows that footer too and restores the
					// page index.
					if (loadType == modeLoadMore) {
						if (orderList == null || orderList.size() == 0) {
							adapter.showNoMoreView();
							pageIndex = previousPageIndex;
						}else {
							orders.addAll(orderList);
							adapter.addAll(orderList);
							if (orderList.size() < pageSize) {
								adapter.showNoMoreView();
							}
						}
					}else {
						// A first load or refresh replaces the list, and zero rows shows the empty
						// page instead.
						orders = orderList;
						if (orders == null || orders.size() == 0) {
							showEmptyPage();
						}else {
							adapter.replaceAll(orders);
							if (orders.size() < pageSize) {
								adapter.showNoMoreView();
							}
						}
					}
				} else {
					AppUtils.showToast(data.getMessage());
					if (loadType == modeLoadMore) {
						pageIndex = previousPageIndex;
						adapter.showErrorView();
					} else {
						showErrorPage();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// After paging to 2, a failed refresh puts pageIndex back to 2 rather than leaving
				// 1.
				pageIndex = previousPageIndex;
				// loadType is 0 only before the first refresh or load-more, so only the initial
				// load falls back to showErrorPage().
				if (loadType == 0) {
					showErrorPage();
				}else if (loadType == modeRefresh) {
					refreshLayout.setRefreshing(false);
				}else if (loadType == modeLoadMore) {
					adapter.showErrorView();
				}
				// A 401 asks TokenRefresher for a new token, and the list request is not resent
				// here.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Built for each request, so the token PrefsStore holds at send time is used.
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	protected void loadData() {
		// Registered before the network check, so payment-wait broadcasts still work after a first
		// load without network.
		registerRefreshReceiver();
		showSuccessPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorPage();
			return;
		}
		requestOrders();
	}
	/** 刷新 */
	@Override
	public void onRefresh() {
		// Without a network, the swipe spinner is stopped and the page fields stay unchanged.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			refreshLayout.setRefreshing(false);
			return;
		}
		previousPageIndex = pageIndex;
		pageIndex = 1;
		loadType = modeRefresh;
		requestOrders();
	}
	@Override
	public void orderPay(int orderId,double orderAmount) {
		startActivity(new Intent(context, OrderPayActivity.class)
				.putExtra("orderId",orderId)
				.putExtra("orderAmount",orderAmount));
	}
	@Override
	public void orderCancel(int orderId) {
		cancelOrder(orderId);
	}

	/** 取消订单 */
	private void cancelOrder(final int orderId){
		// Both listeners dismiss this first, so it closes on success, server failure and transport
		// error.
		LoadingHelper.show(context);
		// The order id goes in the query string of the POST, for example ?orderId=42.
		String params = "?orderId=" + orderId;
		String url = "https://api.store.example/api/order/cancel" + params;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				AppUtils.logNoOp(">>>" + response);
				ResultData data = JsonUtils.fromJson(response,ResultData.class);
				// On success, page 1 is reloaded and the broadcasts go out. The server message is
				// shown whether or not the cancel succeeded.
				if (data.isSuccess()) {
					refreshWithSpinner();
					// 发送广播，获取最新的待收货以及已完成数据
					context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
					context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
				}
				AppUtils.showToast(data.getMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				// A transport error only shows a toast and, on a 401, asks TokenRefresher for a
				// new token; the list is not reloaded.
				AppUtils.showToastResource(R.string.data_fail);
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	public void refreshWithSpinner() {
		// Like onRefresh, but it starts the spinner itself because no swipe did. Without a
		// network, it only shows a toast.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		previousPageIndex = pageIndex;
		pageIndex = 1;
		loadType = modeRefresh;
		refreshLayout.setRefreshing(true);
		requestOrders();
	}

	/** 注册广播 */
	public void registerRefreshReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_PAYMENT_WAIT");
		getActivity().registerReceiver(paymentReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// An IllegalArgumentException from unregistering a receiver that was never registered is
		// caught, and the field is cleared so this block runs once.
		if (paymentReceiver != null) {
			AppUtils.logNoOp(">>>广播被取消了");
			try {
				getActivity().unregisterReceiver(paymentReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			paymentReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected View createEmptyView() {
		// Shown by showEmptyPage when a first page or refresh has no rows.
		return AppUtils.inflateView(R.layout.order_empty);
	}
}
