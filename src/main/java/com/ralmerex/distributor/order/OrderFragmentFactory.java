/*
 * Hands out the five order-list fragments by tab position, creating each on first request and
 * caching it so later calls for that position return the same instance.
 */
package com.ralmerex.distributor.order;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderFragmentFactory {

    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public LazyLoadFragment getFragment(int position) {
    	LazyLoadFragment fragment = (LazyLoadFragment) fragmentCache.get(position);
    	if (fragment == null) {
    		if (position == 0) {
				fragment = new AllOrderFragment();
			}else if (position == 1) {
				fragment = new PendingPaymentFragment();
			}else if (position == 2) {
				fragment = new DeliverOrderFragment();
			}else if (position == 3) {
				fragment = new OrderListFragment();
			}else if (position == 4) {
				fragment = new OrderCompletedFragment();
			}
    		// Positions outside 0 to 4 match no branch and leave fragment null, so null is
    		// returned and nothing is cached.
    		if (fragment != null) {
				fragmentCache.put(position, fragment);
			}
		}
		return fragment;
    }
}
