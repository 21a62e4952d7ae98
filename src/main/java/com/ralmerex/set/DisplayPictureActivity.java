/*
 * Shows a paged, sortable list of user-posted pictures under a banner header, lets the user vote
 * on an entry, and opens the posting, detail and gift pages. Every list fetch goes through
 * loadList. It builds its query from the shared fields pageIndex, pageSize, orderBy and colName,
 * and it uses loadMode to choose how a reply or failure updates the screen. Callers save the
 * current page in lastPageIndex before changing pageIndex, so that a failed page can roll back. A
 * broadcast registered in initViews reloads page 1, and onDestroy releases that receiver.
 */
package com.ralmerex.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.DisplayData;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Xspace;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.ralmerex.set.adapter.DisplayPicAdapter;
import com.ralmerex.set.adapter.DisplayPicAdapter.DisplayPicListener;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the pull listener, the load-more listener and the adapter's like callback, so all
 * those events reach this one instance and share its paging fields.
 */
public class DisplayPictureActivity extends BaseActivity2 implements
		OnClickListener, OnRefreshListener, OnLoadListener,
		DisplayPicListener {
	/**
	 * 网络请求加载方式
	 */
	private int loadMode;
	/**
	 * Holds the rows on screen. A non-empty page-1 reply replaces it, load-more pages append to
	 * it, and item clicks index it after the one-row header offset.
	 */
	private List<Xspace> xspaceList;
	private DisplayPicAdapter adapter;
	private ImageView bannerView;
	private TextView popularityView;
	private TextView timeView;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;

	/**
	 * 请求的页数下标，注意首次值为 1
	 */
	private int pageIndex = 1;
	/**
	 * 每页请求的数量
	 */
	private int pageSize = 15;

	/**
	 * Holds the page to fall back to when a request fails or a load-more page comes back empty.
	 * For example, on page 3 a load-more sets this to 3 and pageIndex to 4, and a failure puts
	 * pageIndex back to 3.
	 */
	private int lastPageIndex = 1;

	/**
	 * 刷新的模式
	 */
	private final int refreshMode = -1;

	/**
	 * 加载更多模式
	 */
	private final int loadMoreMode = -2;
	/**
	 * {@code desc}降序
	 */
	private String orderBy = "desc";
	/**
	 * 排序的字段，{@code createtime}：时间，{@code votecount}: 人气
	 */
	private String colName = "createtime";
	private boolean isFirstLoad = true;

	@Override
	protected void initViews() {
		// The reload broadcast is registered as soon as the views are set up, and onDestroy is
		// what unregisters it.
		registerRefreshReceiver();
		titleView.setText("我秀我单");
		backButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		addButton.setImageResource(R.drawable.icon_paizhaon);
	}

	@Override
	protected View createContentView() {
		// initContentView fills the list, header and adapter fields from this layout, and
		// loadList's reply handler writes into those fields.
		View errorView = AppUtils.inflateView(R.layout.aty_display_pics);
		initContentView(errorView);
		return errorView;
	}

	@Override
	protected void initContentView(View container) {
		refreshLayout = (PullToRefreshLayout) container.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) container.findViewById(R.id.content_view);

		// The header holds the banner and the two sort tabs. As a list header it takes position 0,
		// which the item click listener skips.
		View header = AppUtils.inflateView(R.layout.head_display_pic);
		bannerView = (ImageView) header.findViewById(R.id.ivDisplayPic);
		popularityView = (TextView) header.findViewById(R.id.tvPopularity);
		timeView = (TextView) header.findViewById(R.id.tvTime);
		popularityView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		bannerView.setOnClickListener(this);
		listView.addHeaderView(header);
		listView.setOnLoadListener(this);
		adapter = new DisplayPicAdapter(this);
		listView.setAdapter(adapter);
		// A full page of 15 rows is what signals that more may exist. While no list is held yet,
		// load-more starts off.
		if (xspaceList != null && xspaceList.size() >= pageSize)
			listView.setHasMoreData(true);
		else
			listView.setHasMoreData(false);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected View createEmptyView() {
		View errorView = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) errorView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无晒图~");
		tvEmpty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		return errorView;
	}

	@Override
	protected void reloadData() {
		showLoadingState();
		// Without a network no request is sent at all, and the page goes straight to the error
		// state.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		// The whole page starts again at page 1, whichever request failed before it.
		lastPageIndex = 1;
		// Mode 0 makes a failure show the whole-page error state instead of ending a pull or
		// load-more gesture.
		loadMode = 0;
		pageIndex = 1;
		loadList();
	}

	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			// Ends the pull gesture as failed. pageIndex is untouched because no request was made.
			layout.showResult(1);
			return;
		}
		// Saves the current page so a failed refresh can restore it, while the refresh itself asks
		// for page 1. For example, on page 4 a failure sets pageIndex back to 4, not 1.
		lastPageIndex = pageIndex;
		pageIndex = 1;
		loadMode = refreshMode;
		loadList();

	}

	@Override
	public void onLoadMore(PullableListView listView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			// Closes the load-more footer without touching pageIndex, which is only advanced
			// below.
			this.listView.finishLoading();
			return;
		}
		lastPageIndex = pageIndex;
		// The page is advanced before the request is sent. loadList rolls it back to lastPageIndex
		// on a failure or an empty page.
		pageIndex++;
		loadMode = loadMoreMode;
		loadList();
	}

	@Override
	public void onLike(Xspace xspace) {
		// The vote is sent as a POST with the id in the query string and no body.
		String par = "?xspaceId=" + xspace.getXspaceId();
		StringRequest sr = new StringRequest(Method.POST, "https://api.shop.example/api/xspace/votecount"
				+ par, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				showContentState();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					showErrorState();
					return;
				} else {
					AppUtils.logNoOp(">>>" + response);
					ResultData result = JsonUtils.fromJson(
							response, ResultData.class);
					// On success the entry is updated locally instead of reloading the list: it is
					// marked as voted and its count goes up by one. For example, a count of 7
					// shows 8 after notifyDataSetChanged.
					if (result.isSuccess()) {
						xspace.setIsVote(1);
						xspace.setVoteCount(xspace.getVoteCount() + 1);
						adapter.notifyDataSetChanged();
						AppUtils.showToast(result.getMessage());
					} else {
						AppUtils.showToast(result.getMessage());
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 401 hands off to TokenRefresher with no toast. Other HTTP errors, and failures
				// without a response, show the generic failure text.
				showErrorState();
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher
								.refreshToken(context);
					} else {
						AppUtils.showToastResource(R.string.data_fail);
					}
				} else {
					AppUtils.showToastResource(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(sr);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPopularity:
			// Both sort tabs restart at page 1 in descending order. The chosen tab turns red and
			// the other turns gray.
			orderBy = "desc";
			colName = "votecount";
			popularityView.setTextColor(context.getResources().getColor(
					R.color.txt_red));
			timeView.setTextColor(context.getResources().getColor(
					R.color.txt_xian_gray));
			// Mode 0 is neither refresh nor load-more. The response replaces the list, and a
			// failure falls back to the error state.
			lastPageIndex = 1;
			loadMode = 0;
			pageIndex = 1;
			loadList();
			break;
		case R.id.tvTime:
			orderBy = "desc";
			colName = "createtime";
			popularityView.setTextColor(context.getResources().getColor(
					R.color.txt_xian_gray));
			timeView.setTextColor(context.getResources().getColor(
					R.color.txt_red));
			lastPageIndex = 1;
			loadMode = 0;
			pageIndex = 1;
			loadList();
			break;
		// Posting needs a network and a signed-in user. With no stored user id, the login page
		// opens with requestLogin, so onActivityResult can go on to the posting page.
		case R.id.ibAdd:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			if (TextUtils.isEmpty(PrefsStore.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class), requestLogin);
				return;
			}
			startActivity(new Intent(context, EvaluateXspaceActivity.class));
			break;
		// A banner tap passes the same login check but uses requestGoods, which resumes into the
		// gift web page after login.
		case R.id.ivDisplayPic:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			if (TextUtils.isEmpty(PrefsStore.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class),
						requestGoods);
				return;
			}
			Intent intent = new Intent(context, WebGoodsActivity.class);
			intent.putExtra("urlStr", "http://m.shop.example/Home/Gift?isFromApp=1");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 发表晒图后跳转，没有登录跳转到登录后，成功回来再次跳到发表晒图页面
	 */
	private final int requestLogin = 1;
	/**
	 * 广告图片点击
	 */
	private final int requestGoods = 2;
	/**
	 * 登录页面返回的成功结果码
	 */
	private final int resultLoggedIn = 1;

	/**
	 * Only the logged-in result code resumes an action, and any other result leaves the user on
	 * this page. The request constants are final with constant initializers, which is what lets
	 * them serve as case labels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultLoggedIn == resultCode) {
			switch (requestCode) {
			case requestLogin:
				startActivity(new Intent(context, EvaluateXspaceActivity.class));
				break;
			case requestGoods:
				Intent intent = new Intent(context, WebGoodsActivity.class);
				intent.putExtra("urlStr", "http://m.shop.example/Home/Gift?isFromApp=1");
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Callers must set pageIndex, loadMode and lastPageIndex before calling. A load-more reply
	 * appends its rows. Any other reply replaces the list only when it holds items, so an empty
	 * page-1 reply leaves the old rows and the more-data flag as they were.
	 */
	private void loadList() {
		String par = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&orderBy=" + orderBy + "&colName=" + colName;
		AppUtils.logNoOp(">>>" + par);
		StringRequest sr = new StringRequest(
				"https://api.shop.example/api/xspace/getlist" + par, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						showContentState();

						// Refresh mode ends the pull with 0 for any reply, even one that carries
						// an error result; the error listener passes 1 instead.
						if (loadMode == refreshMode)
							refreshLayout
									.showResult(0);

						// An empty body rolls back the page only for load-more. A refresh keeps
						// pageIndex at 1.
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							if (loadMode == loadMoreMode) {
								listView.finishLoading();
								pageIndex = lastPageIndex;
							}
						} else {
							AppUtils.logNoOp(">>>" + response);
							ResultData result = JsonUtils.fromJson(response,
									ResultData.class);
							if (result.isSuccess()) {
								DisplayData display = JsonUtils.fromJson(
										result.getData(),
										DisplayData.class);

								// The banner is reloaded only when the reply names one; otherwise
								// the previous image stays.
								if (!TextUtils.isEmpty(display.getBanner())) {
									ImageLoader.load(context,
											display.getBanner(), bannerView);
								}
								if (loadMode == loadMoreMode) {
									listView.finishLoading();
									List<Xspace> pageItems = display.getList();
									if (pageItems != null && pageItems.size() != 0) {
										xspaceList.addAll(pageItems);
										// A page with at least pageSize rows keeps load-more on,
										// and fewer rows means the end was reached. For example,
										// 15 rows on page 2 allows page 3, while 9 rows turns
										// load-more off.
										if (pageItems.size() >= pageSize) {
											listView.setHasMoreData(true);
										} else {
											AppUtils.showToast("已加载完全部");
											listView.setHasMoreData(false);
											listView.setMore("没有更多了");
										}
										adapter.setItems(xspaceList);
									} else {
										// An empty load-more page means the previous page was the
										// last, so pageIndex falls back to it and load-more is
										// turned off.
										listView.setHasMoreData(false);
										listView.setMore("没有更多了");
										pageIndex = lastPageIndex;
										AppUtils.showToast("没有更多了");
									}
								} else {
									List<Xspace> list = display.getList();
									if (list != null
											&& list.size() != 0) {
										// The reply's list itself becomes the shown list, and
										// later load-more pages append to it.
										xspaceList = list;
										if (xspaceList.size() >= pageSize) {
											listView.setHasMoreData(true);
										} else {
											listView.setMore("没有更多了");
											listView.setHasMoreData(false);
										}
										AppUtils.logNoOp("返回："
												+ xspaceList.size());
										adapter.setItems(xspaceList);
									}
								}
							} else {
								AppUtils.showToast(result.getMessage());
								if (loadMode == loadMoreMode) {
									listView.finishLoading();
									pageIndex = lastPageIndex;
								}
							}

						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every network or HTTP error restores the page that was shown before the
						// request, whatever the mode.
						pageIndex = lastPageIndex;
						// The mode decides what to close: the pull header, the load-more footer,
						// or, for a plain load, the whole page, which switches to the error state.
						if (loadMode == refreshMode)
							refreshLayout
									.showResult(1);
						else if (loadMode == loadMoreMode)
							listView.finishLoading();
						else {
							showErrorState();
						}

						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // 为token失效,
								TokenRefresher
										.refreshToken(context);
							} else {
								AppUtils.showToastResource(R.string.data_fail);
							}
						} else {
							AppUtils.showToastResource(R.string.data_fail);
						}

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(sr);

	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the header, so list rows are shifted by one: position 1 opens
			// xspaceList index 0.
			if (position == 0)
				return;
			Intent intent = new Intent(context, DisplayDetailActivity.class);
			intent.putExtra("xspaceId", xspaceList.get(position - 1)
					.getXspaceId());
			startActivity(intent);
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast restarts at page 1 in plain-load mode and keeps the current
			// sort, so a failure shows the error page.
			if (intent.getAction().equals("czy.ACTION_DISPLAY_PIC")) {
				lastPageIndex = 1;
				pageIndex = 1;
				loadMode = 0;
				loadList();
			}
		}
	};

	/**
	 * 重新获取数据的行为
	 */
	public void registerRefreshReceiver() {
		// The filter admits only the one reload action that refreshReceiver handles.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("czy.ACTION_DISPLAY_PIC");
		this.registerReceiver(refreshReceiver,
		// 监听广播：
				intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The try covers a receiver that is not registered. Setting the field to null keeps a
		// second onDestroy from trying to unregister it again.
		if (refreshReceiver != null) {
			try {
				unregisterReceiver(refreshReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			refreshReceiver = null;
		}
		super.onDestroy();
	}

}
