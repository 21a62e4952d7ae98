/*
 * Logs in as a buyer and opens the Me tab once in setUp, then taps order rows and checks the URL
 * that each web screen opened from them loads. open() checks that the row carries the expected
 * label and takes the started intent. It then builds WebGoodsActivity from that intent and reads
 * the WebView's last loaded URL from its shadow. The test ends offline to check that a row shows
 * the no-network toast and starts nothing.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The buyer's order lists as H5 pages, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalOrderPagesTest {

    private ShopServer server;
    /**
     * Shared by open() and the test, and built after the login so the tab shows the buyer's rows.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000005");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The URL the web screen opened by a tap on the Me tab's row with this label loads. */
    private String open(int id, String label) {
        // Checking the label first means a wrong row id fails here rather than on the URL.
        assertNotNull(ApiStandIn.find(main.findViewById(id), label));
        main.findViewById(id).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        WebGoodsActivity activity = Robolectric.buildActivity(WebGoodsActivity.class, web).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void orderListsAsSignedPages() {
        // The signed tail matches any digit timestamp, the current access token and any
        // 32-character lowercase hex sign, so the exact signature need not be known.
        String signed = "&timestamp=\\d+&token=" + PrefsStore.getAccessToken() + "&sign=[0-9a-f]{32}";
        // orderState -1 is used for the all-orders row and 1 for the row checked next; the refund
        // row carries no orderState.
        assertTrue(open(R.id.rlOrder, "我的订单").matches("https://h5\\.shop\\.example/My/OrderList\\?appkey=YOUR_APP_KEY&orderState=-1" + signed));
        assertTrue(open(R.id.llDfhOrder, "待发货").matches("https://h5\\.shop\\.example/My/OrderList\\?appkey=YOUR_APP_KEY&orderState=1" + signed));
        assertTrue(open(R.id.llAfterOrder, "退款/售后").matches("https://h5\\.shop\\.example/My/RefundList\\?appkey=YOUR_APP_KEY" + signed));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.llWaitPay).performClick();
        assertEquals(main.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        // Offline, the row starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
