/*
 * Reaches the group-buy screen the way a user does. With isNew saved as 1, position 0 of the main
 * screen's grid opens it, and the intent that click started is used to build PintuanActivity.
 * setUp starts the ShopServer without logging in, so joining a group leads to LoginActivity. The
 * goods come from the server data: two category pages, the first of which holds two items.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PintuanActivityTest {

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
    public void groupBuyListsByCategory() throws Exception {
        // The invited member's home page (HomeFragment2) has the "拼团购" entry.
        PrefsStore.saveInt("isNew", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        ((AdapterView<?>) main.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        ApiStandIn.settle();
        PintuanActivity groupBuy = Robolectric.buildActivity(PintuanActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        ViewPager tabs = groupBuy.findViewById(R.id.pager);
        // The pager holds two category pages.
        assertEquals(2, tabs.getAdapter().getCount());
        // 服装: the T-shirt and the shirt (the rice is under 食品).
        ListView goods = groupBuy.findViewById(R.id.content_view);
        // A ListView's count includes its footers, so they are subtracted to count only the goods
        // rows.
        assertEquals(2, goods.getCount() - goods.getFooterViewsCount());

        // The row is built straight from the adapter, so its fields can be read without waiting
        // for layout.
        View tshirt = goods.getAdapter().getView(0, null, goods);
        assertEquals("纯棉短袖T恤", text(tshirt, R.id.tvName));
        assertEquals("￥59.00", text(tshirt, R.id.tvPrice));
        // The row shows both the group price, ￥59.00, and the old price, ￥99.00.
        assertEquals("￥99.00", text(tshirt, R.id.tvOldPrice));

        // Joining a group needs a login.
        tshirt.findViewById(R.id.btnPintuan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(groupBuy).getNextStartedActivity().getComponent().getClassName());
    }
}
