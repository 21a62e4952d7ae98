/*
 * Shows the user's buy orders, requested with orderState -1, as a paged list that loads lazily,
 * reloads on pull-down or on a broadcast, and appends 15-row pages when the adapter asks for more.
 * The fragment registers itself as the adapter's pay, receipt and cancel listener: pay opens a
 * payment screen, while receipt and cancel post to the server and, on success, reload page one and
 * broadcast two actions so other order lists can update. pageIndex, prevPageIndex and loadState
 * are shared between the triggers and the response handlers: each trigger sets them before
 * loadOrders, and the handlers read loadState to choose how to show the result and whether to
 * restore pageIndex.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.UrlUtils;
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

public class AllOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderCancelListener, OnOrderPayListener, OnOrderReceiptListener {

	private VpSwipeRefreshLayout refreshLayout;
	private BuyOrderAdapter adapter;

	/**
	 * Page being requested, starting at 1. prevPageIndex holds the value before the last change so
	 * a failed or empty request can put it back: load-more from page 2 sets prev=2 and
	 * pageIndex=3, and an error returns pageIndex to 2.
	 */
	private int pageIndex = 1;
	private int prevPageIndex = 1;
	private int pageSize = 15;
	/**
	 * 0 until the first refresh or load-more and never set back to 0; the handlers treat 0 as the
	 * first load, and refreshMode and loadMoreMode as the other two cases.
	 */
	private int loadState;
	private final int refreshMode = -1;
	private final int loadMoreMode = -2;
	/**
	 * Sent unchanged as the orderState query parameter of every list request.
	 */
	private int orderState = -1;

	/**
	 * Replaced by the response's rows on the first load or a refresh, so it can become null;
	 * load-more appends to it in step with the adapter.
	 */
	private List<GoodsOrder> orders = new ArrayList<>();	//所有订单

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.aty_recyclerview);
		initViews(view);
		return view;
	}


	private void initViews(View view) {
		refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(this);

		RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
		//创建适配器
		adapter = new BuyOrderAdapter(context, null, true);
		// The setters cast this fragment to each listener interface, which it implements, so all
		// three casts succeed.
		adapter.setPayListener(this);
		//确定收货监听
		adapter.setReceiptListener(this);
		adapter.setCancelListener(this);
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
				// Offline, the footer switches to its error view and the page counters stay
				// untouched, so the next try asks for the same page.
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					adapter.showErrorView();
					return;
				}
				// Advance one page, remembering the old one, and mark the request as load-more so
				// the response is appended instead of replacing the list.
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
				Map<String, String> map = new HashMap<>();
				// The detail page is a signed web URL carrying the order id as parameter id,
				// opened in WebGoodsActivity under the urlStr extra.
				map.put("id", order.getOrderId() + "");
				startActivity(new Intent(context, WebGoodsActivity.class)
						.putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/My/OrderDetail", map)));
			}
		});

		//设置Adapter到RecyclerView中
		recyclerView.setAdapter(adapter);

	}

	/**
	 * 加载数据
	 */
	private void loadOrders() {

		// Built from the current state, e.g. pageIndex=3, pageSize=15, orderState=-1 on the second
		// load-more.
		String parameters = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;

		StringRequest request = new StringRequest("https://api.shop.example/api/order/getbuylist" + parameters, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Runs on every response before any parsing, so the loaded page shows and a
				// refresh spinner stops even when the body turns out to be unusable.
				showLoadedPage();
				if(loadState == refreshMode){
					refreshLayout.setRefreshing(false);
				}

				if (TextUtils.isEmpty(response)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}

				AppUtils.logNoOp(">>>" + response);
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if(resultData == null){
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				// The data field is parsed a second time into OrderData, whose rows are this page
				// of orders.
				if(resultData.isSuccess()){
					OrderData myOrders = JsonUtils.fromJson(resultData.getData(), OrderData.class);
					if(myOrders == null){
						AppUtils.showToastResource(R.string.data_fail);
						return;
					}

					List<GoodsOrder> mlist = myOrders.getRows();

					// Load-more: an empty page means the end was reached, so the no-more footer
					// shows and pageIndex goes back to the last page that had rows.
					if (loadState == loadMoreMode) {
						if (mlist == null || mlist.size() == 0) {
							adapter.showNoMoreView();
							pageIndex = prevPageIndex;
							return;
						}

						orders.addAll(mlist);
						adapter.addAll(mlist);
						// A short page, e.g. 9 rows with pageSize 15, is the last one, so the
						// footer switches to no-more at once.
						if (mlist.size()<pageSize) {
							adapter.showNoMoreView();
						}
					} else {
						// First load or refresh: the rows replace the whole list; an empty result
						// shows the page from createEmptyView.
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
					// Server-side failure: the message is shown, then load-more keeps the list and
					// shows the footer error, while the first load or a refresh swaps to the error
					// page.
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
				// Network or HTTP failure restores the page from before this request. Only the
				// first load swaps to the error page; a failed refresh just stops the spinner and
				// keeps the old rows.
				pageIndex = prevPageIndex;
				if(loadState == 0){
					showErrorPage();
				}else if(loadState == refreshMode){
					refreshLayout.setRefreshing(false);
				}else if(loadState == loadMoreMode){
					adapter.showErrorView();
				}

				// A 401 asks TokenRefresher to renew the access token; this handler does not
				// resend the list request.
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);	//刷新token
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				// The bearer token is read from PrefsStore each time Volley asks for headers, not
				// when the request is built.
				Map<String, String> headers = new HashMap<>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};

		// Volley delivers the listener and error callbacks on the main thread, so they can touch
		// views directly.
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}


	@Override
	protected void loadData() {
		// The receiver is registered before the network check, so a later broadcast can still
		// reload the list after a first load skipped for lack of network.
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

		prevPageIndex = pageIndex;
		// Pull-down always restarts at page 1; prevPageIndex keeps the old page so an error can
		// restore it.
		pageIndex = 1;
		loadState = refreshMode;
		loadOrders();
	}

	//继续付款
	@Override
	public void orderPay(int orderId, double orderAmount) {
		// Payment opens OrderPayActivity with the order id and amount as extras; no request is
		// sent from here.
		startActivity(new Intent(context, OrderPayActivity.class).putExtra("orderId", orderId).putExtra("orderAmount", orderAmount));
	}

	//确定收货
	@Override
	public void orderReceipt(int orderId) {
		confirmReceipt(orderId);
	}

	//取消订单
	@Override
	public void orderCancel(int orderId) {
		//取消订单
		cancelOrder(orderId);
	}

	//取消订单
	private void cancelOrder(int orderId) {
		// The blocking loader stays up until one of the two callbacks dismisses it.
		LoadingHelper.show(context);

		String parameters = "?orderId=" + orderId;

		// A POST, but orderId still travels in the query string.
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/order/cancel" + parameters
				, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();

				if (TextUtils.isEmpty(response)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}

				AppUtils.logNoOp(">>>" + response);
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				// On success the list reloads from page 1 and two broadcasts go out so lists
				// listening for those actions can refresh; the server's message is shown whether
				// or not it succeeded.
				if(resultData.isSuccess()){
					refreshWithSpinner();
					context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));  //待确认
					context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));  //已完成
				}
				AppUtils.showToast(resultData.getMessage());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				AppUtils.showToastResource(R.string.data_fail);

				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * 确定收货
	 */
	private void confirmReceipt(int orderId) {
		LoadingHelper.show(context);

		String parameters = "?orderId=" + orderId;

		// Same flow as cancelOrder against the receipt endpoint: reload and broadcast on success,
		// message shown either way.
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/order/receipt" + parameters
				, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}

				AppUtils.logNoOp(">>>" + response);
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if(resultData.isSuccess()){
					refreshWithSpinner();
					context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));  //待确认
					context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));  //已完成
				}
				AppUtils.showToast(resultData.getMessage());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				AppUtils.showToastResource(R.string.data_fail);
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * 订单状态变化刷新数据
	 */
	public void refreshWithSpinner() {

		// Without network nothing changes: pageIndex, loadState and the spinner stay as they were.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return ;
		}

		prevPageIndex = pageIndex;
		pageIndex = 1;
		loadState = refreshMode;
		//显示刷新控件加载动画
		refreshLayout.setRefreshing(true);
		// The spinner is switched on by code because this path starts from a broadcast or an order
		// action, not the swipe gesture that shows it in onRefresh; refreshMode makes the response
		// stop it.
		loadOrders();
	}

	public void registerRefreshReceiver() {
		//接收广播
		IntentFilter filter=new IntentFilter();
		filter.addAction("czy.ACTION_ORDER_ALL");
		// Listens for czy.ACTION_ORDER_ALL on the fragment's context; each one reloads page 1
		// through refreshWithSpinner.
		context.registerReceiver(receiver, filter);
	}

	//销毁时，取消广播
	@Override
	public void onDestroy() {
		// Unregistering throws IllegalArgumentException if the receiver was never registered, e.g.
		// when the fragment is destroyed before loadData ran; the exception is caught and the
		// field cleared so no second unregister is tried.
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


	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_ORDER_ALL")) {
				refreshWithSpinner();
			}
		}
	};

	/**
	 * 自定义空View
	 */
	@Override
	protected View createEmptyView() {
		// Shown by showEmptyPage when a first load or refresh returns no rows.
		return AppUtils.inflateView(R.layout.order_empty);
	}
}
