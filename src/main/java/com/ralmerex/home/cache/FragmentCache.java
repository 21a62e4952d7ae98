package com.ralmerex.home.cache;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;
import com.ralmerex.goods.coupon.CouponCenterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FragmentCache {
    private Map<Integer, Fragment> fragments = new HashMap<>();

    /**
     * Returns the fragment stored under index, cast to LazyLoadFragment; the first call for an index
     * makes its goods list page (ProductManageAdapter reads the admin type and store area) and stores it.
     */
    public LazyLoadFragment getFragment(int index) {
        LazyLoadFragment lazyLoadFragment = (LazyLoadFragment) fragments.get(index);
        if (lazyLoadFragment == null) {
            lazyLoadFragment = CouponCenterFragment.newInstance(new ArrayList<>(Arrays.asList(0, 1)), index);
            fragments.put(index, lazyLoadFragment);
        }
        return lazyLoadFragment;
    }

}
