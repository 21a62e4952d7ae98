/*
 * Shows orders with order state 4 as a paged, pull-to-refresh list fetched through the app's
 * shared Volley queue. Swipe refresh, the broadcast receiver and the adapter's load-more callback
 * each set pageIndex, previousPageIndex and loadType before calling requestOrders. The listeners
 * in requestOrders read loadType to choose between appending and replacing rows, and to pick which
 * spinner, footer or page to update. A failed fetch rolls pageIndex back to previousPageIndex.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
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
 *  已完成
 */
public class OrderCompletedFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {

	private VpSwipeRefreshLayout refreshLayout;

	private BuyOrderAdapter adapter;

	/**
	 * 1-based page sent to the server. previousPageIndex holds the value before the last change,
	 * so load-more from page 2 sets 3, and a failed or empty reply restores 2.
	 */
	private int pageIndex = 1;
	private int previousPageIndex = 1;
	private int pageSize = 15;
	/**
	 * Values for loadType, which keeps its default 0 until the first refresh or load-more.
	 */
	private final int modeRefresh = -1;
	private final int modeLoadMore = -2;
	private int loadType;
	/**
	 * Sent as orderState and never reassigned, so every request asks for state 4.
	 */
	private int orderState = 4;

	private List<GoodsOrder> orders = new ArrayList<>();
	private BroadcastReceiver finishReceiver;

	public OrderCompletedFragment() {
		super();
		// Created in the constructor so registerRefreshReceiver and onDestroy share one instance.
		// The order-finish action reloads page 1 with the spinner showing.
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("czy.ACTION_ORDER_FINISH")){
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
		adapter = new BuyOrderAdapter(context,null,true);
		adapter.setLoadingView(R.layout.load_loading_layout);
		adapter.setErrorView(R.layout.load_failed_layout);
		adapter.setNoMoreView(R.layout.load_end_layout);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		adapter.setLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(boolean isReload) {
				// The page counter is not advanced here, so a later load-more asks for the same
				// page.
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					adapter.showErrorView();
					return;
				}
				// Keep the current page so either listener can undo this step.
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
		// Built from the current fields: for example, the first page gives
		// ?pageIndex=1&pageSize=15&orderState=4.
		String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;
		String url = "https://api.store.example/api/order/getbuylist" + params;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showLoadedPage();
				if (loadType == modeRefresh) {
					refreshLayout.setRefreshing(false);
				}
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					return;
				}
				AppUtils.logNoOp(">>>" + response);
				// The envelope is parsed first, then its data field is parsed again as OrderData.
				// A null from either step is handled without throwing.
				ResultData data = JsonUtils.fromJson(response,ResultData.class);
				if (data == null) {
					AppUtils.showToast("数据异常");
					return;
				}
				if (data.isSuccess()) {
					OrderData orderData = JsonUtils.fromJson(data.getData(),OrderData.class);
					List<GoodsOrder> orderList = orderData == null ? null : orderData.getRows();
					// Load-more appends. An empty or missing page shows the no-more footer and
					// returns pageIndex to the last page with rows. A short page, for example 9
					// rows against pageSize 15, is appended and shows that footer too.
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
						// A first load or refresh replaces the list, and zero rows switches to the
						// view from createEmptyView.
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
					// The server answered but reported failure. Load-more undoes its page step and
					// shows the error footer, while the other modes show the error page.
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
				// Every transport error undoes the last page change. After paging to 3, a failed
				// refresh puts pageIndex back to 3 rather than leaving 1.
				pageIndex = previousPageIndex;
				// Only the initial load falls back to showErrorPage(). A refresh just stops its spinner,
				// and a load-more shows the error footer.
				if (loadType == 0) {
					showErrorPage();
				}else if (loadType == modeRefresh) {
					refreshLayout.setRefreshing(false);
				}else if (loadType == modeLoadMore) {
					adapter.showErrorView();
				}
				// A 401 status asks TokenRefresher for a new token, and this request is not resent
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
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	protected void loadData() {
		// Registered before the network check, so order-finish broadcasts can still reload the
		// list after a first load that found no network.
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
	/**
	 * Same reset as onRefresh, but the spinner is started in code because no swipe started it.
	 * Without a network, only a toast is shown.
	 */
	public void refreshWithSpinner() {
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
		filter.addAction("czy.ACTION_ORDER_FINISH");
		getActivity().registerReceiver(finishReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, for
		// example when loadData never ran. It is caught, and the field is cleared.
		if (finishReceiver != null) {
			AppUtils.logNoOp(">>>广播被取消了");
			try {
				getActivity().unregisterReceiver(finishReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			finishReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.order_empty);
	}
}
