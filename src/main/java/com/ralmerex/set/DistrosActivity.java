/*
 * Lists the distributors that belong to the signed-in user and lets the user open one to edit its
 * markup price. loadDistros fetches the whole list in one request keyed by the stored user id.
 * loadMode, set by the caller just before, decides whether a failure ends the pull gesture or
 * shows the error page. The list is not paged, so load-more is switched off, and the fetched list
 * is kept in distros for item clicks.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Distro;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.set.adapter.DistroAdapter;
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

/**
 * 分销商
 */
public class DistrosActivity extends BaseActivity2 implements
		OnRefreshListener {

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private DistroAdapter adapter;
	/**
	 * Every successful reply replaces this list. Item clicks index it directly by position, since
	 * the list has no header.
	 */
	private List<Distro> distros;

	/**
	 * 网络请求加载方式
	 */
	private int loadMode;
	/**
	 * 刷新的模式
	 */
	private final int refreshMode = -1;

	@Override
	protected void initContentView(View container) {
		refreshLayout = (PullToRefreshLayout) container
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) container.findViewById(R.id.content_view);
		// The list comes back whole, so the load-more footer is disabled and hidden.
		listView.setHasMoreData(false);
		listView.setLoadmoreVisible(false);
		adapter = new DistroAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Passes the tapped distributor's user id and current markup as extras, which
			// EditAddpriceActivty reads to fill its form. Position maps straight to distros
			// because no header row is added.
			Intent it = new Intent(DistrosActivity.this, EditAddpriceActivty.class);
			it.putExtra("distro_id",distros.get(position).getUser_id());
			it.putExtra("addprice", distros.get(position).getAddprice());
			startActivity(it);
		}

	};

	/**
	 * 重新获取数据的行为
	 */
	private void loadDistros() {
		// Only the stored user id goes in the query; getHeaders adds the bearer token.
		String param = "?user_id=" + PrefsStore.getUserId();
		StringRequest sr = new StringRequest(
				"https://api.shop.example/api/Users/GetDistros" + param, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						showContentState();

						if (loadMode == refreshMode)
							refreshLayout
									.showResult(0);

						// An empty body shows a failure toast but keeps the content state set
						// above. A parsed list that is null or has no rows switches to the empty
						// page, where tapping the text calls reloadData.
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							AppUtils.logNoOp(">>>" + response);
							distros = JsonUtils.parseDistros(response);
							if (distros == null || distros.size() == 0) {
								showEmptyState();
							} else {
								adapter.setDistros(distros);
							}

						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A pull refresh fails by closing the pull header with 1. Any other mode
						// shows the error page, including the default 0 before any refresh.
						if (loadMode == refreshMode)
							refreshLayout
									.showResult(1);
						else {
							showErrorState();
						}

						if (error != null && error.networkResponse != null) {
							// A 401 asks TokenRefresher to renew the token instead of showing a
							// toast.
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
	protected void initViews() {
		titleView.setText("分销商");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View errorView = AppUtils.inflateView(R.layout.aty_collection);
		initContentView(errorView);
		return errorView;
	}

	@Override
	protected View createEmptyView() {
		View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("您还未有分销商~");
		tvEmpty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		return emptyView;
	}

	@Override
	protected void reloadData() {
		// loadMode is not reset here, so the reply is handled in whichever mode the last refresh
		// or new intent set.
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		loadDistros();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// With no network nothing is reloaded and the method returns at once.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// A new intent reloads the list as a plain load, so a failure shows the error state.
		loadMode = 0;
		loadDistros();
		super.onNewIntent(intent);
	}

	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			// Closes the pull as failed without sending a request.
			layout.showResult(1);
			return;
		}
		// Marks the request as a refresh, so the reply or failure ends the pull header.
		loadMode = refreshMode;
		loadDistros();

	}
}
