/*
 * Hosts a BuyOrderFragment in an activity after logging in 13800000001. It then forces a layout of
 * its list and checks the order number and state shown in the first row.
 */
package com.ralmerex.supplier.order;

import static com.example.online.ApiStandIn.host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BuyOrderFragmentTest {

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
    public void supplierPurchaseOrdersListTheCompletedOnes() throws Exception {
        ApiStandIn.logIn("13800000001");
        // host attaches the fragment to a new activity and returns that activity, so the
        // fragment's views can be found through it.
        FragmentActivity host = host(new BuyOrderFragment());

        RecyclerView list = host.findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand (1080 by 4000 px) so that it creates child
        // rows; without this, getChildAt(0) has no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView sn = list.getChildAt(0).findViewById(R.id.tvOrderSn);
        TextView state = list.getChildAt(0).findViewById(R.id.tvOrderState);
        assertEquals("20240420100003", sn.getText().toString());
        assertEquals("已完成", state.getText().toString());
    }
}
