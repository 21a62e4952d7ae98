/*
 * Shows a two-column grid of bargain goods, fetched page by page from a remote list endpoint, with
 * pull-to-refresh and load-more at the bottom. reloadData, onRefresh and onLoad each set pageIndex
 * and loadMode and then call loadGoods. Its response handler reads loadMode to decide whether to
 * replace or extend goodsList and which indicator to close. A failed request rolls pageIndex back
 * to lastPageIndex, and tapping an item opens WebGoodsActivity with that item's detail URL.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.BargainGoodsAdapter;
import com.ralmerex.model.Goods;
import com.ralmerex.model.GoodsData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableGridView;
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

public class KanjiaGoodsActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, PullableGridView.OnLoadListener {
	private BargainGoodsAdapter goodsAdapter;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private PullableGridView gridView;
	/**
	 * Holds every row shown so far: replaced on a page-one load, appended to on load-more, and
	 * indexed by grid position on click.
	 */
	private List<Goods> goodsList;
	/**
	 * 1-based page that loadGoods asks for next.
	 */
	private int pageIndex = 1;
	// page index restored when a request fails or returns nothing more
	private int lastPageIndex = 1;
	/**
	 * A page that returns at least this many rows is taken as a sign that more pages may exist.
	 */
	private int pageSize = 50;
	/**
	 * Chooses how loadGoods reports its outcome: modeRefresh, modeLoadMore, or the default 0 for a
	 * full-page load that uses the loading, empty and error states.
	 */
	private int loadMode;
	private final int modeRefresh = -1;
	private final int modeLoadMore = -2;

	@Override
	protected void initViews() {
		titleView.setText("砍价活动");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		// The real content layout is returned as the content view and wired here, so showing the
		// content state is what reveals the grid.
		View view = AppUtils.inflateView(R.layout.aty_kanjia_goods);
		initContentView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无数据~");
		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		return emptyView;
	}

	@Override
	protected void reloadData() {
		// The loading page shows first, then gives way to the error page when offline, or to
		// whatever loadGoods reports.
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
		} else {
			// A reload shows its outcome on the whole page, whatever load came before it.
			loadMode = 0;
			loadGoods();
		}
	}

	@Override
	protected void initContentView(View contentView) {
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		gridView = (PullableGridView) contentView.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnLoadListener(this);
		gridView.setNumColumns(2);
		goodsAdapter = new BargainGoodsAdapter(context);
		gridView.setAdapter(goodsAdapter);
		// Load-more stays off until a first page comes back with a full pageSize of rows.
		gridView.setHasMoreData(false);
	}

	private void loadGoods() {
		// Example: a first load sends pageIndex=1&pageSize=50&cate=12, and a following load-more
		// sends pageIndex=2.
		String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&cate=12";
		StringRequest request = new StringRequest("https://api.mall.example/api/NGoods/GetNavigateList" + params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The content state is shown before any checks, so even a blank or unparsable
				// reply replaces the loading page with the grid.
				showContentState();
				if (loadMode == modeRefresh) {
					refreshLayout.showResult(0);
				}
				if (TextUtils.isEmpty(result)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				AppUtils.logNoOp(">>>" + result);
				ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
				if (resultData == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				if (resultData.isSuccess()) {
					String data = resultData.getData();
					GoodsData goodsData = JsonUtils.fromJson(data, GoodsData.class);
					if (loadMode == modeLoadMore) {
						gridView.finishLoad();
						List<Goods> moreList = goodsData.getRows();
						if (moreList == null || moreList.size() == 0) {
							gridView.setHasMoreData(false);
							gridView.setMore("没有更多了");
							// An empty extra page means the index went past the end, so it is set
							// back to the last page that had rows.
							pageIndex = lastPageIndex;
							AppUtils.showToast("没有更多了");
						} else {
							goodsList.addAll(moreList);
							// Example: with pageSize 50, a page of 50 rows keeps load-more on,
							// while 30 rows marks the list as complete.
							if (moreList.size() >= pageSize) {
								gridView.setHasMoreData(true);
							} else {
								AppUtils.showToast("已加载完全部");
								gridView.setHasMoreData(false);
								gridView.setMore("没有更多了");
							}
							goodsAdapter.setGoods(goodsList);
						}
					} else {
						// Refresh and full loads replace the list with page one's rows; a null or
						// empty result shows the empty state instead.
						goodsList = goodsData.getRows();
						if (goodsList == null || goodsList.size() == 0) {
							showEmptyState();
						} else {
							if (goodsList.size() >= pageSize) {
								gridView.setHasMoreData(true);
							} else {
								gridView.setMore("没有更多了");
								gridView.setHasMoreData(false);
							}
							AppUtils.logNoOp("返回：" + goodsList.size());
							goodsAdapter.setGoods(goodsList);
						}
					}
				} else {
					AppUtils.showToast(resultData.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error undoes the index change that onRefresh or onLoad made before the
				// request.
				pageIndex = lastPageIndex;
				// Only the indicator that matches loadMode is closed; a full load falls back to
				// the error page.
				if (loadMode == modeRefresh) {
					refreshLayout.showResult(1);
				} else if (loadMode == modeLoadMore) {
					gridView.finishLoad();
				} else {
					showErrorState();
				}
				if (error == null || error.networkResponse == null) {
					AppUtils.showToast("数据异常");
					return;
				}

				// A 401 reply starts a token refresh instead of showing a toast; the failed page
				// is not requested again here.
				if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				} else {
					AppUtils.showToast("数据异常");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Each request carries the access token stored in PrefsStore as a bearer header,
				// read when Volley builds the headers.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
			} else {
				// position indexes goodsList directly because the adapter is given that same list.
				AppUtils.logNoOp(">>>" + goodsList.get(position).getKjDetailUrl());
				Intent intent = new Intent(context, WebGoodsActivity.class);
				intent.putExtra("urlStr", goodsList.get(position).getKjDetailUrl());
				startActivity(intent);
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
		} else {
			// The current page is saved so that a failed refresh can restore it.
			lastPageIndex = pageIndex;
			pageIndex = 1;
			loadMode = modeRefresh;
			loadGoods();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees Glide's in-memory image cache before the activity is torn down.
		Glide.get(context).clearMemory();
		super.onDestroy();
	}

	@Override
	public void onLoad(PullableGridView pullableGridView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullableGridView.finishLoad();
		} else {
			// Saves the current page before advancing, so that an error or an empty page can step
			// back to it.
			lastPageIndex = pageIndex;
			pageIndex += 1;
			loadMode = modeLoadMore;
			loadGoods();
		}
	}
}
