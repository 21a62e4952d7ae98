/*
 * Checks the money log in TransactionActivity, its detail screen, the empty state, and paging. The
 * second test makes the first load fail with a removed token, retries it from the error page, and
 * then scrolls the list while the connection shadow is switched off and back on, to reach the
 * second page. Row counts subtract the footer views, which the list keeps below its entries.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.home.TransactionDetailActivity;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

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
    public void moneyLogAndItsDetail() throws Exception {
        ApiStandIn.logIn("13800000001");
        TransactionActivity log = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = log.findViewById(R.id.content_view);
        // The footer rows are not entries, so they are subtracted from the count.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());
        // The first entry is an order payment.
        assertEquals("订单付款", ((TransactionDetail) list.getAdapter().getItem(0)).getIntro());

        list.performItemClick(null, 0, 0);
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                shadowOf(log).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // The detail prints the amount with a sign, a yuan sign and two decimals.
        assertEquals("-￥20.00", ((TextView) detail.findViewById(R.id.tvTMoney)).getText().toString());
        // The balance is shown with two decimals.
        assertEquals("￥500.00", ((TextView) detail.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("订单付款", ((TextView) detail.findViewById(R.id.tvType)).getText().toString());

        // With no money movements, the empty page.
        server.data.add("transactions", new JsonArray());
        log = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ApiStandIn.settle();
        // With nothing to list, the empty view is shown.
        assertTrue(log.findViewById(R.id.tvEmpty).isShown());
        assertEquals("暂无交易", ((TextView) log.findViewById(R.id.tvEmpty)).getText().toString());
    }

    @Test
    public void aRetriedFirstLoadShowsPageOneAndALongLogLoadsItsNextPage() throws Exception {
        ApiStandIn.logIn("13800000001");
        JsonArray logs = server.data.getAsJsonArray("transactions");
        // Worked number: the seeded entries plus 15 copies are more than the 15 rows of page one,
        // so a second page exists.
        for (int i = 0; i < 15; i++) {
            // Each copy is a deep copy, so every added entry is a separate object.
            logs.add(logs.get(0).deepCopy());
        }
        // The current token is removed, so the first load is refused.
        server.data.getAsJsonObject("tokens").remove(PrefsStore.getAccessToken());
        TransactionActivity log = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ApiStandIn.settle();
        // The 401 refreshed the token: the error page's retry asks for page 1.
        ApiStandIn.find(log.getWindow().getDecorView(), log.getString(R.string.load_error)).performClick();
        ApiStandIn.settle();
        ListView list = log.findViewById(R.id.content_view);
        // Page one shows 15 entries.
        assertEquals(15, list.getCount() - list.getFooterViewsCount());

        // Scrolled to its end offline, and again online, the list loads the next page.
        ConnectivityManager network = (ConnectivityManager) log.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // Scrolling to the last row while offline must not use up the next-page load.
        list.setSelection(list.getCount() - 1);
        ApiStandIn.row(list, 0);
        shadowOf(network).setActiveNetworkInfo(online);
        // The list goes back to the top and then to the end once the network is back, so that the
        // end is reached again.
        list.setSelection(0);
        ApiStandIn.row(list, 0);
        list.setSelection(list.getCount() - 1);
        ApiStandIn.row(list, 0);
        ApiStandIn.settle();
        // More than 15 entries means the next page was added below page one.
        assertTrue(list.getCount() - list.getFooterViewsCount() > 15);
    }
}
