/*
 * Shows the user's transactions in a pull-to-refresh list, paged 15 at a time. Pulling down resets
 * to page 1 in refresh mode. Reaching the list end asks for the next page in load-more mode.
 * reloadData loads without changing the mode. All three go through loadTransactions, whose
 * callbacks use loadMode to replace or append rows. They also restore pageIndex from lastPageIndex
 * when a page fails or comes back empty. Tapping a row opens its detail screen with that row's
 * mlog_id.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.TransactionDetailActivity;
import com.ralmerex.home.adapter.TransactionAdapter;
import com.ralmerex.model.Transaction;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Page numbers start at 1; lastPageIndex saves the value from before each change so a failed
	 * or empty page can be undone.
	 */
	private int pageIndex = 1;
	private int lastPageIndex = 1;
	private int pageSize = 15;
	/**
	 * Starts at 0, which matches neither mode. Until the first pull or scroll, callbacks replace
	 * the list and show the error state on failure.
	 */
	private int loadMode;
	private final int REFRESH_MODE = -1;
	private final int LOAD_MORE_MODE = -2;

	private TransactionAdapter adapter;
	private List<TransactionDetail> transactions;

	@Override
	protected void initViews() {
		titleView.setText("明细");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_transaction);
		initContentView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		View resultView = AppUtils.inflateView(R.layout.loadpage_empty);
		((TextView) resultView.findViewById(R.id.tvEmpty)).setText("暂无交易");
		return resultView;
	}

	@Override
	protected void initContentView(View contentView) {
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) contentView.findViewById(R.id.content_view);
		adapter = new TransactionAdapter(this);
		listView.setAdapter(adapter);
		adapter.setTransactions(transactions);
		listView.setOnLoadListener(this);
		// A null list, or one shorter than a full page, marks the list as having no more data.
		if (transactions != null && transactions.size() >= pageSize) {
			listView.setHasMoreData(true);
		} else {
			listView.setHasMoreData(false);
		}
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 重新加载数据
	 */
	@Override
	protected void reloadData() {
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		/**
		 * 执行重新加载业务
		 */
		loadTransactions();
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
			return;
		}
		// Saves the current page before stepping forward, so the callbacks can roll back to it.
		lastPageIndex = pageIndex;
		pageIndex++;
		loadMode = LOAD_MORE_MODE;
		loadTransactions();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
			return;
		}
		lastPageIndex = pageIndex;
		// A refresh always restarts at page 1 and remembers the old page for rollback.
		pageIndex = 1;
		loadMode = REFRESH_MODE;
		loadTransactions();
	}
	
	private void loadTransactions() {
		// The query carries page size, page index and the stored user id; with pageSize 15 and
		// pageIndex 2 it asks for rows 16 to 30.
		String querySuffix = "?page_size=" + pageSize + "&page_index=" + pageIndex+"&user_id="+PrefsStore.getUserId();
		StringRequest stringRequest = new StringRequest("https://api.shop.example/api/Money/GetList" + querySuffix, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					showContentState();
					if (loadMode == REFRESH_MODE) {
						// showResult(0) ends the pull animation as a success; other callers use 1
						// for failure.
						refreshLayout.showResult(0);
					}
					if (!TextUtils.isEmpty(response)) {
						Transaction returnResult = JsonUtils.fromJson(response, Transaction.class);
						if (loadMode == LOAD_MORE_MODE) {
							listView.finishLoading();
							// A null or empty page means the end was reached: loading more is
							// turned off and pageIndex rolls back, so a later request asks for the
							// same page again.
							if (returnResult == null || returnResult.getData() == null || returnResult.getData().size() == 0) {
								listView.setHasMoreData(false);
								pageIndex = lastPageIndex;
								AppUtils.showToast("没有更多明细");
							} else {
								transactions.addAll(returnResult.getData());
								adapter.notifyDataSetChanged();
								// This compares the whole accumulated list against pageSize, not
								// the size of the page just received.
								if (transactions.size() >= pageSize) {
									listView.setHasMoreData(true);
								} else {
									listView.setHasMoreData(false);
									AppUtils.showToast("没有更多明细");
								}
							}
						} else {
							// An empty first page shows the empty view. The adapter still gets the
							// list field, which keeps its previous rows.
							if (returnResult == null || returnResult.getData() == null || returnResult.getData().size() == 0) {
								showEmptyState();
							} else {
								transactions = returnResult.getData();
								// A full page of 15 or more suggests another page may follow;
								// fewer means this was the last.
								listView.setHasMoreData(transactions.size() >= pageSize);
								AppUtils.logNoOp("返回：" + transactions.size());
							}
							adapter.setTransactions(transactions);
							adapter.notifyDataSetChanged();
						}
					}else{
						// An empty response body ends loading more and undoes the page step.
						if (loadMode == LOAD_MORE_MODE) {
							listView.finishLoading();
							pageIndex = lastPageIndex;
						}
						AppUtils.showToast("您还没有任何交易");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Every error rolls back the page. The mode then decides whether the pull
					// result, the load-more footer or the error view reports it.
					pageIndex = lastPageIndex;
					if (loadMode == REFRESH_MODE) {
						refreshLayout.showResult(1);
					} else if (loadMode == LOAD_MORE_MODE) {
						listView.finishLoading();
					} else {
						showErrorState();
					}
					if (error != null) {
						if (error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								// Token 过期
								TokenRefresher.refreshToken(context);
							}
						}
					}
					AppUtils.showToast("数据异常");
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
					return headers;
				}
			};

		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context,TransactionDetailActivity.class);
			// position indexes the transactions list directly to find the row's mlog_id.
			intent.putExtra("mlog_id", transactions.get(position).getMlog_id());
			startActivity(intent);
		}
	};
}
