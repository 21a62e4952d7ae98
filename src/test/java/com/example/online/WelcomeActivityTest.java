package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void launchShowsTheAdGalleryAndSkipCloses() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ApiStandIn.settle();

        Button skip = activity.findViewById(R.id.btnClose);
        LinearLayout dots = activity.findViewById(R.id.vb);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pic_gallery).getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals("6跳过", skip.getText().toString());

        skip.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithNoAdsClosesAtOnce() throws Exception {
        server.data.add("ads", new JsonArray());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ApiStandIn.settle();

        assertTrue(activity.isFinishing());
    }
}
