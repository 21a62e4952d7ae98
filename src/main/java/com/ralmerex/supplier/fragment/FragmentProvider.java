/*
 * Creates and caches one fragment per tab position: OnSaleProductFragment at 0,
 * SoldProductFragment at 1, ProductInventoryFragment at 2 and WarehouseProductFragment at 3. The
 * first request builds the fragment and later requests return the same instance. Positions outside
 * 0 to 3 return null and are not cached.
 */
package com.ralmerex.supplier.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentProvider {
    private Map<Integer,Fragment> fragments=new HashMap<>();
    public FragmentProvider(){}
    public LazyLoadFragment getFragment(int position){
        LazyLoadFragment fragment= (LazyLoadFragment) fragments.get(position);
        if(fragment==null){
            if(position==0){
                fragment=new OnSaleProductFragment();
            }else if(position==1){
                fragment=new SoldProductFragment();
            }else if(position==2){
                fragment=new ProductInventoryFragment();
            }else if(position == 3){
                fragment = new WarehouseProductFragment();
            }
            if(fragment!=null){
                fragments.put(position,fragment);
            }
        }
        return fragment;
    }
}
