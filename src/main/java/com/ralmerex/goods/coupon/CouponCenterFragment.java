/*
 * Shows one coupon category's paged list inside a lazily loaded fragment and requests its pages
 * from the coupon API. newInstance stores a list of category ids and an index in the arguments,
 * and onActivityCreated picks the category id from them. loadData, onRefresh and onLoadMore set
 * the page and refreshMode before each call to loadCoupons. The response and error callbacks read
 * refreshMode to close whichever indicator started the request, and the error path rolls pageIndex
 * back to previousPage. Requests carry the stored access token as a Bearer header, and a 401
 * response triggers a token refresh.
 */
package com.ralmerex.goods.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.ProductManageAdapter;
import com.ralmerex.goods.adapter.ProductManageAdapter.ProductActionListener;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCenterFragment
		extends
			LazyLoadFragment
		implements
			OnRefreshListener,
			OnLoadListener,
			ProductActionListener {
	/**
	 * Category ids supplied through the "content" argument; the empty default is replaced only
	 * when arguments exist.
	 */
	private List<Integer> categoryIds = new ArrayList<>();

	/**
	 * categoryId is the element of categoryIds at flagIndex and is sent as the cateId query
	 * parameter.
	 */
	private int categoryId, flagIndex;

	/**
	 * Set to refreshFlag or loadFlag by the pull gestures so the callbacks know which indicator to
	 * close; it is 0 until the first gesture, so the first load from loadData touches neither
	 * indicator.
	 */
	private int refreshMode;
	private final int refreshFlag = -1, loadFlag = -2;

	private ProductManageAdapter productAdapter;
	private List<Product> products;

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;

	/**
	 * pageIndex is the page requested next; previousPage keeps the value before the last change so
	 * a failed request can restore it, e.g. a failed load-more from page 2 requests page 3 and
	 * then returns to 2.
	 */
	private int pageIndex = 1, previousPage = 1;
	private int pageSize = 15;

	public CouponCenterFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			categoryIds = bundle.getIntegerArrayList("content");
			flagIndex = bundle.getInt("flag");
		}
		AppUtils.logNoOp("onActivityCreatedflag>>>" + flagIndex);
		// Requires flagIndex to be a valid index into categoryIds; with no arguments the list is
		// empty and get throws.
		categoryId = categoryIds.get(flagIndex);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateView(R.layout.fragment_coupon_center);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);

		productAdapter = new ProductManageAdapter(context, this);
		listView.setAdapter(productAdapter);
		listView.setHasMoreData(false);
	}

	private void loadCoupons() {
		// For the second page of category 7 this builds "?pageIndex=2&pageSize=15&cateId=7".
		String paramStr = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&cateId=" + categoryId;
		String urlStr = "https://api.shop.example/api/Acoupon/GetCateAcouponList"
				+ paramStr;

		StringRequest stringRequest = new StringRequest(
				urlStr, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The loaded page is shown before the empty check, so an empty body leaves
						// the loaded view with only a toast.
						showLoadedPage();

						// showResult(0) reports success to the pull-to-refresh header; the error
						// path passes 1.
						if (refreshMode == refreshFlag)
							refreshLayout
									.showResult(0);
						else if (refreshMode == loadFlag)
							listView.finishLoading();

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}

						AppUtils.logNoOp(">>>" + response);
						ResultData resultData = JsonUtils.fromJson(response,
								ResultData.class);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						// Undoes the reset or increment made by onRefresh or onLoadMore, so the
						// next attempt requests the same page again.
						pageIndex = previousPage;
						if (refreshMode == refreshFlag)
							refreshLayout
									.showResult(1);
						else if (refreshMode == loadFlag)
							listView.finishLoading();
						// A 401 status triggers a token refresh; the failed request is not retried
						// here.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							TokenRefresher.refreshToken(context);
						// A dialog with only an OK button reports the failure; its OK listener has
						// no action of its own.
						DeleteDialogBuilder dialogBuilder = new DeleteDialogBuilder(
								context).build().setTitle("数据异常")
								.setOkListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
						dialogBuilder.hideCancel();
						dialogBuilder.show();
					}
				}) {

			// Volley asks for headers when it sends the request, so the token is read from
			// PrefsStore at that moment rather than when the request was built.
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected void loadData() {
		AppUtils.logNoOp(">>>>>load");
		// The success page is shown before the network check; without a network it is replaced by
		// the error page.
		showSuccessPage();
		if (AppUtils.isNetworkAvailable()) {
			loadCoupons();
		} else {
			AppUtils.showToastResource(R.string.not_network);
			showErrorPage();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (AppUtils.isNetworkAvailable()) {
			// Remembers the current page for rollback, then restarts from page 1.
			previousPage = pageIndex;
			pageIndex = 1;
			refreshMode = refreshFlag;
			loadCoupons();
		} else {
			AppUtils.showToastResource(R.string.not_network);

			// Without a network the refresh header is closed as failed at once and no request is
			// made.
			pullToRefreshLayout.showResult(1);
		}
	}

	@Override
	public void onLoadMore(PullableListView pullableView) {
		if (AppUtils.isNetworkAvailable()) {
			previousPage = pageIndex;
			// Moves on one page; a failed request restores pageIndex from previousPage.
			pageIndex++;
			refreshMode = loadFlag;
			loadCoupons();
		} else {
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
		}
	}

	@Override
	public void onDestroy() {
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}

	/**
	 * Product action callbacks required by the adapter's listener interface; this fragment takes
	 * no action on them.
	 */
	@Override
	public void onEdit(Product product) {
	}

	@Override
	public void onDelete(Product product) {

	}

	@Override
	public void onWarehouse(Product product) {

	}

	@Override
	public void onShelves(Product product) {
	}

	// 领取优惠券
	private void receiveCoupon(int couponId) {
		// A loading indicator covers the POST; both callbacks dismiss it before anything else.
		LoadingHelper.show(context);
		String paramStr = "?couponId=" + couponId;
		String urlStr = "https://api.shop.example/api/Activity/receiveshopacoupon"
				+ paramStr;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urlStr, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}

						AppUtils.logNoOp(">>>" + response);
						ResultData data = JsonUtils.fromJson(response,
								ResultData.class);
						// Shows the server's message from the parsed result, whatever that result
						// is.
						AppUtils.showToast(data.getMessage());
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							TokenRefresher.refreshToken(context);
						AppUtils.showToast("数据异常");
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * categoryIds must be an ArrayList because it is cast for putIntegerArrayList; flagIndex
	 * selects which of those ids this fragment shows.
	 */
	public static CouponCenterFragment newInstance(List<Integer> categoryIds,
			int flagIndex) {
		Bundle args = new Bundle();
		args.putIntegerArrayList("content", (ArrayList<Integer>) categoryIds);
		args.putInt("flag", flagIndex);
		CouponCenterFragment fragment = new CouponCenterFragment();
		fragment.setArguments(args);

		return fragment;
	}
}
