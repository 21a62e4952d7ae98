/*
 * Shows one LimitedTimeFragment for each time slot in the activityLimitTimes parcelable list
 * carried by the intent, inside a scrollable TabLayout linked to a ViewPager. Each tab has a
 * custom view with the slot's begin-time text and a 即将开始 or 抢购中 badge. The selected tab is drawn
 * at scale 1.1, and the others at 0.9 alpha. A position extra of 1 is turned into the index of the
 * first preview slot before that page is selected.
 */
package com.ralmerex.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.home.goods.LimitedTimeFragment;
import com.ralmerex.model.ActivityLimitTime;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 限时抢购页面
 */
public class LimitTimeActivity extends BaseFragmentActivity {

    /**
     * Parallel to fragments and activityLimitTimes: index i in each list refers to the same slot.
     */
    private List<String> tabTitles = new ArrayList<>();

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private List<LimitedTimeFragment> fragments = new ArrayList<>();

    private List<ActivityLimitTime> activityLimitTimes = new ArrayList<>();

    /**
     * Starts as the position extra. After the preview lookup, it is the page index selected at the
     * end of initData.
     */
    private int position;

    @Override
    protected void initViews() {
        try {
            // setStatusBarColor exists only from API 21, hence the version check. Any exception is
            // printed, and the layout is still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.tab_bg));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.aty_limit_time);
    }

    @Override
    protected void initData() {
        // The intent must carry extras with an activityLimitTimes list, since the loop below reads
        // its size.
        activityLimitTimes = getIntent().getExtras().getParcelableArrayList("activityLimitTimes");
        position = getIntent().getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // Keeps up to two pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(2);
        LimitTimePagerAdapter adapter = new LimitTimePagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(R.id.tl);
        tabLayout.setupWithViewPager(viewPager);
        // This loop must finish before setAdapter, because the adapter's count, items and titles
        // all come from tabTitles and fragments.
        for (int i = 0; i < activityLimitTimes.size(); i++) {
            tabTitles.add(activityLimitTimes.get(i).getBeginTimeDesc());
            LimitedTimeFragment limitedTimeFragment = new LimitedTimeFragment();
            limitedTimeFragment = LimitedTimeFragment.newInstance(activityLimitTimes.get(i));
            fragments.add(limitedTimeFragment);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Each tab gets a custom view built from the slot at the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        // Selecting a tab animates it to the larger look and the tab it replaces to the smaller
        // look. Reselecting does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                scaleUpTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                scaleDownTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A position extra of 1 means the first slot whose isPreview is 1. Example: flags [0,0,1]
        // give position 2. If no slot matches, position stays 1.
        if (position == 1) {
            for (int i = 0; i < activityLimitTimes.size(); i++) {
                if (activityLimitTimes.get(i).getIsPreview() == 1) {
                    position = i;
                    break;
                }
            }
        }
        AppUtils.logNoOp("mPosition>>>" + position);
        viewPager.setCurrentItem(position);
    }

    private class LimitTimePagerAdapter extends FragmentStatePagerAdapter {

        public LimitTimePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Builds the tab label for slot tabIndex, using the font loaded from
     * assets/fonts/TmonTium_0.ttf. Tab 0 starts enlarged to 1.1 and the rest start dimmed to 0.9
     * alpha, matching what scaleUpTab and scaleDownTab set later.
     */
    private View createTabView(final int tabIndex) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_limit_time, null);
        TextView tvBeginTimeDesc = (TextView) view.findViewById(R.id.tvBeginTimeDesc);
        tvBeginTimeDesc.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TmonTium_0.ttf"));
        tvBeginTimeDesc.setText("" + activityLimitTimes.get(tabIndex).getBeginTimeDesc());
        TextView tvPreview = (TextView) view.findViewById(R.id.tvPreview);
        if (activityLimitTimes.get(tabIndex).getIsPreview() == 1) {
            tvPreview.setText("即将开始");
        } else {
            tvPreview.setText("抢购中");
        }
        if (tabIndex != 0) {
            view.setAlpha(0.9f);
        } else {
            view.setScaleX(1.1f);
            view.setScaleY(1.1f);
        }
        return view;
    }

    /**
     * Runs a 200 ms animator on the tab's custom view. Each update sets alpha 1 and scale 1.1, so
     * the view ends in the selected look.
     */
    private void scaleUpTab(TabLayout.Tab tab) {
        final View customView = tab.getCustomView();
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(customView, "", 1f, 1.1f)
                .setDuration(200);
        scaleUpX.start();
        scaleUpX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                customView.setAlpha(1f);
                customView.setScaleX(1.1f);
                customView.setScaleY(1.1f);
            }
        });
    }

    /**
     * Counterpart of scaleUpTab: each update sets alpha 0.9 and scale 1, the unselected look.
     */
    private void scaleDownTab(TabLayout.Tab tab) {
        final View customView = tab.getCustomView();
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(customView, "", 1f, 0.9f)
                .setDuration(200);
        scaleDownX.start();
        scaleDownX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                customView.setAlpha(0.9f);
                customView.setScaleX(1f);
                customView.setScaleY(1f);
            }
        });
    }
}
