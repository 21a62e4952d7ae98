/*
 * Creates and caches one fragment per position 0–4 in a map, so repeated lookups for a position
 * return the same instance.
 */
package com.ralmerex.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    /**
     * Keyed by position; each entry is filled on the first request for that position.
     */
    private Map<Integer,Fragment> fragments;

    public FragmentFactory() {
        fragments=new HashMap<>();
    }

    /**
     * Positions outside 0–4 return null and are not cached, so every such call returns null again.
     */
    public LazyLoadFragment getFragment(int position){
        LazyLoadFragment fragment = (LazyLoadFragment) fragments.get(position);
        if(fragment == null){

            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new CategoryFragment();
                    break;
                case 2:
                    fragment = new MessageFragment();
                    break;
                case 3:
                    fragment = new CartFragment();
                    break;
                case 4:
                    fragment = new PersonalFragment();
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                fragments.put(position, fragment);
            }
        }

        return fragment;
    }
}
