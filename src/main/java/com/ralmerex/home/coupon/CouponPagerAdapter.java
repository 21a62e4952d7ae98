/*
 * A FragmentPagerAdapter over a swappable list of CouponCenterFragment pages, one per tab.
 * setFragments removes the old fragments from the manager, runs that transaction at once, then
 * notifies the pager. getItemPosition returns POSITION_NONE, so the pager drops and re-requests
 * every page and picks up the new fragments.
 */
package com.ralmerex.home.coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CouponPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<CouponCenterFragment> fragments;
    private FragmentManager fragmentManager;

    public CouponPagerAdapter(FragmentManager fm, ArrayList<CouponCenterFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    public void setFragments(ArrayList<CouponCenterFragment> fragments) {
        if(this.fragments != null){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for(Fragment f:this.fragments){
                ft.remove(f);
            }
            ft.commit();
            // Runs the removals synchronously, before the pager adds the new pages.
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    // POSITION_NONE: no fixed position, so the pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
   
    
}
