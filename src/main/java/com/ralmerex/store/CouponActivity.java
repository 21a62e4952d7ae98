/*
 * Shows a coupon screen with three swipeable tabs. initData fills the title list, gives the
 * ViewPager a state pager adapter and then links the TabLayout to that pager. The adapter takes
 * its page count and tab labels from the title list and asks FragmentFactory for each page's
 * fragment by position.
 */
package com.ralmerex.store;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralmerex.store.fragment.FragmentFactory;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseFragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentFactory fragmentFactory;

    /**
     * Tab labels in page order: unused, used, expired. The list size sets the page count, so a new
     * tab needs both a title here and a fragment for that position in the factory.
     */
    private List<String> titles;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_coupon);
    }

    @Override
    protected void initData() {

        // The titles must be filled before setAdapter below, because the pager asks the adapter
        // for its count as soon as the adapter is attached.
        titles=new ArrayList<>();
        titles.add("未使用");
        titles.add("已使用");
        titles.add("已过期");

        titleView.setText("优惠券");
        backButton.setVisibility(View.VISIBLE);

        fragmentFactory=new FragmentFactory();
        viewPager= (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));

        tabLayout= (TabLayout) findViewById(R.id.tl);
        // This runs after setAdapter so that TabLayout builds one tab per page from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    private class CouponPagerAdapter extends FragmentStatePagerAdapter {

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position, from 0 to titles.size() - 1, goes to the factory unchanged.
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }
    }
}
