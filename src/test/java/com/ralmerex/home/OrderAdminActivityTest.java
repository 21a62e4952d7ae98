/*
 * Checks the order management menu after a ShopServer login. It verifies the title, then that a
 * tap made while no network is active shows the not_network string and starts nothing. It then
 * checks that the distributor-order entry opens the order list with its title and saves the order
 * type. That list screen is built from the same intent and settled to read its heading.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderAdminActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderManagementMenu() throws Exception {
        OrderAdminActivity menu = Robolectric.buildActivity(OrderAdminActivity.class).setup().get();
        assertEquals("订单管理", ((TextView) menu.findViewById(R.id.tvBarTitle)).getText().toString());
        ConnectivityManager network = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With a null active network the menu treats the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        menu.findViewById(R.id.rlMyOrder).performClick();
        assertEquals(menu.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        // The offline tap starts no screen.
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        menu.findViewById(R.id.rlSalesmanOrder).performClick();
        Intent orders = shadowOf(menu).getNextStartedActivity();
        assertEquals("分销商订单", orders.getStringExtra("title"));
        // The entry saves -3 under "type". The default of -1 passed here would show if nothing had
        // been saved.
        assertEquals(-3, PrefsStore.loadInt("type", -1));

        // PlateformOrderActivity reads type -3 and shows 分销订单, the same label
        // PlateformOrderActivityTest reaches by choosing item 3 in its type popup.
        PlateformOrderActivity list = Robolectric.buildActivity(PlateformOrderActivity.class, orders).setup().get();
        ApiStandIn.settle();
        assertEquals("分销订单", ((TextView) list.findViewById(R.id.tvOrder)).getText().toString());
    }
}
