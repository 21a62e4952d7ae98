package com.ralmerex.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.ralmerex.distributor.order.AllOrderFragment;
import com.ralmerex.distributor.order.DeliverOrderFragment;
import com.ralmerex.distributor.order.OrderListFragment;
import com.ralmerex.goods.OrderPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DistributorOrderActivityTest {

    private ShopServer server;
    private DistributorOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
        activity = Robolectric.buildActivity(DistributorOrderActivity.class).setup().get();
        ApiStandIn.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View page(int tab, Class<? extends Fragment> type) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tl)).getTabAt(tab).select();
        ApiStandIn.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static View row(View page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String sn(View page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.tvOrderSn)).getText().toString();
    }

    private int state(int orderId) {
        for (JsonElement order : server.data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("orderId").getAsInt() == orderId) {
                return order.getAsJsonObject().get("orderState").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void purchaseOrdersPayCancelAndReceipt() throws Exception {
        View all = page(0, AllOrderFragment.class);
        assertEquals("20240502100002", sn(all, 1));
        assertEquals("待付款", ((TextView) row(all, 2).findViewById(R.id.tvOrderState)).getText().toString());
        row(all, 2).findViewById(R.id.btnLjfk).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5001, pay.getIntExtra("orderId", 0));
        assertEquals(91.0, pay.getDoubleExtra("orderAmount", 0), 0);

        row(all, 2).findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(5, state(5001));
        row(all, 1).performClick();
        String detail = shadowOf(activity).getNextStartedActivity().getStringExtra("urlStr");
        assertTrue(detail.startsWith("https://h5.shop.example/My/OrderDetail?") && detail.contains("id=5002"));

        // Nothing of the member's waits to be shipped: the empty page.
        assertEquals(View.GONE, page(2, DeliverOrderFragment.class).findViewById(R.id.swipeLayout).getVisibility());

        View toReceive = page(3, OrderListFragment.class);
        assertEquals("20240502100002", sn(toReceive, 0));
        row(toReceive, 0).findViewById(R.id.btnConfirm).performClick();
        ApiStandIn.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, state(5002));
    }
}
