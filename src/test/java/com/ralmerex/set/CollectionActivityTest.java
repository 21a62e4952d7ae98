/*
 * Checks CollectionActivity's favourites list against a local ShopServer. The first test lists a
 * logged-in member's two favourites and removes them one by one. Each removal is checked against
 * the adapter and the server's favorites array, and the empty page replaces the list after the
 * last one. The second test pads the data to sixteen favourites, loads the second page with a
 * fling, and deletes a row from that page, showing that the server removes that row's product.
 * removeFirst lays the list out so its first view holder exists before clicking its delete button.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.Product;
import com.ralmerex.set.adapter.ProductAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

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
    public void favouritesListAndRemove() throws Exception {
        ApiStandIn.logIn("13800000001");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        assertEquals(2, adapter.getDataCount());
        assertEquals("纯棉短袖T恤", ((Product) adapter.getItem(0)).getProductName());
        // The list is visible while it has rows. After the last removal, isShown is false because
        // the empty page takes its place.
        assertTrue(list.isShown());

        removeFirst(list);
        assertEquals(1, adapter.getDataCount());
        assertEquals("有机大米 5kg", ((Product) adapter.getItem(0)).getProductName());
        // Each removal reaches the server, not only the adapter.
        assertEquals(1, server.data.getAsJsonArray("favorites").size());

        // Removing the last one leaves the empty page.
        removeFirst(list);
        assertEquals(0, server.data.getAsJsonArray("favorites").size());
        assertFalse(list.isShown());
    }

    @Test
    public void removeAFavouriteOfTheSecondPage() throws Exception {
        // Sixteen favourites: the second page brings the last one.
        JsonArray products = server.data.getAsJsonArray("products");
        JsonArray favorites = server.data.getAsJsonArray("favorites");
        // Copies the first product and the first favourite fourteen times with ids 201 to 214.
        // Together with the two favourites already there, that gives sixteen.
        for (int id = 201; id <= 214; id++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("productId", id);
            product.addProperty("productName", "商品" + id);
            products.add(product);
            JsonObject favorite = favorites.get(0).getAsJsonObject().deepCopy();
            favorite.addProperty("productId", id);
            favorites.add(favorite);
        }
        ApiStandIn.logIn("13800000001");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        // A fling to the bottom loads the second page.
        ApiStandIn.row(activity, list, 0);
        list.fling(0, 20000);
        // Advances the main looper five seconds so the fling ends and the load of the next page is
        // triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ApiStandIn.settle();
        // Sixteen items means both pages are now in the adapter.
        assertEquals(16, adapter.getDataCount());

        // Scrolls to position 15 so the last row is laid out before its delete button is clicked.
        list.scrollToPosition(15);
        ApiStandIn.row(activity, list, 15).findViewById(R.id.btnDel).performClick();
        ApiStandIn.settle();
        // The row of the second page is the one removed.
        assertEquals(15, favorites.size());
        // Fifteen favourites remain, with 213 last. So the deleted one was 214, the product of the
        // second page's row.
        assertEquals(213, favorites.get(14).getAsJsonObject().get("productId").getAsInt());
    }

    private static void removeFirst(RecyclerView list) throws InterruptedException {
        // Measuring and laying out at 480 by 800 creates the view holders, without which
        // findViewHolderForAdapterPosition(0) would have nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDel).performClick();
        ApiStandIn.settle();
    }
}
