/*
 * A horizontally scrolling row of title tabs bound to a ViewPager. setupWithViewPager builds one
 * TextView per title, wires each tab's tap to setCurrentItem and registers a page-change listener.
 * When the pager's page changes, that listener colours the selected tab, scrolls it to the centre
 * and tells the hosting activity through OnTabClickListener. Tapping a tab therefore updates the
 * row only through the pager's page-change callback.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

import java.util.List;

/**
 * Scrolling row of tabs bound to a ViewPager: tab i shows page i. When the page changes, the
 * hosting activity hears of it through OnTabClickListener if it implements it.
 */
public class ViewPagerIndicator extends HorizontalScrollView {
    /**
     * The scroll view's single child; tab i is its child i.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private boolean smoothScroll;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** paddingLeft and paddingRight are each tab's side padding in pixels. */
    public void setupWithViewPager(int paddingLeft, int paddingRight, List<String> titles, ViewPager viewPager,
            boolean smoothScroll) {
        // A repeated setup removes the old listener, so the previous pager stops driving these
        // tabs.
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        this.smoothScroll = smoothScroll;
        tabLayout.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the index, for the anonymous click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(paddingLeft, 0, paddingRight, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabClick(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // Works only when the view's Context is the activity and it implements
                // OnTabClickListener.
                if (getContext() instanceof OnTabClickListener) {
                    ((OnTabClickListener) getContext()).onTabClick(position);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Highlights the pager's current page at once, because no page-change event has fired yet.
        selectTab(viewPager.getCurrentItem());
    }

    /** Shows page position, as a tap on its tab does. */
    public void setTabClick(int position) {
        // The tab highlight follows from onPageSelected, not from here.
        viewPager.setCurrentItem(position, smoothScroll);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.tab_selected : R.color.black));
        }
        // A position beyond the tabs gives a null child, and no scroll happens.
        View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with a width of 1000, a tab left of 1200 and a tab width of 200,
            // this scrolls to 800, and the tab shows at 400 to 600.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
