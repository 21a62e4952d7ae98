/*
 * With one member logged in, taps two entries on the goods admin screen and checks that each saves
 * its type in PrefsStore under goods_admin_type, -2 and then -3. It then builds the sold-goods
 * screen from a started intent and checks its title and its two tabs.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsAdminActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goodsAdminListsOpenByType() throws Exception {
        GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
        admin.findViewById(R.id.rlXxck).performClick();
        // The default 0 passed to loadInt matches neither expected value, so a key that was never
        // saved fails the check.
        assertEquals(-2, PrefsStore.loadInt("goods_admin_type", 0));
        admin.findViewById(R.id.rlOff).performClick();
        assertEquals(-3, PrefsStore.loadInt("goods_admin_type", 0));

        // The started intent is replayed into a built GoodsSaleActivity, whose title and tabs are
        // then read.
        GoodsSaleActivity sold = Robolectric.buildActivity(GoodsSaleActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        assertEquals("已售商品", ((TextView) sold.findViewById(R.id.tvBarTitle)).getText().toString());
        TabLayout tabs = sold.findViewById(R.id.tl);
        assertEquals(2, tabs.getTabCount());
        assertEquals("园区", tabs.getTabAt(1).getText().toString());
    }
}
