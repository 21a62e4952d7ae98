/*
 * Pages a replaceable list of CouponCenterFragment instances in a ViewPager. setFragments removes
 * the old fragments from the FragmentManager in one transaction that it commits and runs at once,
 * then swaps the list and notifies the pager. getItemPosition returns POSITION_NONE, so the pager
 * treats every existing page as gone and rebuilds its pages from the current list.
 */
package com.ralmerex.goods.coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CouponPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private ArrayList<CouponCenterFragment> fragments;

	/**
	 * FragmentPagerAdapter looks up fragments it has already added by tag, so the old ones are
	 * removed first; otherwise the pager would reuse them instead of calling getItem for the new
	 * list.
	 */
	public void setFragments(ArrayList<CouponCenterFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fragmentManager
					.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removals now, so they finish before notifyDataSetChanged makes the pager
			// rebuild.
			fragmentManager.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	public CouponPagerAdapter(FragmentManager fm,
			ArrayList<CouponCenterFragment> fragments) {
		super(fm);
		fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
