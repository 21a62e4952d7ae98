package com.ralmerex.distributor;

import static com.example.online.ApiStandIn.page;
import static com.example.online.ApiStandIn.pageRow;
import static com.example.online.ApiStandIn.record;
import static com.example.online.ApiStandIn.tabMargin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.distributor.order.AllOrderFragment;
import com.ralmerex.distributor.order.DeliverOrderFragment;
import com.ralmerex.distributor.order.OrderListFragment;
import com.ralmerex.distributor.order.PendingPaymentFragment;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.util.ScreenMetrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DistributorOrderActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so every test begins from the seeded data and not
     * from what an earlier test changed.
     */
    private ShopServer server;
    private DistributorOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
        // Built after logIn, so the activity loads that member's orders; settle lets the first
        // page's requests finish before any assertion.
        activity = Robolectric.buildActivity(DistributorOrderActivity.class).setup().get();
        ApiStandIn.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the order number shown on the row at position in a tab's page.
     */
    private static String sn(View page, int position) {
        return ((TextView) pageRow(page, position).findViewById(R.id.tvOrderSn)).getText().toString();
    }

    /**
     * Looks the order up by orderId in the server's orders array. Returns -1 when no record
     * matches, so a missing order stays distinct from any real state.
     */
    private int state(int orderId) {
        JsonObject order = record(server, "orders", "orderId", orderId);
        return order == null ? -1 : order.get("orderState").getAsInt();
    }

    @Test
    public void purchaseOrdersPayCancelAndReceipt() throws Exception {
        View all = page(activity, 0, AllOrderFragment.class);
        // The margin of indicator tab 1 is compared in pixels through dpToPx, so the check holds
        // at any screen density.
        assertEquals(ScreenMetrics.dpToPx(activity, 10f), tabMargin(activity.findViewById(R.id.tl), 1));
        assertEquals("20240502100002", sn(all, 1));
        assertEquals("待付款", ((TextView) pageRow(all, 2).findViewById(R.id.tvOrderState)).getText().toString());
        pageRow(all, 2).findViewById(R.id.btnLjfk).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5001, pay.getIntExtra("orderId", 0));
        assertEquals(91.0, pay.getDoubleExtra("orderAmount", 0), 0);

        // The cancel goes through a confirm dialog. After settle, order 5001's orderState on the
        // server is 5.
        pageRow(all, 2).findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(5, state(5001));
        // A tap on the row itself, not on one of its buttons, opens the H5 order detail for order
        // 5002.
        pageRow(all, 1).performClick();
        String detail = shadowOf(activity).getNextStartedActivity().getStringExtra("urlStr");
        assertTrue(detail.startsWith("https://h5.shop.example/My/OrderDetail?") && detail.contains("id=5002"));

        // Nothing of the member's waits to be shipped: the empty page.
        assertEquals(View.GONE, page(activity, 2, DeliverOrderFragment.class).findViewById(R.id.swipeLayout).getVisibility());

        // Tab 3 lists order 5002 first. Confirming its receipt moves its state on the server to 4.
        View toReceive = page(activity, 3, OrderListFragment.class);
        assertEquals("20240502100002", sn(toReceive, 0));
        pageRow(toReceive, 0).findViewById(R.id.btnConfirm).performClick();
        ApiStandIn.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, state(5002));
    }

    @Test
    public void aTabWhoseFirstLoadFailedShowsItsFirstPageOnRetry() throws Exception {
        // Adds a copy of order 5003 as 5004 in state 1. deepCopy keeps the seeded 5003 record
        // unchanged when the copy's fields are overwritten.
        JsonObject shipped = record(server, "orders", "orderId", 5003).deepCopy();
        shipped.addProperty("orderId", 5004);
        shipped.addProperty("orderState", 1);
        server.data.getAsJsonArray("orders").add(shipped);
        // The real base address is kept so it can be restored after each forced failure.
        String base = System.getProperty("api.base");
        // Binding port 0 takes a free port. Closing it at once leaves a port with nothing
        // listening, so requests to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The expected first order number for each tab, in the same order as tabs.
        String[] firstSn = {"20240503100201", "20240503100201", "20240420100003", "20240502100002"};
        Class<?>[] tabs = {AllOrderFragment.class, PendingPaymentFragment.class, DeliverOrderFragment.class,
                OrderListFragment.class};
        for (int tab = 0; tab < tabs.length; tab++) {
            // Each tab's first load fails with no connection; back online, a tap on its error page loads it again.
            System.setProperty("api.base", "http://127.0.0.1:" + closed.getLocalPort());
            // The activity is rebuilt once, while api.base still points at the closed port, so its
            // creation-time load fails too. Later tabs are reached through page() while the
            // failing address is set.
            if (tab == 0) {
                activity = Robolectric.buildActivity(DistributorOrderActivity.class).setup().get();
            }
            ViewGroup status = (ViewGroup) page(activity, tab, (Class<? extends Fragment>) tabs[tab]);
            System.setProperty("api.base", base);
            // Every visible child of the tab's status layout is clicked. This reaches whichever
            // error view is showing without naming its id.
            for (int i = 0; i < status.getChildCount(); i++) {
                if (status.getChildAt(i).getVisibility() == View.VISIBLE) {
                    status.getChildAt(i).performClick();
                }
            }
            ApiStandIn.settle();
            // The assertion message names the tab's class, so a failure shows which tab did not
            // recover.
            assertEquals(tabs[tab].getSimpleName(), View.VISIBLE, status.findViewById(R.id.swipeLayout).getVisibility());
            assertEquals(firstSn[tab], sn(status, 0));
        }
    }
}
