/*
 * Covers the limited-time sale, from the home page into a round's screen, and the round fragment's
 * paging, with a new ShopServer for each test. The first test reads a deposit on the home page and
 * opens the rounds screen from the flash entry. It idles 200 ms so the round's delayed product
 * request runs, then checks the round's time, state and product rows. It then empties flashSales
 * and checks the toast and that nothing opens. The second test pads flashSaleGoods to 23 entries
 * and wraps the product route so that an array value picks a 500, a refused reply, or the original
 * handler. It hosts a LimitedTimeFragment on its own to test the first-page retry and a refused
 * second page.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.home.adapter.ActivityProductAdapter;
import com.ralmerex.home.goods.LimitedTimeFragment;
import com.ralmerex.model.ActivityLimitTime;
import com.ralmerex.util.JsonUtils;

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
        // A null next intent shows that the tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRoundsFailedFirstPageIsRetriedAndARefusedNextPageKeepsItsRows() throws Exception {
        JsonArray goods = server.data.getAsJsonArray("flashSaleGoods");
        while (goods.size() < 23) {
            goods.add(goods.get(0).deepCopy());
        }
        // The original route is kept so the replacement can hand normal calls back to it.
        ShopServer.Route goodsList = server.route("POST", "/api/product/getatimebuyproducts");
        // A one-element array lets the test change the reply after the handler is registered,
        // since a lambda can only capture effectively final locals.
        int[] answer = {500};
        // 500 gives an HTTP 500, 1 a failure reply with a message, and any other value the
        // original product list.
        server.on("POST", "/api/product/getatimebuyproducts", call -> answer[0] == 500 ? new ShopServer.Status(500, "")
                : answer[0] == 1 ? ShopServer.fail("系统繁忙") : goodsList.handle(call));
        // The round is built from JSON holding only activeId and isPreview.
        LimitedTimeFragment round = LimitedTimeFragment.newInstance(
                JsonUtils.fromJson("{\"activeId\":1,\"isPreview\":1}", ActivityLimitTime.class));
        FragmentActivity activity = ApiStandIn.host(round);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ApiStandIn.settle();

        // The failed first page shows the error page, whose tap loads page 1.
        answer[0] = 0;
        ApiStandIn.tapShownPage(round);
        ApiStandIn.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ActivityProductAdapter adapter = (ActivityProductAdapter) list.getAdapter();
        // With 23 goods, page 1 shows 20 and leaves 3 for page 2.
        assertEquals(20, adapter.getDataCount());
        // A refused page 2 keeps page 1 shown, and the footer's retry asks for page 2 again.
        answer[0] = 1;
        ApiStandIn.flingToEnd(activity, list);
        // The refused page 2 leaves the 20 loaded rows in place.
        assertEquals(20, adapter.getDataCount());
        answer[0] = 0;
        // The footer sits at position 20, right after page 1's rows, and its load_error text's
        // parent takes the click.
        View retry = ApiStandIn.find(row(activity, list, 20), activity.getString(R.string.load_error));
        ((View) retry.getParent()).performClick();
        ApiStandIn.settle();
        // The retry of page 2 adds its 3 rows, 20 + 3 = 23.
        assertEquals(23, adapter.getDataCount());
    }

    private static String name(LimitTimeActivity activity, RecyclerView list, int position) {
        return text(row(activity, list, position), R.id.tvGoodsName);
    }
}
