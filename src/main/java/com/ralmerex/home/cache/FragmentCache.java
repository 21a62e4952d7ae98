package com.ralmerex.home.cache;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentCache {
    private Map<Integer, Fragment> fragments = new HashMap<>();

    /**
     * Returns the fragment stored under index, cast to LazyLoadFragment, or null when nothing is
     * stored there.
     */
    public LazyLoadFragment getFragment(int index) {
        LazyLoadFragment lazyLoadFragment = (LazyLoadFragment) fragments.get(index);
        if (lazyLoadFragment == null && lazyLoadFragment != null) {
            fragments.put(index, lazyLoadFragment);
        }
        return lazyLoadFragment;
    }

}
