/*
 * Tests the flash-sale screens: the sale list, one sale's goods, the add-goods picker, and the
 * price and delete actions on a goods row. One sale refuses new goods because of its time; in the
 * other, the shop's remaining product is added through a picker started for a result, the
 * T-shirt's price is changed, and the added product is taken out again. Each step is checked both
 * in the server's flashSaleGoods array and in the list shown. The rows and row helpers from
 * ApiStandIn count and reach the list rows.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.FlashGoods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleActivityTest {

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
    public void flashSaleGoodsAddRepriceAndRemove() throws Exception {
        ApiStandIn.logIn("13800000001");
        FlashSaleActivity sales = Robolectric.buildActivity(FlashSaleActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = sales.findViewById(R.id.listView);
        assertEquals(2, list.getCount());

        // The New Year sale is past its time for joining.
        list.performItemClick(null, 1, 1);
        FlashSaleDetailedActivity closed = Robolectric.buildActivity(FlashSaleDetailedActivity.class,
                shadowOf(sales).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        closed.findViewById(R.id.btnAddGoods).performClick();
        // The refusal is shown as a toast; no picker is started.
        assertEquals("当前时间不允许添加商品！", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        FlashSaleDetailedActivity detail = Robolectric.buildActivity(FlashSaleDetailedActivity.class,
                shadowOf(sales).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        ListView goods = detail.findViewById(R.id.listView);
        assertEquals("纯棉短袖T恤", ((FlashGoods) goods.getItemAtPosition(1)).getGoods_name());

        // Add the shop's other product; nothing ticked first.
        detail.findViewById(R.id.btnAddGoods).performClick();
        // The picker is started for a result; its result code and intent are later passed back to
        // the detail screen by hand with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        FlashAddActivity add = Robolectric.buildActivity(FlashAddActivity.class, request.intent).setup().get();
        ApiStandIn.settle();
        ListView choices = add.findViewById(R.id.content_view);
        // Only one product is offered: the shop's product that is not in the sale yet.
        assertEquals(1, rows(choices));
        add.findViewById(R.id.btnOK).performClick();
        assertEquals("请选择添加商品", ShadowToast.getTextOfLatestToast());
        // The row's checkbox must be ticked before OK sends anything.
        row(choices, 0).findViewById(R.id.cbOk).performClick();
        add.findViewById(R.id.btnOK).performClick();
        ApiStandIn.settle();
        shadowOf(detail).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The added product takes position 1 and pushes the T-shirt to position 2, which is why
        // the price edit below uses row 2.
        assertEquals("不锈钢保温杯 500ml", ((FlashGoods) goods.getItemAtPosition(1)).getGoods_name());
        JsonArray items = server.data.getAsJsonArray("flashSaleGoods");
        // The new server row is appended at the end and carries goods_id 102 and the member's shop
        // id 11.
        JsonObject added = items.get(items.size() - 1).getAsJsonObject();
        assertEquals(102, added.get("goods_id").getAsInt());
        assertEquals(11, added.get("shopId").getAsInt());

        // Re-price the T-shirt, empty first.
        row(goods, 2).findViewById(R.id.tvEdit).performClick();
        Dialog priceDialog = ShadowDialog.getLatestDialog();
        ((EditText) priceDialog.findViewById(R.id.etPrice)).setText("");
        priceDialog.findViewById(R.id.btnSave).performClick();
        // An empty price is refused locally with a toast, and the dialog stays open for the next
        // value.
        assertEquals("请输入商品价格！", ShadowToast.getTextOfLatestToast());
        ((EditText) priceDialog.findViewById(R.id.etPrice)).setText("45");
        priceDialog.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // The T-shirt is row 0 on the server but is shown at position 2.
        assertEquals(45.0, items.get(0).getAsJsonObject().get("activityprice").getAsDouble(), 0.001);
        assertEquals(45.0, ((FlashGoods) goods.getItemAtPosition(2)).getActivityprice(), 0.001);

        // Take the thermos out again.
        row(goods, 1).findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        // JsonArray.contains compares elements by value, so this checks that no equal row is left.
        assertFalse(items.contains(added));
        // The list count is back to what it was before the add.
        assertEquals(2, goods.getCount());
    }
}
