/*
 * The tests check GoodsListFragment's recovery and paging against ShopServer by swapping the POST
 * /api/product/GetList route. The first test fails the first load with HTTP 500 and reloads
 * through the error view. It then sets a minimum price in the filter popup, which it reads from
 * the filterWindow field by reflection. The second test seeds 25 products, answers later pages
 * with a failure and checks that the rows already shown stay.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.goods.adapter.ProductAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** A list of goods with sort, filter and shop popups. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListFragmentTest {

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
    public void thePriceFilterStillWorksAfterAFailedFirstLoad() throws Exception {
        // The original route is kept so the wrapper can pass calls to it once failing is false.
        ShopServer.Route productList = server.route("POST", "/api/product/GetList");
        // A one-element array lets the lambda see the flag change, since a captured local must be
        // effectively final.
        boolean[] failing = {true};
        server.on("POST", "/api/product/GetList", call -> failing[0] ? new ShopServer.Status(500, "") : productList.handle(call));
        GoodsListFragment fragment = new GoodsListFragment();
        FragmentActivity activity = ApiStandIn.host(fragment);

        // A tap on the error view, the page's one shown view, loads again.
        failing[0] = false;
        ApiStandIn.tapShownPage(fragment);
        ApiStandIn.settle();

        activity.findViewById(R.id.llShuaixuan).performClick();
        ApiStandIn.settle();
        View filter = ((PopupWindow) ReflectionHelpers.getField(fragment, "filterWindow")).getContentView();
        ((EditText) filter.findViewById(R.id.etMinPrice)).setText("100");
        filter.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        // The adapter count is one more than the products it shows, so 1 product meets the minimum
        // price of 100.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount() - 1);
    }

    @Test
    public void aRefusedNextPageKeepsTheRowsShown() throws Exception {
        ApiStandIn.products(server, 25);
        GoodsListFragment fragment = new GoodsListFragment();
        FragmentActivity activity = ApiStandIn.host(fragment);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The number of products from the first page, recorded before later pages are made to
        // fail.
        int shown = ((ProductAdapter) list.getAdapter()).getDataCount();
        server.on("POST", "/api/product/GetList", call -> ShopServer.fail("系统繁忙"));
        // Scrolling to the end requests the next page, which the replaced route refuses.
        ApiStandIn.flingToEnd(activity, list);
        assertEquals(shown, ((ProductAdapter) list.getAdapter()).getDataCount());
    }
}
