/*
 * The tests cover two cart screens against a ShopServer. CartFragment in MainActivity's cart tab
 * shows a flat ListView. CartActivity shows a RecyclerView of lines grouped by shop. After each
 * action ApiStandIn.settle waits for the request, and the result is checked in both the UI and the
 * server's carts and favorites arrays. Later steps in a test rely on the state that earlier steps
 * changed. Two tests type a number larger than an int into the quantity dialog of each screen and
 * check that it is capped at the stock of 15.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.fragment;
import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.model.Sku;
import com.ralmerex.set.CartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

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
    public void viewAndEditTheCarts() throws Exception {
        // Logging in before MainActivity is built makes the cart tab load this member's two cart
        // lines.
        ApiStandIn.logIn("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        activity.findViewById(R.id.rbCart).performClick();
        ApiStandIn.settle();
        View page = fragment(activity, CartFragment.class).getView();
        ListView list = page.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals("纯棉短袖T恤", ((TextView) first.findViewById(R.id.tvName)).getText().toString());

        // Settlement with no line checked shows only a toast and starts nothing.
        page.findViewById(R.id.tvSettlement).performClick();
        assertEquals("请先添加商品进行结算", ShadowToast.getTextOfLatestToast());

        // Quantity of the second line (有机大米, 2) up by one.
        row(list, 1).findViewById(R.id.tvNumber).performClick();
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        numberDialog.findViewById(R.id.btnAdd).performClick();
        numberDialog.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        JsonArray carts = server.data.getAsJsonArray("carts");
        // Index 1 is the second line. Its quantity of 2 becomes 3 after one tap on add and a
        // confirm.
        assertEquals(3, carts.get(1).getAsJsonObject().get("nums").getAsInt());

        // The first line to favourites, then out of the cart.
        assertEquals("移入收藏", text(first, R.id.btnEdit));
        // Moving the first line to favourites stores product 101 as the first favorite on the
        // server.
        first.findViewById(R.id.btnEdit).performClick();
        ApiStandIn.settle();
        assertEquals(101, server.data.getAsJsonArray("favorites").get(0).getAsJsonObject().get("productId").getAsInt());
        assertEquals("删除", text(first, R.id.btnDel));
        // The delete is confirmed in a dialog. Both the server's carts and the list then shrink
        // from 2 to 1.
        first.findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals(1, carts.size());
        assertEquals(1, list.getCount());

        CheckBox all = page.findViewById(R.id.cbAll);
        // The box is marked pressed before the click, as a real tap leaves it.
        all.setPressed(true);
        all.performClick();
        // The one remaining line, quantity 3 at 45.50 each, totals 3 × 45.50 = 136.50.
        assertEquals("￥136.50", ((TextView) page.findViewById(R.id.tvTotalPrice)).getText().toString());
        page.findViewById(R.id.tvSettlement).performClick();
        Intent settle = shadowOf(activity).getNextStartedActivity();
        // Settlement passes the checked lines as Parcelable Sku objects. The remaining line is sku
        // 10301 with 3 units.
        ArrayList<Sku> skus = settle.getExtras().getParcelableArrayList("skuList");
        assertEquals(10301, skus.get(0).getSkuId());
        assertEquals(3, skus.get(0).getNum());

        // The shop-grouped cart that CartActivity shows: select all, then delete.
        server.data.getAsJsonArray("carts").add(com.google.gson.JsonParser.parseString(
                "{\"cartId\": 9, \"memberId\": 1001, \"productId\": 102, \"skuId\": 10202, \"nums\": 2}"));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView shops = cart.findViewById(R.id.cartRecyclerView);
        assertEquals(2, shops.getAdapter().getItemCount());
        cart.findViewById(R.id.llAllCheck).performClick();
        assertEquals("￥326.50", ((TextView) cart.findViewById(R.id.tvTotalPrice)).getText().toString());
        assertEquals("删除", text(cart, R.id.tvDelete));
        cart.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        // Deleting with every line selected empties the server's carts array.
        assertEquals(0, carts.size());
    }

    @Test
    public void quantityBeyondIntRangeInTheShopCartIsCappedAtStock() throws Exception {
        ApiStandIn.logIn("13800000001");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ApiStandIn.settle();
        // Each shop row holds its own RecyclerView of lines; the first line of the first shop is
        // edited.
        RecyclerView items = row((RecyclerView) cart.findViewById(R.id.cartRecyclerView), 0).findViewById(R.id.cateRecyclerView);
        row(items, 0).findViewById(R.id.tvNumber).performClick();
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        EditText number = numberDialog.findViewById(R.id.etNumber);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647). The field shows 15, the
        // stock, at once.
        number.setText("99999999999");
        assertEquals("15", number.getText().toString());
        numberDialog.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertEquals(15, server.data.getAsJsonArray("carts").get(0).getAsJsonObject().get("nums").getAsInt());
    }

    @Test
    public void quantityBeyondIntRangeInTheCartTabIsCappedAtStock() throws Exception {
        ApiStandIn.logIn("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        activity.findViewById(R.id.rbCart).performClick();
        ApiStandIn.settle();
        ListView list = fragment(activity, CartFragment.class).getView().findViewById(R.id.listView);
        row(list, 0).findViewById(R.id.tvNumber).performClick();
        EditText number = ShadowDialog.getLatestDialog().findViewById(R.id.etNumber);
        number.setText("99999999999");
        assertEquals("15", number.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertEquals(15, server.data.getAsJsonArray("carts").get(0).getAsJsonObject().get("nums").getAsInt());
    }
}
