/*
 * Shows a tabbed coupon center built from the category list passed in the "couponCates" extra.
 * Each category becomes one CouponCenterFragment page in a ViewPager, with a tab strip above it
 * and a popup grid of the same categories for jumping to a tab. Tab clicks and grid clicks both
 * write selectedIndex and keep the grid's highlighted cell in step with the current tab. Claiming
 * a coupon comes through the adapter callback, posts the coupon id to the server with a bearer
 * token, and toasts the server's message. initCategories must fill the name and id lists before
 * the fragments and tabs are built from them.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.CouponAdapter;
import com.ralmerex.home.adapter.CategoryAdapter2;
import com.ralmerex.home.coupon.CouponCenterFragment;
import com.ralmerex.home.coupon.CouponPagerAdapter;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.ViewPagerIndicator;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.ResultData;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCenterActivity  extends BaseFragmentActivity  implements View.OnClickListener, CouponAdapter.CouponGetListener, ViewPagerIndicator.OnTabClickListener  {
	
	private RelativeLayout categoryLayout;
	private ImageView selectImage;
	private CategoryAdapter2 categoryAdapter;
	private List<Category> categories;
	private PopupWindow popupWindow;
	private List<CouponModel> coupons;
	private ViewPager viewPager;
	private ViewPagerIndicator tabIndicator;
	/**
	 * cateNames and cateIds are parallel lists: index i of each describes the same category, and
	 * both are filled together in initCategories.
	 */
	private List<String> cateNames = new ArrayList<String>();
	private List<Integer> cateIds = new ArrayList<Integer>();
	
	/** Tab栏页面集合 */
	private List<CouponCenterFragment> fragments = new ArrayList<CouponCenterFragment>();
	private List<CateModel> cateModels;
	/**
	 * Starts at 0, so the first category counts as selected before any tab or grid click.
	 */
	private int selectedIndex;
	private int categoryId;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_coupon_center);
	}
	
	@Override
	protected void initData() {
		titleView.setText("领券中心");
		backButton.setVisibility(View.VISIBLE);
		categoryLayout = (RelativeLayout) findViewById(R.id.rlCategory);
		selectImage = (ImageView) findViewById(R.id.ivSelect);
		selectImage.setOnClickListener(this);
		tabIndicator = (ViewPagerIndicator) findViewById(R.id.horizontal_scrollview);

		initCategories();
		// One page per category name; every fragment gets the whole id list plus its own index, so
		// page i shows category cateIds.get(i).
		for (int i = 0; i < cateNames.size(); i++) {
			CouponCenterFragment fragment = new CouponCenterFragment();
			fragment = CouponCenterFragment.newInstance(cateIds, i);
			fragments.add(fragment);
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager(),
				(ArrayList) fragments));
		tabIndicator.setupWithViewPager(50, 50,cateNames,viewPager,true);
	}


	private void initCategories() {

		// The extra may be absent; then both lists stay empty, no pages are created, and the popup
		// grid is empty.
		cateModels = getIntent().getParcelableArrayListExtra("couponCates");
		categories = new ArrayList<Category>();
		if (null != cateModels) {
			for (int i = 0; i < cateModels.size(); i++) {
				cateNames.add(cateModels.get(i).getCateName()); // 获取所有的分类菜目
				cateIds.add(cateModels.get(i).getCateId());
				Category category = new Category();
				category.setCategoryId(cateModels.get(i).getCateId());
				category.setCategoryName(cateModels.get(i).getCateName());
				categories.add(category);
			}
			// The category bar is hidden when there is at most one category, since there is
			// nothing to switch between.
			if (cateModels.size() <= 1) {
				categoryLayout.setVisibility(View.GONE);
			}

			// The expand arrow only appears with more than six categories; for example, seven
			// categories keep it visible.
			if (cateNames.size() <= 6) {
				selectImage.setVisibility(View.GONE);
			}

		}
		// Runs whether or not the extra was present, so the popup exists by the time onClick can
		// use it.
		initCategoryPopup();
	}

	private void initCategoryPopup() {
		// Early return makes this safe to call twice; onClick calls it again if the popup is still
		// null.
		if (null != popupWindow) {
			return;
		}
		View popView = AppUtils.inflateViewIn(context, R.layout.pop_coupon_cate);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setAnimationStyle(R.style.menuAnimBottom);
		MyGridView gridView = ((MyGridView) popView.findViewById(R.id.gridView));
		categoryAdapter = new CategoryAdapter2(context);
		categoryAdapter.setCategories(categories);
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(itemClickListener);

		// Focusable plus outside-touchable plus a non-null background lets a tap outside the popup
		// close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
		popupWindow.setBackgroundDrawable(dw);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so queued requests are cancelled while this activity still
		// exists and their callbacks do not reach it afterwards.
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}

	@Override
	public void onGetCoupon(CouponModel coupon) {

	receiveCoupon(coupon.getCouponId());
	}
	
	/**
	 * The coupon id travels as a query parameter on a POST with no body; the loading indicator
	 * stays up until one of the two callbacks dismisses it.
	 */
	private void receiveCoupon(int couponId) {

		LoadingHelper.show(context);
		String url = "https://api.shop.example/api/Activity/receiveshopacoupon";
		String params = "?couponId=" + couponId;
		StringRequest request = new StringRequest(Request.Method.POST,
				url + params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						AppUtils.logNoOp(">>>" + response);

						ResultData data = JsonUtils
								.fromJson(response, ResultData.class);
						// A failed result whose type is "Login" also opens the login screen; the
						// server's message is toasted in every parsed case.
						if (!data.isSuccess() && "Login".equals(data.getType())) {
							startActivity(new Intent(context, LoginActivity.class));
						}
						AppUtils.showToast(data.getMessage());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// An HTTP 401 triggers a token refresh, but this request is not retried;
						// the user has to tap the coupon again.
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
						AppUtils.showToast("数据异常");
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup closes first, so tapping the already selected category still dismisses it.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Because selectedIndex starts at 0, tapping the first category before any change only
			// closes the popup.
			if (selectedIndex == position) return;
			// Ignores positions past the end of the category list.
			if (categories.size() <= position) return;
			selectedIndex = position;
			categoryId = categories.get(position).getCategoryId();
			categoryAdapter.setSelectedPosition(position);
			// Moves the tab strip to the same position so tabs, pages and grid agree.
			tabIndicator.setTabClick(position);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ivSelect:
				// The arrow's screen x is negated as xoff, because showAsDropDown applies that offset
				// relative to the anchor, so the full-width popup starts at the left edge.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Rebuilds the popup if it was never created.
				if (popupWindow == null) {
					initCategoryPopup();
				}
				if (popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.showAsDropDown(selectImage, -location[0], 0);
				}
				break;

		}
	}

	@Override
	public void onTabClick(int position) {
		selectedIndex = position;
		categoryAdapter.setSelectedPosition(position);
	}
}
