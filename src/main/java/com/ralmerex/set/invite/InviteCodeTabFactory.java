package com.ralmerex.set.invite;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one fragment per tab position. Position 0 gets the used codes and any other position
 * the unused ones, in the order of the admin screen's buttons. Repeated calls return the same instance.
 */
public class InviteCodeTabFactory {
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public LazyLoadFragment getTab(int position) {
        LazyLoadFragment fragment = (LazyLoadFragment) fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new UsedInviteCodeFragment();
            } else {
                fragment = new UnusedInviteCodeFragment();
            }
            if (fragment != null)
                fragments.put(position, fragment);
        }
        return fragment;
    }
}
