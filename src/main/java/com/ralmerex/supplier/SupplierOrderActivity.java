/*
 * Shows the supplier's orders as four tabs (all, awaiting payment, awaiting shipment, awaiting
 * receipt) in a ViewPager whose pages come from OrderFragmentFactory, and tapping the search bar
 * opens OrderSearchActivity. initData builds the title list before the pager adapter reads it,
 * selects the tab named by the position extra, links the TabLayout to the pager and then narrows
 * each tab to the width of its text. On destroy it removes the order_type preference key.
 */
package com.ralmerex.supplier;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.supplier.order.OrderFragmentFactory;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 供应商订单列表
 */
public class SupplierOrderActivity extends BaseFragmentActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int tabIndex;
    private OrderFragmentFactory fragmentFactory;
    private LinearLayout searchLayout;
    private List<String> tabTitles;
    private int initialPosition;
    @Override
    protected void initViews() {
        setContentView(R.layout.aty_platform_order);

    }

    @Override
    protected void initData() {
        searchLayout = (LinearLayout) this.findViewById(R.id.llSearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(context, OrderSearchActivity.class));
            }
        });

        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("待付款");
        tabTitles.add("待发货");
        tabTitles.add("待收货");
        backButton.setVisibility(View.VISIBLE);
        // Defaults to the first tab when the launching intent has no position extra.
        initialPosition=getIntent().getIntExtra("position",0);

        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // Keeps two pages alive on each side of the current one, so from tab 0 or 3 only the
        // farthest tab's fragment is dropped, and from tab 1 or 2 all four stay.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        fragmentFactory = new OrderFragmentFactory();


        tabLayout = (TabLayout) findViewById(R.id.tl);

        // The pager's current item is set first so that setupWithViewPager selects the matching
        // tab.
        viewPager.setCurrentItem(initialPosition);
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidths(tabLayout);
    }

    /**
     * Posted so it runs after layout; it reads the tab view's private textView by reflection, and
     * if that field is missing the tabs keep their default width.
     */
    public void adjustTabWidths(final TabLayout tabs) {
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabs.getChildAt(0);
                    int dp10 = com.ralmerex.util.ScreenMetrics.dpToPx(tabs.getContext(), 10.0F);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = mTextView.getWidth();

                        // Before layout the text view reports width 0, so it is measured with
                        // unspecified specs (0) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            int length = mTextView.getText().toString().length();
                            width = mTextView.getMeasuredWidth();
                        }
                        AppUtils.logNoOp(">>>>" + mTextView.getText().toString().length());
                        AppUtils.logNoOp("width =>>>>" + width);

                        //设置tab左右间距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();

                        // Each tab becomes exactly as wide as its text with 10dp on each side; for
                        // example, where 10dp is 30px, a 120px text gives a 120px tab with 30px
                        // margins.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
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
            // Each position's fragment is created by the factory, and the tab count and titles
            // come from tabTitles, so adding a title also adds a page.
            return fragmentFactory.getFragment(position);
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
        // Clears the stored order type after the base class has finished its own teardown.
        PrefsStore.removeKey("order_type");
    }
}
