/*
 * Opens the clearance list from the main screen and checks its ordering and filtering against
 * server data. It checks the default order, then price descending chosen from the sort popup, then
 * the list narrowed to one shop chosen from the shop popup. Each choice is read from the latest
 * PopupWindow's listView and followed by a settle before the rows are read.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ClearanceProductsActivityTest {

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
    public void clearanceSaleFilteredByShop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        main.findViewById(R.id.rlClearance).performClick();
        ClearanceProductsActivity clearance = Robolectric.buildActivity(ClearanceProductsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        RecyclerView products = clearance.findViewById(R.id.recyclerview);
        assertEquals("不锈钢保温杯 500ml", name(clearance, products, 0));
        assertEquals("纯棉长袖衬衫", name(clearance, products, 1));
        // 价格降序: the dearer shirt first.
        clearance.findViewById(R.id.llOrderby).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(null, 3, 3);
        // Position 3 of the sort list gives price descending; after the reload the two products
        // swap places.
        ApiStandIn.settle();
        assertEquals("纯棉长袖衬衫", name(clearance, products, 0));
        assertEquals("不锈钢保温杯 500ml", name(clearance, products, 1));

        clearance.findViewById(R.id.llShop).performClick();
        ApiStandIn.settle();
        // Settling after the click lets the shop popup's list load; it holds three entries.
        ListView shops = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        assertEquals(3, shops.getCount());
        // Picking position 2 leaves two products with the shirt first, so the price-descending
        // order still holds after the filter.
        shops.performItemClick(null, 2, 2);
        ApiStandIn.settle();
        assertEquals("纯棉长袖衬衫", name(clearance, products, 0));
        assertEquals(2, products.getAdapter().getItemCount());
    }

    /**
     * Reads the product name shown in one row of the list.
     */
    private static String name(ClearanceProductsActivity activity, RecyclerView list, int position) {
        return text(row(activity, list, position), R.id.tvGoodsName);
    }
}
