/*
 * A lazily loaded fragment that pages through one category's coupons and lets the user claim one.
 * Its arguments, built by newInstance, hold the category id list and a tab index, from which
 * onCreate picks cateId. The initial load, pull-to-refresh and scroll-to-end all go through
 * loadCoupons. Its response handler uses loadMode to choose between replacing and appending rows,
 * and uses previousPage to undo a page change that failed or came back empty. A claim comes from
 * the adapter's callback and is sent as a POST to a separate endpoint.
 */
package com.ralmerex.home.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.CouponAdapter;
import com.ralmerex.model.CouponData;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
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

public class CouponCenterFragment extends LazyLoadFragment implements CouponAdapter.CouponGetListener,
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	private List<CouponModel> coupons;
	/**
	 * page is the 1-based index sent with the next request. previousPage is saved before each
	 * refresh or load-more so that a failed or empty load can put it back.
	 */
	private int page = 1;

	private int pageSize = 15;
	private int cateId;
	/**
	 * loadMode starts at 0, so the initial load takes the replace path and touches neither the
	 * refresh header nor the load footer.
	 */
	private int loadMode;// 加载模式

	private final int refreshFlag = -1;// 刷新模式
	private final int loadMoreFlag = -2;// 加载更多
	private int previousPage = 1;
	private CouponAdapter couponAdapter;

	private List<Integer> cateIds = new ArrayList<Integer>();
	private int tabIndex;

	
	
	public CouponCenterFragment() {
	}

	// reads the category ids and the selected tab from the arguments
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			cateIds = bundle.getIntegerArrayList("content");
			tabIndex = bundle.getInt("flag");
		}
		AppUtils.logNoOp("onActivityCreatedflag>>>" + tabIndex);
		// Needs the arguments from newInstance with tabIndex inside the id list. Without arguments
		// cateIds stays empty and this get throws.
		cateId = cateIds.get(tabIndex);

	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.fragment_coupon_center);
		initViews(view);
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initViews(View view) {

		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);

		listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);

		couponAdapter = new CouponAdapter(context);
		listView.setAdapter(couponAdapter);
		// Load-more stays off until a full page arrives.
		listView.setHasMoreData(false);

	}

	private void loadCoupons() {
		AppUtils.logNoOp("cateId>>>" + cateId);

		// Example: page 2 of category 7 requests pageIndex=2&pageSize=15&cateId=7.
		String url = "https://api.shop.example/api/Acoupon/GetCateAcouponList" + "?pageIndex=" + page + "&pageSize=" + pageSize + "&cateId="
				+ cateId;// 优惠券中心
		StringRequest request = new StringRequest(url,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showLoadedPage();
						// The refresh header and load-more footer are closed before parsing, so
						// they stop spinning even when the body is empty or reports failure.
						if (loadMode != 0) {
							if (loadMode == refreshFlag) {
								refreshLayout.showResult(0);// 0: 刷新成功
							} else if (loadMode == loadMoreFlag) {
								listView.finishLoading();
							}
						}
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						AppUtils.logNoOp(">>>" + response);
						ResultData data = JsonUtils.fromJson(response, ResultData.class);
						if (data.isSuccess()) {
							CouponData pager = JsonUtils.fromJson(data.getData(), CouponData.class);
							List<CouponModel> rows = pager.getRows();
							if (loadMode == loadMoreFlag) {// 加载
								// A load-more that returns no rows restores previousPage, so the
								// next attempt asks for the same page again instead of skipping
								// one. Example: onLoadMore moves page from 2 to 3, and an empty
								// reply sets it back to 2.
								if (rows == null || rows.size() == 0) {
									listView.setHasMoreData(false);
									listView.setMore("没有更多了");// 提示文字
									page = previousPage;// 页数-1
									AppUtils.showToast("没有更多了");
								} else {
									coupons.addAll(rows);// 追加数据
									// A full page (15 or more rows) means more may follow. Fewer
									// rows means the end is reached, and load-more is switched
									// off.
									if (rows.size() >= pageSize) {// 一页
										listView.setHasMoreData(true);
									} else {
										AppUtils.showToast("已加载完全部");
										listView.setHasMoreData(false);
										listView.setMore("没有更多了");
									}
									couponAdapter.setCoupons(coupons);
								}
							} else {// 初次加载或刷新
								// A refresh or initial load replaces the list with this page's
								// rows; later load-more calls append into this same list.
								coupons = rows;
								if (coupons == null || coupons.size() == 0) {
									showEmptyPage();
								} else {// 加载正常
									if (coupons.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setMore("没有更多了");
										listView.setHasMoreData(false);
									}
									AppUtils.logNoOp("返回：" + coupons.size());
									couponAdapter.setCoupons(coupons);
								}
							}
						} else {

							AppUtils.showToast(data.getMessage());
							showErrorPage();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						// Any transport error restores previousPage, whatever the mode. A 401
						// response also triggers a token refresh before the dialog appears.
						page = previousPage;// -1
						if (loadMode != 0) {
							if (loadMode == refreshFlag) {// 刷新
								refreshLayout.showResult(1);// 1: 刷新失败
							} else if (loadMode == loadMoreFlag) {// 加载
								listView.finishLoading();
							}
						}
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder dialog = new DeleteDialogBuilder(context).build().setTitle("数据异常")
								.setOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						dialog.hideCancel();
						dialog.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				final Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	protected void loadData() {
		showSuccessPage();

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorPage();
			return;
		}
		loadCoupons();
	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			view.showResult(1);// 1: 刷新失败
			return;
		}
		// Refresh saves the current page and restarts at 1; if the request fails, the error
		// handler restores the saved page.
		previousPage = page;
		page = 1;
		loadMode = refreshFlag;// 刷新
		loadCoupons();
	}

	@Override
	public void onLoadMore(PullableListView view) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
			return;
		}
		previousPage = page;
		page++;
		loadMode = loadMoreFlag;// 加载更多

		loadCoupons();
	}

	// cancels all pending requests when the fragment goes away
	@Override
	public void onDestroy() {
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}

	@Override
	public void onGetCoupon(CouponModel coupon) {
		receiveCoupon(coupon.getCouponId());
	}

	private void receiveCoupon(int couponId) {// 优惠券接口
		LoadingHelper.show(context);
		String url = "https://api.shop.example/api/Activity/receiveshopacoupon" + "?couponId=" + couponId;// 领取店铺优惠券
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}
						AppUtils.logNoOp(">>>" + response);
						ResultData data = JsonUtils.fromJson(response, ResultData.class);
						AppUtils.logNoOp("type>>>" + data.getType());
						// A reply of type "Login" opens the login screen. The server message is
						// still shown as a toast in that case, as in every other.
						if ("Login".equals(data.getType())) {
							Intent intent = new Intent(context, LoginActivity.class);
							CouponCenterFragment.this.startActivity(intent);
						}
						AppUtils.showToast(data.getMessage());

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
						AppUtils.showToastResource(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				final Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());

				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	public static CouponCenterFragment newInstance(List<Integer> cateIds, int tabIndex) {
		Bundle args = new Bundle();
		// The list is cast to ArrayList, so callers must pass an ArrayList or this cast throws
		// ClassCastException.
		args.putIntegerArrayList("content", (ArrayList<Integer>) cateIds);
		args.putInt("flag", tabIndex);
		CouponCenterFragment fragment = new CouponCenterFragment();
		fragment.setArguments(args);
		return fragment;

	}
}
