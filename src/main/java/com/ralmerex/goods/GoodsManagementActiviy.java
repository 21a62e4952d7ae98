/*
 * Builds a tabbed goods-management screen. initData fills five tab titles, each with a count of 1,
 * and creates one CouponCenterFragment per title. It hands those fragments to a CouponPagerAdapter
 * on the ViewPager and then links the ViewPagerIndicator to that pager. Pending network requests
 * are cancelled when the screen is destroyed.
 */
package com.ralmerex.goods;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralmerex.goods.coupon.CouponCenterFragment;
import com.ralmerex.goods.coupon.CouponPagerAdapter;
import com.ralmerex.myview.ViewPagerIndicator;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GoodsManagementActiviy extends BaseFragmentActivity implements ViewPagerIndicator.OnTabClickListener {
	private ViewPagerIndicator indicator;
	private ViewPager viewPager;
	private List<String> tabTitles = new ArrayList<String>();
	/**
	 * One count per tab, kept in the same order as tabTitles; the whole list goes to every
	 * fragment together with that fragment's tab index.
	 */
	private List<Integer> tabCounts = new ArrayList<Integer>();
	private List<CouponCenterFragment> fragments = new ArrayList<CouponCenterFragment>();
	private int selectedIndex;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_goods_management);
	}

	@Override
	protected void initData() {
		titleView.setText("商品管理");
		backButton.setVisibility(View.VISIBLE);
		indicator = (ViewPagerIndicator) findViewById(R.id.horizontal_scrollview);
		// Tab data must be filled before the loop, because the number of fragments created equals
		// tabTitles.size().
		initTabData();
		for (int i = 0; i < tabTitles.size(); i++) {
			new CouponCenterFragment();
			CouponCenterFragment fragment = CouponCenterFragment.newInstance(tabCounts, i);
			fragments.add(fragment);
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The cast holds because fragments is created as an ArrayList.
		viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager(), (ArrayList<CouponCenterFragment>) fragments));
		// The same tabTitles list labels the indicator, so tab i lines up with the fragment built
		// with index i.
		indicator.setupWithViewPager(50, 50, tabTitles, viewPager, true);
	}

	@Override
	public void onTabClick(int position) {
	}

	private void initTabData() {
		tabTitles.add("全部");
		tabTitles.add("仓库");
		tabTitles.add("在售");
		tabTitles.add("下架");
		tabTitles.add("已售");
		tabCounts.add(1);
		tabCounts.add(1);
		tabCounts.add(1);
		tabCounts.add(1);
		tabCounts.add(1);
	}
	 @Override
	protected void onDestroy() {
		// Clears the shared application request queue before the activity goes away.
		MyApplication.getSharedInstance().cancelAllRequests();
		 super.onDestroy();
	}
}
