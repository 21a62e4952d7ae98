/*
 * Checks the bargain goods screen against a fresh ShopServer. The grid shows the server's bargain
 * goods, and a tap starts a web screen with the detail URL. A refresh after the bargain activities
 * are emptied shows the empty page, and a failing reload from that page shows the load-error view.
 * Before each step, the test edits server.data or overrides a route with server.on.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class KanjiaGoodsActivityTest {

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
    public void bargainGoodsOpenTheirPages() throws Exception {
        // Nothing in the app opens it: from its manifest entry.
        KanjiaGoodsActivity bargains = Robolectric.buildActivity(KanjiaGoodsActivity.class).setup().get();
        ApiStandIn.settle();
        GridView goods = bargains.findViewById(R.id.gridView);
        assertEquals(2, goods.getCount());
        // Item 1 shows its name and its price with two decimals.
        assertEquals("有机大米 5kg", ((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.tvGoodsName)).getText().toString());
        assertEquals("￥29.90", ((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.tvPrice)).getText().toString());

        goods.performItemClick(null, 1, 1);
        // The detail URL carries the bargain activity id 8 and product id 103.
        assertEquals("https://h5.mall.example/activity/KjDetail?activeId=8&productId=103",
                shadowOf(bargains).getNextStartedActivity().getStringExtra("urlStr"));

        // No bargain running any more: the pull to refresh shows the empty page.
        for (JsonElement activity : server.data.getAsJsonArray("activities")) {
            if (activity.getAsJsonObject().get("type").getAsString().equals("abargain")) {
                activity.getAsJsonObject().add("products", new JsonArray());
            }
        }
        // onRefresh is called directly with the refresh view instead of a pull gesture.
        bargains.onRefresh(bargains.findViewById(R.id.refresh_view));
        ApiStandIn.settle();
        assertEquals("暂无数据~", ((TextView) bargains.findViewById(R.id.tvEmpty)).getText().toString());

        // A tap on the empty page that fails shows the error page, not an endless loading one.
        server.on("GET", "/api/NGoods/GetNavigateList", call -> new ShopServer.Status(500, ""));
        bargains.findViewById(R.id.tvEmpty).performClick();
        ApiStandIn.settle();
        // The load-error text must be found in the window and be shown.
        assertTrue(ApiStandIn.find(bargains.getWindow().getDecorView(), bargains.getString(R.string.load_error)).isShown());
    }
}
