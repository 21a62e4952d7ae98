/*
 * Shows four order tabs in a ViewPager linked to a TabLayout, with each page a fragment from
 * OrderFragmentFactory. initData builds the titles and reads an int under "order_type", defaulting
 * to 0, as the starting page, then sets up pager and tabs. After layout, adjustTabWidths uses
 * reflection to size each tab to its text plus side margins. onDestroy removes that key.
 */
package com.ralmerex.distributor;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.distributor.order.OrderFragmentFactory;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.ralmerex.util.ScreenMetrics;

public class DistributorOrderActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private List<String> tabTitles;
    private OrderFragmentFactory fragmentProvider;
    private TabLayout tabLayout;
    private int tabIndex;
    private int orderType;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_platform_order);
    }

    @Override
    protected void initData() {
        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("待付款");
        tabTitles.add("待发货");
        tabTitles.add("待收货");
        titleView.setText("我的订单");
        backButton.setVisibility(View.VISIBLE);
        orderType = PrefsStore.loadInt("order_type", 0);

        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // Set after setAdapter; OrderPagerAdapter.getItem reads this field, so it must exist
        // before the pager asks for its first page.
        fragmentProvider = new OrderFragmentFactory();

        tabLayout = (TabLayout) findViewById(R.id.tl);
        // Chosen before setupWithViewPager so the linked tabs select the same page.
        viewPager.setCurrentItem(orderType);
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidths(tabLayout);
    }

    public void adjustTabWidths(TabLayout tabLayout) {
        // Posted so it runs after the tabs are laid out, when text widths can be non-zero.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assumes the TabLayout's first child is the strip holding one view per tab.
                    LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);
                    int padding = ScreenMetrics.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);

                        // Reads each tab view's private textView field; if the field is absent,
                        // NoSuchFieldException is caught below and the remaining tabs stay
                        // unchanged.
                        Field textViewField = child.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView tabTextView = (TextView) textViewField.get(child);
                        child.setPadding(0, 0, 0, 0);
                        // measure textView
                        int width = tabTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the
                            // text's natural width.
                            tabTextView.measure(0, 0);
                            tabTextView.getText().toString().length();
                            width = tabTextView.getMeasuredWidth();
                        }
                        AppUtils.logNoOp(">>>>" + tabTextView.getText().toString().length());
                        AppUtils.logNoOp("width =>>>>" + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // For example, text 120px wide gives a 120px tab with the 10dp margin on
                        // each side.
                        params.width = width;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        child.setLayoutParams(params);

                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class OrderPagerAdapter extends FragmentStatePagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may ask again for a position after dropping its fragment,
            // so the factory can be called more than once per page.
            return fragmentProvider.getFragment(position);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including configuration changes, so a later start falls back to 0
        // unless the key is stored again.
        PrefsStore.removeKey("order_type");
    }
}
