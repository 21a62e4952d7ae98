package com.ralmerex.home.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.goods.adapter.ProductAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        ApiStandIn.products(server, 25);
        FragmentActivity activity = ApiStandIn.host(new SpecialFragment());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The next page fails, and the whole page shows the failure.
        ShopServer.Route productList = server.route("POST", "/api/product/GetList");
        boolean[] failing = {true};
        server.on("POST", "/api/product/GetList", call -> failing[0] ? new ShopServer.Status(500, "") : productList.handle(call));
        ApiStandIn.flingToEnd(activity, list);

        // A tap on the error view, the page's one shown view, shows page 1 once, not page 1
        // appended to itself.
        failing[0] = false;
        ApiStandIn.tapShownPage(ApiStandIn.fragment(activity, SpecialFragment.class));
        ApiStandIn.settle();
        assertEquals(20, ((ProductAdapter) list.getAdapter()).getDataCount());
    }

    @Test
    public void aRefusedNextPageIsAskedForAgainByTheFootersRetry() throws Exception {
        ApiStandIn.products(server, 25);
        FragmentActivity activity = ApiStandIn.host(new SpecialFragment());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        int first = adapter.getDataCount();
        ShopServer.Route productList = server.route("POST", "/api/product/GetList");
        boolean[] refusing = {true};
        server.on("POST", "/api/product/GetList", call -> refusing[0] ? ShopServer.fail("系统繁忙") : productList.handle(call));
        ApiStandIn.flingToEnd(activity, list);

        // The refused page 2 leaves the footer's retry.
        refusing[0] = false;
        View retry = ApiStandIn.find(ApiStandIn.row(activity, list, first), activity.getString(R.string.load_error));
        ((View) retry.getParent()).performClick();
        ApiStandIn.settle();
        // The retry asks for page 2 again, and its rows follow the first page's.
        assertTrue(adapter.getDataCount() > first);
    }
}
