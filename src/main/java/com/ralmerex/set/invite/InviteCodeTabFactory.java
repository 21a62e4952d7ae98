package com.ralmerex.set.invite;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one fragment per tab position. Position 0 gets the unused codes and any other position
 * the used ones. Repeated calls return the same instance.
 */
public class InviteCodeTabFactory {
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public LazyLoadFragment getTab(int position) {
        LazyLoadFragment fragment = (LazyLoadFragment) fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new UnusedInviteCodeFragment();
            } else {
                fragment = new UsedInviteCodeFragment();
            }
            if (fragment != null)
                fragments.put(position, fragment);
        }
        return fragment;
    }
}
