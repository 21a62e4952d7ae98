/*
 * Creates the seller order tabs for indexes 0 to 3 the first time each is asked for and caches
 * them in a map, so a repeated index returns the same fragment instance.
 */
package com.ralmerex.supplier.order;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderFragmentFactory {

    private Map<Integer,Fragment> fragments=new HashMap<>();

    /**
     * Any other index returns null and caches nothing; the cast is safe because only these four
     * subtypes are ever stored.
     */
    public LazyLoadFragment getFragment(int index){
        LazyLoadFragment fragment= (LazyLoadFragment) fragments.get(index);
        if (fragment==null){
            if (index==0){
                fragment=new SellerOrderAllFragment();
            }else if (index==1){
                fragment= new SellOrderFragment();
            }else if (index==2){
                fragment= new SellerDeliverWaitFragment();
            }else if (index==3){
                fragment= new SellReceivedFragment();
            }
            if (fragment!=null){
                fragments.put(index,fragment);
            }
        }
        return fragment;
    }
}
