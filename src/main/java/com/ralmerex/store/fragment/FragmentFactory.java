/*
 * Hands out one coupon-list fragment per tab position and caches it, so repeated calls for the
 * same position return the same instance.
 */
package com.ralmerex.store.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
	private Map<Integer,Fragment> fragmentCache = new HashMap<Integer, Fragment>();
	public LazyLoadFragment getFragment(int position) {
		LazyLoadFragment fragment = (LazyLoadFragment) fragmentCache.get(position);
		if (fragment == null) {
			// 0 gives AvailableCouponFragment, 1 gives UsedCouponFragment, and any other value,
			// such as 2 or -1, gives ExpiredCouponFragment.
			if (position == 0) {
				fragment = new AvailableCouponFragment();
			} else if(position==1) {
				fragment = new UsedCouponFragment();
			}else{
				fragment = new ExpiredCouponFragment();
			}
			if (fragment != null) {
				fragmentCache.put(position, fragment);
			}
		}
		return fragment;
	}

}
