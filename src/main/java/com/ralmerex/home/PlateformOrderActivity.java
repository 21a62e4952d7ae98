/*
 * Shows orders in five status tabs with a popup that switches between four order types. The chosen
 * type is stored in PrefsStore under "type" as a negative code, and "order_type" holds the page
 * index. On each type switch, a fresh OrderFragmentFactory and pager adapter replace the old ones,
 * so the pages are built again after the stored values change. The header text and the popup list
 * share selectedTab, whose value indexes orderTypeNames.
 */
package com.ralmerex.home;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralmerex.adapter.MenuAdapter;
import com.ralmerex.home.order.OrderFragmentFactory;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Function:全部、待付款、待发货、待收货、已完成
 * </p>
 */
public class PlateformOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private int selectedTab;
    private OrderFragmentFactory fragmentFactory;

    private PopupWindow popupWindow;
    private ViewPager viewPager;
    private int currentPage;

    private List<String> tabTitles;
    private MenuAdapter orderTypeAdapter;

    /**
     * Popup entries. Index i is the value stored in selectedTab and maps to the "type" codes
     * written in itemClickListener.
     */
    private String[] orderTypeNames = { "购买订单", "卖出订单","园区订单","分销订单" };

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_platform_order);
    }

    @Override
    protected void initData() {
        // Five titles. They set the page count and the tab labels through OrderPagerAdapter.
        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("待付款");
        tabTitles.add("待发货");
        tabTitles.add("待收货");
        tabTitles.add("已完成");

        titleView.setVisibility(View.GONE);
        //筛选显示订单类型
        orderLayout.setVisibility(View.VISIBLE);
        orderLayout.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        initFragments();
        // Reset to page 0 each time initData runs, before any page fragment exists.
        PrefsStore.saveInt("order_type",0);
        fragmentFactory=new OrderFragmentFactory();
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // The adapter is in place before setupWithViewPager below, so the tabs take their labels
        // from getPageTitle.
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPage);

        initPopup();

        // Reverses the codes saved by itemClickListener: -4 gives 1, -5 gives 2, -3 gives 3, and
        // -1 or a missing key gives 0. Any other code leaves selectedTab at its previous value, 0
        // on first run.
        int type = PrefsStore.loadInt("type", -1);
               if (type!=-1){
                    switch (type){
                        case -4:
                            selectedTab = 1;
                            break;
                        case -5:
                            selectedTab = 2;
                            break;

                        case -3:
                            selectedTab = 3;
                            break;
                    }
               }else {
                    selectedTab = 0;
               }
        // Shows the restored type name in the header. The popup adapter's highlighted position is
        // not set here.
        orderTextView.setText(orderTypeNames[selectedTab]);

        tabLayout = (TabLayout) findViewById(R.id.tl);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initPopup() {
        // Builds the popup that lists the four order type names.
        View view = AppUtils.inflateView(R.layout.pop_price);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setAnimationStyle(R.style.menuAnimBottom);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        orderTypeAdapter = new MenuAdapter(this);

        orderTypeAdapter.setItems(orderTypeNames);
        listView.setAdapter(orderTypeAdapter);
        listView.setOnItemClickListener(itemClickListener);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        // Clears the selected look that onClick sets on the header text while the popup is open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                orderTextView.setSelected(false);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Re-picking the current type only closes the popup.
            if (selectedTab == position) {
                return;
            }
            selectedTab = position;
            orderTypeAdapter.setSelectedPosition(position);
            orderTextView.setText(orderTypeNames[position]);


            // Stores the code for the picked type: 0 maps to -1, 1 to -4, 2 to -5, 3 to -3.
            // initData reads this same code back on the next start.
            switch (position){
                case 0:
                    PrefsStore.saveInt("type",-1);
                    break;
                case 1:
                    PrefsStore.saveInt("type",-4);
                    break;
                case 2:
                    PrefsStore.saveInt("type",-5);
                    break;
                case 3:
                    PrefsStore.saveInt("type",-3);
                    break;
            }
               PrefsStore.saveInt("order_type",currentPage);
               // A new factory and a new adapter make the pager drop its old pages and build them
               // again after the new "type" value has been saved.
               fragmentFactory=new OrderFragmentFactory();
               viewPager.setAdapter(new OrderPagerAdapter(((FragmentActivity)context).getSupportFragmentManager()));
               viewPager.setCurrentItem(currentPage);
        }
    };

    @Override
    protected void afterCreate() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llOrder) {
            // Offline taps do not open the popup. The header text stays selected until the popup
            // closes.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            orderTextView.setSelected(true);
            // The x offset equals the header's own screen x. For a header at x=40, the popup is
            // shifted 40 pixels right of the header's left edge.
            popupWindow.showAsDropDown(orderLayout, location[0], 0);
        }
    }

    /**
     * Draws every page from whatever fragmentFactory holds at that moment, so a factory swap
     * affects pages created after it.
     */
    private class OrderPagerAdapter extends FragmentStatePagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The factory receives the tab position from 0 to 4.
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {

            // The pager shows one page per tab title.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles.get(position);
        }
    }

    private void initFragments() {
    }
}
