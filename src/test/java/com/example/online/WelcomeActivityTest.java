package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.ralmerex.goods.WebGoodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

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
    public void launchShowsTheAdGalleryAndSkipOpensTheMainTabs() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ApiStandIn.settle();

        Button skip = activity.findViewById(R.id.btnClose);
        LinearLayout dots = activity.findViewById(R.id.vb);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pic_gallery).getVisibility());
        assertEquals(2, dots.getChildCount());
        // Two ads count down from 6; the clock is real, so a tick may already have passed.
        assertTrue(skip.getText().toString().matches("[56]跳过"));
        // The gallery shows the ads' pictures, which Glide takes from the stand-in; it lays its children out again as
        // the countdown ticks, so the first one is read each time.
        AdapterView<?> gallery = activity.findViewById(R.id.pic_gallery);
        ApiStandIn.await(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null);

        skip.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithNoAdsOpensTheMainTabsAtOnce() throws Exception {
        server.data.add("ads", new JsonArray());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ApiStandIn.settle();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnAdOpensItsLink() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ApiStandIn.settle();
        AdapterView<?> gallery = activity.findViewById(R.id.pic_gallery);
        ShadowActivity shadow = shadowOf(activity);

        // The second ad has no link: only the main tabs open.
        gallery.performItemClick(null, 1, 1);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());

        // The first opens its link over the main tabs (the latest started comes first).
        gallery.performItemClick(null, 0, 0);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebGoodsActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("urlStr").startsWith("https://m.shop.example/activity/spring"));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
