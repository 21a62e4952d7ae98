package com.ralmerex.home.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.goods.adapter.ProductAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import shopserver.ShopServer;

/** The old home page's second tab: products in pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFragmentTest {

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
    public void aFailedNextPageIsRetriedFromTheFirstPage() throws Exception {
        JsonArray products = server.data.getAsJsonArray("products");
        for (int id = 201; products.size() < 25; id++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("productId", id);
            products.add(product);
        }
        FragmentActivity activity = ApiStandIn.host(new SpecialFragment());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ApiStandIn.row(activity, list, 0);
        // The next page fails, and the whole page shows the failure.
        Map<String, ShopServer.Route> routes = ReflectionHelpers.getField(server, "routes");
        ShopServer.Route productList = routes.get("POST /api/product/getlist");
        boolean[] failing = {true};
        server.on("POST", "/api/product/GetList", call -> failing[0] ? new ShopServer.Status(500, "") : productList.handle(call));
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ApiStandIn.settle();

        // A tap on the error view, the page's one shown view, shows page 1 once, not page 1
        // appended to itself.
        failing[0] = false;
        ViewGroup page = (ViewGroup) ApiStandIn.fragment(activity, SpecialFragment.class).getView();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
                page.getChildAt(i).performClick();
            }
        }
        ApiStandIn.settle();
        assertEquals(20, ((ProductAdapter) list.getAdapter()).getDataCount());
    }

    @Test
    public void aRefusedNextPageIsAskedForAgainByTheFootersRetry() throws Exception {
        JsonArray products = server.data.getAsJsonArray("products");
        for (int id = 201; products.size() < 25; id++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("productId", id);
            products.add(product);
        }
        FragmentActivity activity = ApiStandIn.host(new SpecialFragment());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        int first = adapter.getDataCount();
        Map<String, ShopServer.Route> routes = ReflectionHelpers.getField(server, "routes");
        ShopServer.Route productList = routes.get("POST /api/product/getlist");
        boolean[] refusing = {true};
        server.on("POST", "/api/product/GetList", call -> refusing[0] ? ShopServer.fail("系统繁忙") : productList.handle(call));
        ApiStandIn.row(activity, list, 0);
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ApiStandIn.settle();

        // The refused page 2 leaves the footer's retry.
        refusing[0] = false;
        View retry = ApiStandIn.find(ApiStandIn.row(activity, list, first), activity.getString(R.string.load_error));
        ((View) retry.getParent()).performClick();
        ApiStandIn.settle();
        // The retry asks for page 2 again, and its rows follow the first page's.
        assertTrue(adapter.getDataCount() > first);
    }
}
