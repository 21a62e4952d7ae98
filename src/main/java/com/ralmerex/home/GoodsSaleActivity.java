/*
 * Shows two tabbed pages titled 分拨库 and 园区 in a ViewPager, and FragmentCache supplies the fragment
 * for each position. initData resets store_area in PrefsStore to 0, sets the screen title from the
 * title intent extra, and links the TabLayout to the pager, which takes its tab labels from
 * getPageTitle.
 */
package com.ralmerex.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.home.cache.FragmentCache;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 商品列表
 */
public class GoodsSaleActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<String> tabTitles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentCache fragmentFactory;
    private String title;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_goods_sale);
    }

    @Override
    protected void initData() {
        tabTitles = new ArrayList<>();
        tabTitles.add("分拨库");
        tabTitles.add("园区");
        // store_area is reset to 0 each time this screen opens.
        PrefsStore.saveInt("store_area", 0);
        // A missing or empty title extra leaves the title view unchanged.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        // The cache must exist before the adapter is set, because getItem delegates to it.
        fragmentFactory =new FragmentCache();
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new GoodsSalePagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tl);
        // Linking runs after setAdapter, so the tabs are built from the two page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void afterCreate() {
        saveButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        super.afterCreate();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * FragmentStatePagerAdapter can destroy a page's fragment and call getItem again for that
     * position. FragmentCache decides whether that call returns the same instance.
     */
    private class GoodsSalePagerAdapter extends FragmentStatePagerAdapter {

        public GoodsSalePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            // The page count follows tabTitles, so adding a title adds a page, whose fragment is
            // requested from FragmentCache.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
