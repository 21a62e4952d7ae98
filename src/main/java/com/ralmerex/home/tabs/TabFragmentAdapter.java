package com.ralmerex.home.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Pages come only from the list handed in; the adapter never creates fragments itself.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private ArrayList<GoodsListFragment> fragments;

	public TabFragmentAdapter(FragmentManager fm, ArrayList<GoodsListFragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	/**
	 * With no previous list the transaction is skipped, and only the swap and the final call run.
	 */
	public void setFragments(ArrayList<GoodsListFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (android.support.v4.app.Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes straight into the list, so it must stay below the count returned by
		// getCount().
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: page position no longer valid, so pages are rebuilt
		return POSITION_NONE;
	}
}
