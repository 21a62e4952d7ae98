/*
 * ViewPager over a caller-supplied list of page views, with a row of dot views kept in step with
 * the current page. start() stores the settings, builds one dot per page, installs a PagerAdapter
 * over the list and, when periodMs is positive and there are at least two pages, posts nextPage,
 * which advances one page with wraparound and reposts itself. stop() removes the pending post, and
 * start() calls it first so a restart never runs two timers.
 */
package com.ralmerex.myview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmerex.model.AdverImage;
import com.ralmerex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: start() shows the given pages with one dot each and turns to the next page every
 * period; a tap on a page reports its index to the OnBannerClickListener.
 */
public class MyImgScroll extends ViewPager {
    private List<View> pages;
    private LinearLayout dotLayout;
    private int dotViewId;
    private int focusedDot;
    private int normalDot;
    private int period;
    private OnBannerClickListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Wraps to page 0 after the last; with 3 pages, page 2 becomes (2+1)%3 = 0.
            setCurrentItem((getCurrentItem() + 1) % pages.size());
            // Reposting from inside run keeps the cycle going until stop() removes the callback.
            postDelayed(this, period);
        }
    };

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Page i shows images.get(i) when it is an ImageView. Each dot is dotLayoutId inflated into
     * dotLayout, with dotViewId the view taking the focused or normal dot drawable. A periodMs of
     * 0 keeps the pages still.
     */
    public void start(Activity activity, final List<View> pages, int periodMs, LinearLayout dotLayout, int dotLayoutId,
            int dotViewId, int focusedDot, int normalDot, ArrayList<AdverImage> images) {
        stop();
        this.pages = pages;
        this.dotLayout = dotLayout;
        this.dotViewId = dotViewId;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        this.period = periodMs;
        dotLayout.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            // The click listener needs a final copy of i so each page reports its own index.
            final int position = i;
            if (pages.get(i) instanceof ImageView) {
                // images must have an entry at every index that holds an ImageView, or get(i)
                // fails.
                ImageLoader.load(activity, images.get(i).getImg(), (ImageView) pages.get(i));
            }
            pages.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            // Dots are added in page order, so dot i in showDot matches page i.
            dotLayout.addView(View.inflate(activity, dotLayoutId, null));
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page views themselves are the keys returned here, which is why
                // isViewFromObject compares by identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clears every page listener, including any from an earlier start(), before adding the dot
        // updater.
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        // Lights the first dot for the opening page.
        showDot(0);
        if (periodMs > 0 && pages.size() > 1) {
            postDelayed(nextPage, periodMs);
        }
    }

    public void stop() {
        removeCallbacks(nextPage);
    }

    private void showDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Each dot row child holds the dotViewId view; only the child at index position gets
            // the focused drawable.
            dotLayout.getChildAt(i).findViewById(dotViewId).setBackgroundResource(i == position ? focusedDot : normalDot);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }
}
