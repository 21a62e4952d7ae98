/*
 * Checks the flash-sale list against a new ShopServer for each test. One test moves the second
 * sale's end two hours ahead and reads its row, its discount and its running countdown. The other
 * empties flashSales and reads the empty page's text.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleVarietiesActivityTest {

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
    public void runningFlashSalesCountDown() throws Exception {
        // The ended 春节年货节 runs again for two hours from now.
        server.data.getAsJsonArray("flashSales").get(1).getAsJsonObject().addProperty("end_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200500)));
        FlashSaleVarietiesActivity activity = Robolectric.buildActivity(FlashSaleVarietiesActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = activity.findViewById(R.id.listView);
        // Both sales are listed, and the reopened one is row 1.
        assertEquals(2, list.getCount());
        View second = row(list, 1);
        assertEquals("春节年货节", ((TextView) second.findViewById(R.id.tvDiscountName)).getText().toString());
        assertEquals("7.0折起", ((TextView) second.findViewById(R.id.tvDiscount)).getText().toString());
        // Idling the main looper for 2 s runs the countdown's ticks, which leaves about 1 h 59 min
        // 58 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = ((TextView) second.findViewById(R.id.tvOverTime)).getText().toString();
        // Only the prefix is compared, because the seconds depend on how long the run takes.
        assertTrue(left, left.startsWith("0天1时59分"));
    }

    @Test
    public void noRunningFlashSaleShowsTheEmptyPage() throws Exception {
        // Replacing flashSales with an empty array leaves no sale to list.
        server.data.add("flashSales", new JsonArray());
        FlashSaleVarietiesActivity activity = Robolectric.buildActivity(FlashSaleVarietiesActivity.class).setup().get();
        ApiStandIn.settle();
        assertEquals("暂无相关活动~", ((TextView) activity.findViewById(R.id.tvEmpty)).getText().toString());
    }
}
