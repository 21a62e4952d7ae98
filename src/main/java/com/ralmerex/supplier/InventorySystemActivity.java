/*
 * Shows the product list split into four tabs, each page a fragment obtained from FragmentProvider
 * by position, with a search bar and an add-product button. Switching pages updates saleState,
 * which the search bar passes to InventorySysSearchActivity so that a search is filtered to the
 * current tab's sale state. The add button is hidden for staff logins whose privileges lack
 * CreateProduct. After the TabLayout is bound to the pager, adjustTabWidth resizes each tab to its
 * label width.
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

import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.AppUtils;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.supplier.fragment.FragmentProvider;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InventorySystemActivity extends BaseFragmentActivity {

    private LinearLayout searchLayout;
    private TabLayout tabLayout;

    private List<String> tabTitles;

    private ViewPager viewPager;

    private FragmentProvider fragmentFactory;

    private int initialPosition;
    private int tabIndex;
    /**
     * Starts at 1, the value onPageSelected assigns to page 0.
     */
    private int saleState=1;
    private int staffId;
    private String[] privileges;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_inventory_sys);

    }

    @Override
    protected void initData() {
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,InventorySysSearchActivity.class).putExtra("saleState",saleState));
            }
        });
        tabTitles = new ArrayList<>();
        tabTitles.add("在售");
        tabTitles.add("售罄");
        tabTitles.add("下架");
        tabTitles.add("仓库");
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        //判断权限
        staffId = PrefsStore.loadInt("staffId", 0);
        if (staffId > 0) {
            String list = PrefsStore.loadString("pprivilegelist");
            // The exact entry CreateProduct must appear among the split entries; for example,
            // "A,CreateProduct" splits into two entries and grants it.
            privileges = list.split(",");
            List<String> userPrivilegeList = Arrays.asList(privileges);
            boolean canCreateProduct = userPrivilegeList.contains("CreateProduct");
            if (canCreateProduct) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddProductActivity.class)
                        .putExtra("saveProduct","https://api.supplier.example/api/product/saveproduct"));
            }
        });

        // Stored tab index to open on, defaulting to the first tab.
        initialPosition = PrefsStore.loadInt("order_type", 0);
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // Keeps up to two pages on each side of the current one alive; with four tabs, tabs 1 and
        // 2 stay loaded while tab 0 is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.logNoOp("onPageSelected =>>>>" + position);
                // Maps the page to the saleState sent with searches: pages 0, 1, 2 and 3 give 1,
                // 2, 3 and 0, and any other position leaves it unchanged.
                switch (position) {
                    case 0:
                        saleState=1;
                        break;
                    case 1:
                        saleState=2;
                        break;
                    case 2:
                        saleState=3;
                        break;
                    case 3:
                        saleState=0;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fragmentFactory = new FragmentProvider();
        tabLayout = (TabLayout) findViewById(R.id.tl);
        viewPager.setCurrentItem(initialPosition);
        // setupWithViewPager builds the tabs from getPageTitle, so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidth(tabLayout);

    }

    //每个标签宽度设为文字宽度，并加左右间距
    public void adjustTabWidth(final TabLayout tabLayout) {
        // Posted so it runs after layout, when the tab text views may already have a width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int leftRightMargin = com.ralmerex.util.ScreenMetrics.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        // Reads the tab view's private field named textView by reflection; if the
                        // field is absent, the exception is printed and the remaining tabs are
                        // left untouched.
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // If the view is not yet laid out, it is measured with unspecified size (0
                        // specs) to get the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            int len=mTextView.getText().toString().length();
                            width = mTextView.getMeasuredWidth() ;
                        }
                        AppUtils.logNoOp(">>>>"+mTextView.getText().toString().length());
                        AppUtils.logNoOp("width =>>>>" + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Tab width equals the text width, with the tab's own padding cleared
                        // above and 10 dp margins on each side.
                        params.width = width;
                        params.leftMargin = leftRightMargin;
                        params.rightMargin = leftRightMargin;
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

    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            // The number of titles fixes the page count, four here.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
