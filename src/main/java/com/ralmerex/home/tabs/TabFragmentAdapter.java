package com.ralmerex.home.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.s;
import android.support.v4.app.u;

import java.util.ArrayList;

/**
 * Pages come only from the list handed in; the adapter never creates fragments itself.
 */
public class TabFragmentAdapter extends s {

	private p fragmentManager;
	private ArrayList<GoodsListFragment> fragments;

	public TabFragmentAdapter(p fm, ArrayList<GoodsListFragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	/**
	 * With no previous list the transaction is skipped, and only the swap and the final call run.
	 */
	public void setFragments(ArrayList<GoodsListFragment> fragments) {
		if (this.fragments != null) {
			u ft = fragmentManager.a();
			for (android.support.v4.app.Fragment f : this.fragments) {
				ft.a(f);
			}
			ft.i();
			fragmentManager.c();
		}
		this.fragments = fragments;
		c();
	}

	@Override
	public Fragment a(int position) {
		// Position indexes straight into the list, so it must stay below the count returned by
		// b().
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}
	
	@Override
	public int a(Object object) {
		// -2: page position no longer valid, so pages are rebuilt
		return -2;
	}
}
