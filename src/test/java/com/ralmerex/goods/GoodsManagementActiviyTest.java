/*
 * Opens GoodsManagementActiviy with no login or extras and checks that its tab strip turns the
 * pager. The strip holds five tabs, and tapping the third tab moves the ViewPager to index 2.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsManagementActiviyTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fiveTabsTurnThePages() throws Exception {
        GoodsManagementActiviy activity = Robolectric.buildActivity(GoodsManagementActiviy.class).setup().get();
        ApiStandIn.settle();
        // The tabs are the children of the scroll view's single child, in the same order as the
        // pager's pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("在售", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        ApiStandIn.settle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
