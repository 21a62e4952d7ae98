package com.ralmerex.home;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LimitTimeActivityTest {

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
    public void limitedTimeSaleRoundsAndTheirProducts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        // The home page's running round shows each product's deposit.
        assertEquals("定金：10元", text(row(main, main.findViewById(R.id.rlFlashSale), 0), R.id.tvMinDeposit));
        main.findViewById(R.id.llFlashType).performClick();
        ApiStandIn.settle();
        Intent rounds = shadowOf(main).getNextStartedActivity();
        LimitTimeActivity sale = Robolectric.buildActivity(LimitTimeActivity.class, rounds).setup().get();
        // The round's page asks for its products once it has read its round (a 100 ms retry).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ApiStandIn.settle();
        assertEquals("05-01 00:00", ((TextView) sale.findViewById(R.id.tvBeginTimeDesc)).getText().toString());
        assertEquals("抢购中", ((TextView) sale.findViewById(R.id.tvPreview)).getText().toString());
        RecyclerView products = sale.findViewById(R.id.recyclerview);
        // Below the round's countdown, its products.
        assertEquals("纯棉短袖T恤", name(sale, products, 1));
        assertEquals("有机大米 5kg", name(sale, products, 2));
        assertEquals("定金：8元", text(row(sale, products, 2), R.id.tvDeposit));

        // No round running or to come: the home page says so and opens nothing.
        server.data.add("flashSales", new JsonArray());
        main.findViewById(R.id.llFlashType).performClick();
        ApiStandIn.settle();
        assertEquals("活动尚未开始~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String name(LimitTimeActivity activity, RecyclerView list, int position) {
        return text(row(activity, list, position), R.id.tvGoodsName);
    }
}
