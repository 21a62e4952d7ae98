/*
 * Checks the order list's five state pages and its order-type popup against ShopServer data. setUp
 * logs in, builds PlateformOrderActivity and settles, so the lists are loaded before each test.
 * page() is given a tab index and the fragment class expected at that index. It returns a view
 * that the row helpers search by order number. A row that is missing reads as null, which is how
 * absence is asserted.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.home.order.AllOrderFragment;
import com.ralmerex.home.order.DeliverWaitOrderFragment;
import com.ralmerex.home.order.FinishedOrderFragment;
import com.ralmerex.home.order.PendingPaymentFragment;
import com.ralmerex.home.order.ReceivedOrdersFragment;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * A RecyclerView lays out only the rows that fit on screen. The 2000dp screen height lets every
 * order become a child that row() can find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlateformOrderActivityTest {

    private ShopServer server;
    private PlateformOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
        activity = Robolectric.buildActivity(PlateformOrderActivity.class).setup().get();
        ApiStandIn.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of an order in a list page; null when the list has none. */
    private static View row(View page, String orderSn) {
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // Only laid-out children are scanned. A child without a tvOrderSn view is skipped rather
        // than failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView sn = list.getChildAt(i).findViewById(R.id.tvOrderSn);
            if (sn != null && sn.getText().toString().equals(orderSn)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the text of the given view in the order's row, or null when the page lacks that
     * order.
     */
    private static String row(View page, String orderSn, int id) {
        View row = row(page, orderSn);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myOrdersByStateAndType() throws Exception {
        View all = page(activity, 0, AllOrderFragment.class);
        assertEquals("待付款", row(all, "20240501100001", R.id.tvOrderState));
        assertEquals("￥91.00", row(all, "20240501100001", R.id.tvPrice));
        assertEquals("待收货", row(all, "20240502100002", R.id.tvOrderState));
        assertEquals("已完成", row(all, "20240420100003", R.id.tvOrderState));
        View toPay = page(activity, 1, PendingPaymentFragment.class);
        assertEquals("待付款", row(toPay, "20240501100001", R.id.tvOrderState));
        // The unpaid page leaves out the shipped order.
        assertNull(row(toPay, "20240502100002", R.id.tvOrderState));

        // Nothing waits to be shipped: the empty page.
        View toShip = page(activity, 2, DeliverWaitOrderFragment.class);
        // An empty page hides its swipeLayout.
        assertEquals(View.GONE, toShip.findViewById(R.id.swipeLayout).getVisibility());

        activity.findViewById(R.id.llOrder).performClick();
        ListView types = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Item 3 of the popup is the distributor-order type; choosing it saves -3 and relabels the
        // screen.
        types.performItemClick(null, 3, 3);
        ApiStandIn.settle();
        assertEquals("分销订单", ((TextView) activity.findViewById(R.id.tvOrder)).getText().toString());
        assertEquals(-3, PrefsStore.loadInt("type", -1));
        // The lists now hold the orders of the members 张三 referred (孙八, 周九), not his own.
        all = page(activity, 0, AllOrderFragment.class);
        assertEquals("待收货", row(all, "20240506105104", R.id.tvOrderState));
        assertEquals("已完成", row(all, "20240505105103", R.id.tvOrderState));
        // The member's own shipped order no longer appears under this type.
        assertNull(row(all, "20240502100002", R.id.tvOrderState));
    }

    @Test
    public void confirmReceipt() throws Exception {
        View toReceive = page(activity, 3, ReceivedOrdersFragment.class);
        // The shipped order is confirmed from the awaiting-receipt page.
        row(toReceive, "20240502100002").findViewById(R.id.btnConfirm).performClick();
        ApiStandIn.settle();

        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // On the server, orders entry 1 moves to orderState 4, and the finished page lists it as
        // 已完成.
        assertEquals(4, server.data.getAsJsonArray("orders").get(1).getAsJsonObject().get("orderState").getAsInt());
        // The awaiting-receipt page becomes empty, so the confirmed order was the only one on it.
        assertEquals(View.GONE, toReceive.findViewById(R.id.swipeLayout).getVisibility());
        View done = page(activity, 4, FinishedOrderFragment.class);
        assertEquals("已完成", row(done, "20240502100002", R.id.tvOrderState));
        // The order that was already finished stays on that page beside the newly confirmed one.
        assertEquals("已完成", row(done, "20240420100003", R.id.tvOrderState));
    }
}
