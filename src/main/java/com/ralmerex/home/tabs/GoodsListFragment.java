package com.ralmerex.home.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.PintuanAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListFragment extends LazyLoadFragment implements PintuanAdapter.PintuanClickListener,
PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private PintuanAdapter productAdapter;
	
	private int pageIndex = 1;
	/**
	 * A page is full at 15 items; only a full page turns on further loading.
	 */
	private int pageSize = 15;
	private int lastPage = 1;
	/**
	 * Starts at 0, which matches neither mode below, so the first load uses the full-list branch
	 * on success and showErrorPage() on failure.
	 */
	private int loadMode;
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	private List<Product> products;
	private int tabIndex;
	private int cateId;
	private List<Integer> tabIds = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			tabIds = bundle.getIntegerArrayList("content");
			tabIndex = bundle.getInt("flag");
		}
		AppUtils.logNoOp("onActivityCreatedflag>>>"+tabIndex);
		// The arguments must come from newInstance, and "flag" must be a valid index into the
		// "content" list.
		cateId = tabIds.get(tabIndex);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.aty_collection);
		bindViews(view);
		return view;
	}
	
	private void bindViews(View view) {
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		productAdapter = new PintuanAdapter(context);
		productAdapter.setListener(this);
		listView.setAdapter(productAdapter);
		listView.setHasMoreData(false);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void loadGoods() {
		// Example: pageSize 15, pageIndex 2 and cateId 7 give
		// "?page_size=15&page_index=2&cate=10&cateId=7".
		String query = "?page_size=" + pageSize + "&page_index=" + pageIndex + "&cate=10&cateId=" + cateId;
		String url = "https://api.store.example/api/Goods/GetNavigateList" + query;
		@SuppressWarnings("serial")
		StringRequest strReq = new StringRequest(url
				, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AppUtils.logNoOp("返回：" + response);
				showLoadedPage();
				if (loadMode == MODE_REFRESH) refreshLayout.showResult(0);// 0: succeeded
				if (!TextUtils.isEmpty(response)) {
					if (loadMode == MODE_LOAD_MORE) {
						listView.finishLoading();
						List<Product> list = JsonUtils.parseProducts(response);
						if (list == null || list.size() == 0) {
							listView.setMore("没有更多拼团了");
							// An empty next page rolls back the counter, e.g. lastPage 2 and
							// pageIndex 3 go back to 2, so the next load-more asks for page 3
							// again.
							pageIndex = lastPage;
						}
						else {
							products.addAll(list);
							// Fewer than pageSize items means the server has no further page.
							if (list.size() >= pageSize) {
								listView.setHasMoreData(true);
							}
							else {
								listView.setHasMoreData(false);
							}
							productAdapter.setProducts(products);
							productAdapter.notifyDataSetChanged();
						}
					} else {
						// Refresh and the first load replace the whole list, since pageIndex is 1
						// for both.
						products = JsonUtils.parseProducts(response);
						if (products != null && products.size() != 0) {
							if (products.size() >= pageSize) {
								listView.setHasMoreData(true);
							}
							else {
								listView.setMore("没有更多拼团了");
							}
							AppUtils.logNoOp("返回：" + products.size());
							productAdapter.setProducts(products);
							productAdapter.notifyDataSetChanged();
						} else {
							showEmptyPage();
						}
					}
				} else {
					showErrorPage();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Restores the page held before the request, so a failed page can be requested
				// again.
				pageIndex = lastPage;
				if (loadMode == MODE_REFRESH)
					refreshLayout.showResult(1);// 1: failed
				else if (loadMode == MODE_LOAD_MORE)
					listView.finishLoading();
				else
					showErrorPage();
				// A 401 also refreshes the token; the failure toast is still shown.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Headers are built each time the request is sent, so the token read here is the
				// one stored at that moment.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}   	
		};
		MyApplication.getSharedInstance().addToRequestQueue(strReq);

	}
	
	@Override
	protected void loadData() {
		showSuccessPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorPage();
			return;
		}
		loadGoods();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {// 刷新
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
			return;
		}
		// Kept so the error path can restore it if the refresh fails.
		lastPage = pageIndex;// 保存刷新之前的page_index
		pageIndex = 1;
		loadMode = MODE_REFRESH;
		loadGoods();
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {// 加载
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
			return;
		}
		// Same as refresh: the old page is saved before advancing, so an empty or failed page can
		// roll back.
		lastPage = pageIndex;
		pageIndex += 1;
		loadMode = MODE_LOAD_MORE;
		loadGoods();
	}
	
	@Override
	public void onGroupClick(Product product) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		if (TextUtils.isEmpty(PrefsStore.getUserId())) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};

	@Override
	public void onDestroy() {
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}
	
	public static GoodsListFragment newInstance(List<Integer> tabIds, int tabIndex) {
		Bundle bundle = new Bundle();
		// The cast requires the caller to pass an ArrayList; any other List type throws here.
		bundle.putIntegerArrayList("content", (ArrayList<Integer>)tabIds);
		bundle.putInt("flag", tabIndex);
		GoodsListFragment f = new GoodsListFragment();
        f.setArguments(bundle);
        return f;
    }
}
