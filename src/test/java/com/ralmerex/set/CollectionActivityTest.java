package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.model.Product;
import com.ralmerex.set.adapter.ProductAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(list.isShown());

        removeFirst(list);
        assertEquals(1, adapter.getDataCount());
        assertEquals("有机大米 5kg", ((Product) adapter.getItem(0)).getProductName());
        assertEquals(1, server.data.getAsJsonArray("favorites").size());

        // Removing the last one leaves the empty page.
        removeFirst(list);
        assertEquals(0, server.data.getAsJsonArray("favorites").size());
        assertFalse(list.isShown());
    }

    private static void removeFirst(RecyclerView list) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDel).performClick();
        ApiStandIn.settle();
    }
}
