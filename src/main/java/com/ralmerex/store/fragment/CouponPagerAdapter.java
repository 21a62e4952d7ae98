/*
 * Serves a caller-supplied list of fragments as ViewPager pages. setFragments removes the old set
 * in one transaction before swapping the list. getItemPosition reports every page as gone, so
 * notifyDataSetChanged makes the pager rebuild all pages from the new list.
 */
package com.ralmerex.store.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CouponPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private ArrayList<AvailableCouponFragment> fragments;

	public CouponPagerAdapter(FragmentManager fm,ArrayList<AvailableCouponFragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
		
	}

	public void setFragments(ArrayList<AvailableCouponFragment> fragments) {
		if(this.fragments != null){
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for(Fragment f:this.fragments){
				ft.remove(f);
			}
			ft.commit();
			// Running the commit at once makes sure the old fragments are removed before the pager
			// asks getItem for the new ones.
			fragmentManager.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}

}
