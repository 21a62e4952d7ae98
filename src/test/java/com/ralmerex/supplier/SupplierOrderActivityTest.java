/*
 * Tests the seller order screen against a local ShopServer. setUp appends three orders for shop 11
 * to the server's "orders" data before logging in and building SupplierOrderActivity at position
 * 0, so the first load already includes them. The tests check row order and texts on each tab, the
 * signed page URLs opened from rows, and the verify and confirm-receipt actions, both their toasts
 * and the order state stored on the server. They also cover search in OrderSearchActivity. After
 * each action that sends a request, ApiStandIn.settle waits for the reply before anything is
 * asserted.
 */
package com.ralmerex.supplier;

import static com.example.online.ApiStandIn.page;
import static com.example.online.ApiStandIn.pageRow;
import static com.example.online.ApiStandIn.record;
import static com.example.online.ApiStandIn.text;
import static com.example.online.ApiStandIn.tabMargin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmerex.supplier.order.SellReceivedFragment;
import com.ralmerex.supplier.order.SellerDeliverWaitFragment;
import com.ralmerex.supplier.order.SellerOrderAllFragment;
import com.ralmerex.util.ScreenMetrics;
import com.syrerix.adapter.BaseHeaderFooterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SupplierOrderActivityTest {

    private ShopServer server;
    private SupplierOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        // The orders must be in the server data before the activity is built, because its first
        // load happens during setup.
        server = ApiStandIn.start();
        // Three orders that 王五 placed with 张三的小店 (shop 11); the one to ship is picked up in store.
        sellerOrder(4001, 0, "待付款", 0, "纯棉短袖T恤");
        sellerOrder(4002, 1, "待发货", 2, "陶瓷马克杯");
        sellerOrder(4003, 2, "待收货", 0, "纯棉短袖T恤");
        ApiStandIn.logIn("13800000001");
        // The "position" extra is 0, so the activity opens on its first tab.
        activity = Robolectric.buildActivity(SupplierOrderActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        ApiStandIn.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the order as lenient JSON text (unquoted keys, single quotes), which
     * JsonParser.parseString accepts. The order number is "2024060" plus the id, so 4003 becomes
     * "20240604003". A verifyState above 0 also sets isSupportVerify to 1 and the description
     * "待核销". For example, 4002 with 2 gives isSupportVerify:1 and verifyState:2. Every order has
     * one item of product 101; only the product name differs.
     */
    private void sellerOrder(int id, int state, String desc, int verifyState, String product) {
        server.data.getAsJsonArray("orders").add(JsonParser.parseString("{orderId:" + id + ",orderSn:'2024060" + id
                + "',memberId:1003,memberRealName:'王五',shopId:11,orderState:" + state + ",orderStateDesc:'" + desc
                + "',createTime:'2024-06-01 10:00:00',productAmount:59.0,totalNum:1,isSupportVerify:" + (verifyState > 0 ? 1 : 0)
                + ",verifyState:" + verifyState + ",verifyStateDesc:'" + (verifyState > 0 ? "待核销" : "") + "',itemList:[{orderId:" + id
                + ",oitemId:" + id + ",productId:101,productName:'" + product + "',productSn:'P101',cprice:59.0,nums:1}]}"));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the page URL (the
     * "urlStr" extra) of the next activity that was started.
     */
    private static String openedUrl(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra("urlStr");
    }

    @Test
    public void sellerOrdersByStateVerifyAndSignedPages() throws Exception {
        View all = page(activity, 0, SellerOrderAllFragment.class);
        assertEquals(ScreenMetrics.dpToPx(activity, 10f), tabMargin(activity.findViewById(R.id.tl), 1));
        // Row 0 of the all tab is 4003 and row 2 is 4001, so the list shows the highest order
        // number first.
        assertEquals("20240604003", text(pageRow(all, 0), R.id.tvOrderSn));
        assertEquals("待收货", text(pageRow(all, 0), R.id.tvOrderState));
        assertEquals("待付款", text(pageRow(all, 2), R.id.tvOrderState));
        // On the seller's list this field shows the buyer's real name, taken from memberRealName.
        assertEquals("王五", text(pageRow(all, 2), R.id.tvShopName));

        // On the unpaid order, this button opens the price edit page. The URL has to carry the
        // order id and a sign parameter.
        pageRow(all, 2).findViewById(R.id.btnEditAddress).performClick();
        String editPrice = openedUrl(activity);
        assertTrue(editPrice.startsWith("https://h5.shop.example/Seller/SellerOrder/EditPrice?"));
        assertTrue(editPrice.contains("id=4001") && editPrice.contains("&sign="));
        // Tapping the row itself opens the order detail page, which is on a different host from
        // the price edit page.
        pageRow(all, 0).performClick();
        assertTrue(openedUrl(activity).startsWith("https://h5.mall.example/Seller/SellerOrder/Detail?"));

        // Tab 2 lists orders waiting to ship, so its only row is 4002, the one set up for in-store
        // pickup.
        View toShip = page(activity, 2, SellerDeliverWaitFragment.class);
        assertEquals("待核销", text(pageRow(toShip, 0), R.id.tvVerifyStateDesc));
        pageRow(toShip, 0).findViewById(R.id.btnVerify).performClick();
        ApiStandIn.settle();
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        // Verifying is expected to set verifyState to 1 and also to close the order with
        // orderState 4.
        JsonObject verified = record(server, "orders", "orderId", 4002);
        assertEquals(1, verified.get("verifyState").getAsInt());
        assertEquals(4, verified.get("orderState").getAsInt());

        // Verified once, the order is done: a second try is refused.
        pageRow(toShip, 0).findViewById(R.id.btnVerify).performClick();
        // The row still shows its button, so the request goes out and the server refuses it.
        ApiStandIn.settle();
        assertEquals("该订单不能核销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmReceiptOfShippedOrder() throws Exception {
        // The all tab offers no confirm button; the to-receive tab does.
        assertEquals(View.GONE, pageRow(page(activity, 0, SellerOrderAllFragment.class), 0).findViewById(R.id.llBottom).getVisibility());
        // Tab 3 lists orders waiting for receipt, and 4003 is the only one in state 2.
        View toReceive = page(activity, 3, SellReceivedFragment.class);
        assertEquals("20240604003", text(pageRow(toReceive, 0), R.id.tvOrderSn));
        // Unlike the all tab, this row shows its confirm button.
        View confirm = pageRow(toReceive, 0).findViewById(R.id.btnConfirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        ApiStandIn.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Confirming should move the order to state 4 on the server.
        assertEquals(4, record(server, "orders", "orderId", 4003).get("orderState").getAsInt());
        // The all tab reloads too.
        assertEquals("已完成", text(pageRow(page(activity, 0, SellerOrderAllFragment.class), 0), R.id.tvOrderState));

        // A tap on a row that is no longer waiting (the list not yet reloaded) is refused by the server.
        confirm.performClick();
        // The row on screen has not changed, so the server's refusal message is the only result.
        ApiStandIn.settle();
        assertEquals("该订单不能确认收货", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchSellerOrders() throws Exception {
        // The search screen is built from the intent started here, as the app would open it.
        activity.findViewById(R.id.llSearch).performClick();
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With an empty field the refusal toast appears at once, without settle, so no request is
        // sent.
        search.findViewById(R.id.btnSearchConfirm).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.etSearch)).setText("马克杯");
        search.findViewById(R.id.btnSearchConfirm).performClick();
        ApiStandIn.settle();
        // The list is kept so the same adapter can be checked again after the search that finds
        // nothing.
        RecyclerView list = search.findViewById(R.id.recyclerview);
        assertEquals(1, ((BaseHeaderFooterAdapter<?>) list.getAdapter()).getDataCount());
        // Only order 4002 has the mug item, so searching by product name finds just that one.
        assertEquals("20240604002", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvOrderSn));

        // A search that finds nothing empties the list.
        ((EditText) search.findViewById(R.id.etSearch)).setText("没有这单");
        search.findViewById(R.id.btnSearchConfirm).performClick();
        ApiStandIn.settle();
        assertEquals("没有相关订单", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((BaseHeaderFooterAdapter<?>) list.getAdapter()).getDataCount());
    }
}
