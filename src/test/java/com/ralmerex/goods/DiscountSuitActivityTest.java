/*
 * Builds two discount bundles in the test, passes them as the "discountSuits" extra, and checks
 * that DiscountSuitActivity lists one group per bundle. Tapping the buy row first asks a
 * logged-out user to log in. After login, the same tap starts OrderSubmitActivity with the
 * bundle's activity id and one sku per goods item. The helpers suit() and buy() build a bundle and
 * tap its buy row.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.ralmerex.model.DiscountSuit;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.Sku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DiscountSuitActivityTest {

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
    public void buyingABundleOrdersItsGoods() throws Exception {
        ArrayList<DiscountSuit> suits = new ArrayList<DiscountSuit>();
        // Bundle 7 holds two goods, 10101 and 10301; bundle 8 holds one.
        suits.add(suit(7, 10101, 10301));
        suits.add(suit(8, 10201));
        Intent intent = new Intent().putParcelableArrayListExtra("discountSuits", suits);
        DiscountSuitActivity activity = Robolectric.buildActivity(DiscountSuitActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.elvDiscountSuit);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Not logged in: the buy row asks for a login first.
        buy(activity, list);
        // Logged out, the tap starts the login screen instead of the order.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ApiStandIn.logIn("13800000001");
        buy(activity, list);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
        // activeId is 7, the id of the first bundle, whose buy row was tapped.
        assertEquals(7, order.getIntExtra("activeId", 0));
        List<Sku> skus = order.getParcelableArrayListExtra("skuList");
        // Two skus in bundle order, so the second is 10301, the product id given in suit().
        assertEquals(2, skus.size());
        assertEquals(10301, skus.get(1).getSkuId());
    }

    /** Taps the last row of the first (open) bundle, the one that buys it. */
    private static void buy(DiscountSuitActivity activity, ExpandableListView list) {
        // Calls onChildClick directly with no view, for group 0 and child count - 1, which is the
        // last child row.
        activity.onChildClick(list, null, 0, list.getExpandableListAdapter().getChildrenCount(0) - 1, 0);
    }

    /**
     * Makes a bundle with this activity id, a fixed price of 99 and one product per id given.
     */
    private static DiscountSuit suit(int id, int... skuIds) {
        DiscountSuit suit = new DiscountSuit();
        suit.setActivityId(id);
        suit.setActivityName("套装" + id);
        suit.setTzPrice(99);
        List<ProductModel> goods = new ArrayList<ProductModel>();
        for (int skuId : skuIds) {
            ProductModel product = new ProductModel();
            // The product id set here comes back as the sku id in the order intent.
            product.setProduct_id(skuId);
            goods.add(product);
        }
        suit.setGoodsList(goods);
        return suit;
    }
}
