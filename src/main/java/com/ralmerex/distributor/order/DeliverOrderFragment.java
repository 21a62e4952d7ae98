/*
 * Shows buy orders requested with orderState 1 in the same paged BuyOrderAdapter list as the other
 * order tabs, with a lazy first load, pull-down refresh, load-more pages of 15 and a reload on the
 * czy.ACTION_DELIVER_WAIT broadcast. It sets none of the adapter's pay, receipt or cancel
 * listeners, and a row tap opens OrderInfoActivity with the order id. Each trigger sets pageIndex,
 * prevPageIndex and loadState before loadOrders, and the Volley callbacks read them to choose
 * between replacing, appending, the empty page or an error view and to roll pageIndex back.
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

public class DeliverOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {

	private VpSwipeRefreshLayout refreshLayout;
	private BuyOrderAdapter adapter;

	/**
	 * pageIndex is the page asked for next; prevPageIndex lets an empty or failed request roll
	 * back, e.g. load-more from 4 to 5 that returns no rows leaves pageIndex at 4.
	 */
	private int pageIndex = 1;
	private int prevPageIndex = 1;
	private int pageSize = 15;
	/**
	 * Stays 0 until the first pull-to-refresh or load-more and is never set back to 0. The error
	 * handler relies on this to call showErrorPage() only for the first load.
	 */
	private int loadState;
	private final int refreshMode = -1;
	private final int loadMoreMode = -2;
	/**
	 * Sent unchanged as the orderState query parameter.
	 */
	private int orderState = 1;

	/**
	 * Holds the current rows: replaced on a first load or refresh, appended on load-more.
	 */
	private List<GoodsOrder> orders = new ArrayList<>();	//所有订单

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.aty_recyclerview);
		initViews(view);
		return view;
	}

	private void initViews(View view){
		refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(this);

		RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
		//创建适配器
		adapter = new BuyOrderAdapter(context, null, true);
		// The adapter starts with no rows; data arrives through replaceAll or addAll. The true
		// flag enables the loading, error and no-more footers set here.
		adapter.setLoadingView(R.layout.load_loading_layout);
		adapter.setErrorView(R.layout.load_failed_layout);
		adapter.setNoMoreView(R.layout.load_end_layout);
		//设置LayoutManager
		LinearLayoutManager layoutManager=new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter.setLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(boolean isReload) {
				// Offline, the footer shows its error view and the page counters are left alone,
				// so the next try asks for the same page.
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					adapter.showErrorView();
					return;
				}

				prevPageIndex = pageIndex;
				pageIndex++;
				loadState = loadMoreMode;
				loadOrders();
			}
		});

		//设置Item条目点击事件监听，并进行Item条目跳转
		adapter.setOnItemClickListener (new OnItemClickListener <GoodsOrder>(){
			@Override
			public void onItemClick(BaseViewHolder holder, GoodsOrder order, int position) {
				//这里是进入订单详情页面
				startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", order.getOrderId()));
			}
		});

		//设置Adapter到RecyclerView中
		recyclerView.setAdapter(adapter);

	}

	/**
	 * 加载数据
	 */
	private void loadOrders() {

		// e.g. pageIndex=2&pageSize=15&orderState=1 for the first load-more.
		String parameters = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;

		StringRequest request = new StringRequest("https://api.shop.example/api/order/getbuylist" + parameters
				, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Called on every response before the body is checked, which also stops a refresh
				// spinner for an empty or unparsable body.
				showLoadedPage();
				if(loadState == refreshMode){
					refreshLayout.setRefreshing(false);
				}

				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					return;
				}

				AppUtils.logNoOp(">>>" + response);
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if(resultData == null){
					AppUtils.showToast("数据异常");
					return;
				}
				if(resultData.isSuccess()){
					// A null OrderData is treated like an empty page: in load-more mode it ends
					// paging, otherwise it leads to the empty page.
					OrderData myOrders = JsonUtils.fromJson(resultData.getData(), OrderData.class);
					//所有
					List<GoodsOrder> mlist = myOrders == null ? null : myOrders.getRows();

					// Load-more appends to both orders and the adapter; an empty page rolls
					// pageIndex back and shows the no-more footer.
					if (loadState == loadMoreMode) {
						if (mlist == null || mlist.size() == 0) {
							adapter.showNoMoreView();
							pageIndex = prevPageIndex;
							return;
						}

						orders.addAll(mlist);
						adapter.addAll(mlist);
						// Fewer rows than pageSize, e.g. 7 of 15, marks the last page and shows
						// the no-more footer.
						if (mlist.size()<pageSize) {
							adapter.showNoMoreView();
						}
					} else {
						// First load or refresh replaces the rows; with none, the layout from
						// createEmptyView is shown instead.
						orders = mlist;
						if(orders == null || orders.size() == 0){
							//显示空View
							showEmptyPage();
							return;
						}
						adapter.replaceAll(orders);
						if (orders.size() < pageSize) {
							adapter.showNoMoreView();
						}
					}
				}
				else{
					// Server-reported failure: load-more rolls back and shows the footer error;
					// the first load or a refresh shows the error page.
					AppUtils.showToast(resultData.getMessage());
					if(loadState == loadMoreMode){
						pageIndex = prevPageIndex;
						adapter.showErrorView();
					}else{
						showErrorPage();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport or HTTP error: the page is rolled back and only the first load
				// switches to the error page; a refresh keeps the old rows and just stops the
				// spinner.
				pageIndex = prevPageIndex;
				if(loadState == 0){
					showErrorPage();
				}else if(loadState == refreshMode){
					refreshLayout.setRefreshing(false);
				}else if(loadState == loadMoreMode){
					adapter.showErrorView();
				}

				// A 401 triggers a token refresh; the list request itself is not repeated here.
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				// The Authorization header is Bearer plus the access token stored in PrefsStore.
				Map<String, String> headers = new HashMap<>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	protected void loadData() {
		// Registering first means the broadcast can still reload the list even if this first load
		// stops for lack of network.
		registerRefreshReceiver();
		showSuccessPage();

		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			showErrorPage();
			return;
		}
		loadOrders();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			refreshLayout.setRefreshing(false);
			return ;
		}

		// Swipe refresh restarts at page 1; the swipe gesture has already shown the spinner.
		prevPageIndex = pageIndex;
		pageIndex = 1;
		loadState = refreshMode;
		loadOrders();
	}

	/**
	 * 订单状态变化刷新数据
	 */
	public void refreshWithSpinner() {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return ;
		}

		// Same reset as onRefresh, but started by the broadcast, so the spinner is switched on by
		// code before the request.
		prevPageIndex = pageIndex;
		pageIndex = 1;
		loadState = refreshMode;
		//显示刷新控件加载动画
		refreshLayout.setRefreshing(true);
		loadOrders();
	}

	public void registerRefreshReceiver() {
		//接收广播
		IntentFilter filter=new IntentFilter();
		filter.addAction("czy.ACTION_DELIVER_WAIT");
		// Registered on the hosting activity, the same one onDestroy unregisters from.
		getActivity().registerReceiver(receiver, filter);
	}

	//销毁时，取消广播
	@Override
	public void onDestroy() {
		// IllegalArgumentException means the receiver was not registered, as when the fragment is
		// destroyed before loadData ran; clearing the field prevents a second attempt.
		if (receiver != null) {
			AppUtils.logNoOp(">>>广播被取消了");
			try{
				getActivity().unregisterReceiver(receiver);
			}catch (IllegalArgumentException ex){
				ex.printStackTrace();
			}

			receiver = null;
		}

		super.onDestroy();
	}


	/**
	 * 自定义空View
	 */
	@Override
	protected View createEmptyView() {
		// Layout used by showEmptyPage when a first load or refresh returns no rows.
		return AppUtils.inflateView(R.layout.order_empty);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only czy.ACTION_DELIVER_WAIT is acted on; it reloads page 1 with the spinner
			// showing.
			if (intent.getAction().equals("czy.ACTION_DELIVER_WAIT")) {
				refreshWithSpinner();
			}
		}
	};


}
