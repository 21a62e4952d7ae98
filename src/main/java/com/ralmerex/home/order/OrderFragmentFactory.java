/*
 * Hands out one fragment per order tab position from 0 to 4, created on first request and cached
 * in a map keyed by position, so later calls for that position return the same instance; any other
 * position returns null and nothing is cached.
 */
package com.ralmerex.home.order;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderFragmentFactory {

    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public LazyLoadFragment getFragment(int position) {
        // The cast holds because the private map is filled only below, and only with these
        // LazyLoadFragment instances.
        LazyLoadFragment baseFragment = (LazyLoadFragment) fragmentCache.get(position);
        if (baseFragment == null) {
            if (position == 0) {
                baseFragment = new AllOrderFragment();
            } else if (position == 1) {
                baseFragment = new PendingPaymentFragment();
            } else if (position == 2) {
                baseFragment = new DeliverWaitOrderFragment();
            } else if (position == 3) {
                baseFragment = new ReceivedOrdersFragment();
            } else if (position == 4) {
                baseFragment = new FinishedOrderFragment();
            }
            if (baseFragment != null) {
                fragmentCache.put(position, baseFragment);
            }
        }
        return baseFragment;
    }
}
