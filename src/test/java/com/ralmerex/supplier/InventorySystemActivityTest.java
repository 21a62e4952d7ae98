/*
 * Drives the inventory screen against a local ShopServer: each test starts the server, logs a
 * member in by mobile number, builds InventorySystemActivity, and calls ApiStandIn.settle so
 * pending requests finish before any view is read. Rows are read through pageRow, and item counts
 * come from the list adapter. Effects on the server are checked by looking the product up in the
 * server's "products" records. The first test takes one product from on sale to unshelved to
 * deleted, marks another sold, and then searches; the second expects the add button hidden for
 * 13800000004.
 */
package com.ralmerex.supplier;

import static com.example.online.ApiStandIn.page;
import static com.example.online.ApiStandIn.pageRow;
import static com.example.online.ApiStandIn.record;
import static com.example.online.ApiStandIn.tabMargin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.supplier.fragment.OnSaleProductFragment;
import com.ralmerex.supplier.fragment.ProductInventoryFragment;
import com.ralmerex.supplier.fragment.SoldProductFragment;
import com.ralmerex.supplier.fragment.WarehouseProductFragment;
import com.ralmerex.util.ScreenMetrics;
import com.syrerix.adapter.BaseHeaderFooterAdapter;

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

/**
 * The h2000dp qualifier gives a 2000dp-tall screen, which leaves room for several list rows to be
 * laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InventorySystemActivityTest {

    /**
     * Each test gets a new server from setUp, and tearDown stops it, so changes made to the data
     * by one test do not reach the next.
     */
    private ShopServer server;
    private InventorySystemActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The order matters: log in first, then build the activity so its first loads run for that
     * member, then settle so the loaded rows are on screen before the caller asserts.
     */
    private void open(String mobile) throws Exception {
        ApiStandIn.logIn(mobile);
        activity = Robolectric.buildActivity(InventorySystemActivity.class).setup().get();
        ApiStandIn.settle();
    }

    /**
     * Reads the goods name from the row at the given position of a tab's page, or of any view that
     * holds the list.
     */
    private static String name(View list, int position) {
        return ((TextView) pageRow(list, position).findViewById(R.id.tvGoodsName)).getText().toString();
    }

    /**
     * Counts the adapter's data items rather than the RecyclerView's children, so the result does
     * not depend on how many rows happen to be laid out.
     */
    private static int count(View list) {
        return ((BaseHeaderFooterAdapter<?>) ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter()).getDataCount();
    }

    /**
     * Returns -1 when no product record has that id, which is how the test tells that a product
     * was deleted.
     */
    private int saleState(int productId) {
        JsonObject product = record(server, "products", "productId", productId);
        return product == null ? -1 : product.get("saleState").getAsInt();
    }

    @Test
    public void inventoryByStateUnshelveMarkSoldDeleteAndSearch() throws Exception {
        open("13800000001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibAdd).getVisibility());
        // The tab layout's item at index 1 is expected to have a 10dp margin, converted to pixels
        // for this screen.
        assertEquals(ScreenMetrics.dpToPx(activity, 10f), tabMargin(activity.findViewById(R.id.tl), 1));
        View onSale = page(activity, 0, OnSaleProductFragment.class);
        assertEquals(2, count(onSale));
        assertEquals("不锈钢保温杯 500ml", name(onSale, 0));
        assertEquals("纯棉短袖T恤", name(onSale, 1));

        // Row 0 is the thermos, and the check that follows shows it is product 102, which the test
        // expects to move to sale state 3 once unshelved.
        pageRow(onSale, 0).findViewById(R.id.btnOff).performClick();
        ApiStandIn.settle();
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, saleState(102));
        // After the unshelve reloads the list, row 0 is the T-shirt, product 101. Marking it sold
        // should set state 2 and show it first on the sold tab (index 1).
        pageRow(onSale, 0).findViewById(R.id.btnSold).performClick();
        ApiStandIn.settle();
        assertEquals(2, saleState(101));
        assertEquals("纯棉短袖T恤", name(page(activity, 1, SoldProductFragment.class), 0));

        // Tab 2 lists the unshelved products, so the thermos just taken off sale should be its
        // first row.
        View off = page(activity, 2, ProductInventoryFragment.class);
        assertEquals("不锈钢保温杯 500ml", name(off, 0));
        pageRow(off, 0).findViewById(R.id.btnDelete).performClick();
        // Delete only opens a confirmation dialog. The request is sent when its OK button is
        // clicked, and settle waits for the reply.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("商品已删除", ShadowToast.getTextOfLatestToast());
        // -1 shows that the record is gone from the server, not just hidden from the list.
        assertEquals(-1, saleState(102));

        // Nothing is in the warehouse: the empty page.
        assertEquals(View.GONE, page(activity, 3, WarehouseProductFragment.class).findViewById(R.id.swipeLayout).getVisibility());

        // Search within the tab shown (售罄).
        page(activity, 1, SoldProductFragment.class);
        // The search screen is built from the intent the activity just started, so it gets
        // whatever extras the inventory screen put there.
        activity.findViewById(R.id.llSearch).performClick();
        InventorySysSearchActivity search = Robolectric.buildActivity(InventorySysSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("T恤");
        search.findViewById(R.id.btnSearchConfirm).performClick();
        ApiStandIn.settle();
        // The content root is passed to the helpers because both of them look up the list inside
        // the given view.
        View found = search.findViewById(android.R.id.content);
        assertEquals(1, count(found));
        assertEquals("纯棉短袖T恤", name(found, 0));

        // A search that finds nothing empties the list.
        ((EditText) search.findViewById(R.id.etSearch)).setText("没有这件");
        search.findViewById(R.id.btnSearchConfirm).performClick();
        ApiStandIn.settle();
        assertEquals("没有相关商品", ShadowToast.getTextOfLatestToast());
        // The same found view is reused, so this shows that the earlier result row was cleared,
        // not merely that a new list is empty.
        assertEquals(0, count(found));
    }

    @Test
    public void staffWithoutCreateProductCannotPublish() throws Exception {
        // This member sees the same on-sale products, with the T-shirt second, even though
        // publishing is hidden from them.
        open("13800000004");
        assertEquals(View.GONE, activity.findViewById(R.id.ibAdd).getVisibility());
        assertEquals("纯棉短袖T恤", name(page(activity, 0, OnSaleProductFragment.class), 1));
    }
}
