/*
 * Follows after-sales returns through the list, repair, shipping back and inspection, checked
 * against the ShopServer's returns and repairs arrays. The list's first row is order 5002 waiting
 * for the buyer to send goods back, and its second is a line in repair. Each follow-up screen is
 * built from the intent that the list started, and the test then reads what that screen wrote to
 * the server. returned(i) reads a return record by its index in the server data: list row 0 is
 * index 1, and the return with id "2" is the same record.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ReturnedOrderActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject returned(int index) {
        return server.data.getAsJsonArray("returns").get(index).getAsJsonObject();
    }

    @Test
    public void refundOrdersReturnLogisticsAndInspection() throws Exception {
        ReturnedOrderActivity list = Robolectric.buildActivity(ReturnedOrderActivity.class).setup().get();
        ApiStandIn.settle();
        ListView rows = list.findViewById(R.id.content_view);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("20240502100002", text(first, R.id.tvOrderSn));
        assertEquals("等待买家退货", text(first, R.id.tvAfterState));
        // Goods cannot be inspected before the buyer has sent them back.
        assertEquals(View.GONE, first.findViewById(R.id.tvCheckGoods).getVisibility());
        View repairing = rows.getAdapter().getView(1, null, rows);
        assertEquals("返修中", text(repairing, R.id.tvAfterState));
        // 完成维修 on the line in repair opens its repair.
        assertEquals(View.VISIBLE, repairing.findViewById(R.id.tvCompleteRepair).getVisibility());
        // The row in repair offers no return shipment.
        assertEquals(View.GONE, repairing.findViewById(R.id.tvReturn).getVisibility());
        repairing.findViewById(R.id.tvCompleteRepair).performClick();
        CompleteRepairActivity repair = Robolectric.buildActivity(CompleteRepairActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        assertEquals("FX20240425000001", text(repair.getWindow().getDecorView(), R.id.tvRepairbn));

        rows.performItemClick(first, 0, 0);
        // Tapping the row itself opens the order with the int extra "orderId".
        assertEquals(5002, shadowOf(list).getNextStartedActivity().getIntExtra("orderId", 0));

        first.findViewById(R.id.tvReturn).performClick();
        Intent ship = shadowOf(list).getNextStartedActivity();
        RerunGoodsActivity goods = Robolectric.buildActivity(RerunGoodsActivity.class, ship).setup().get();
        ApiStandIn.settle();
        assertEquals("TH20240503000002", text(goods.getWindow().getDecorView(), R.id.tvReturnbn));
        assertEquals("退货退款", text(goods.getWindow().getDecorView(), R.id.tvCtype));
        assertEquals("北京市大兴区物流园路1号", text(goods.getWindow().getDecorView(), R.id.tvReceiveAddr));
        assertEquals("顺丰速运", text(goods.getWindow().getDecorView(), R.id.tvDelycorp));
        goods.findViewById(R.id.btnSubmit).performClick();
        // The missing logistics number is caught before any request, so no settle() comes before
        // this assertion.
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        ((EditText) goods.findViewById(R.id.etLogisno)).setText("SF1234567890");
        goods.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        assertTrue(goods.isFinishing());
        // The number is written to returns index 1, the record behind list row 0.
        assertEquals("SF1234567890", returned(1).get("logisno").getAsString());
        // Row 0 is built again from the adapter to read its state after the shipment.
        first = rows.getAdapter().getView(0, null, rows);
        assertEquals("等待平台确认收货", text(first, R.id.tvAfterState));

        // 验货 on the goods sent back: they fail and go to repair.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvCheckGoods).getVisibility());
        first.findViewById(R.id.tvCheckGoods).performClick();
        Intent check = shadowOf(list).getNextStartedActivity();
        // The inspection intent carries the order as "order_id", not "orderId" as in the row tap
        // above.
        assertEquals(5002, check.getIntExtra("order_id", 0));
        ApplycheckedEditActivity inspect = Robolectric.buildActivity(ApplycheckedEditActivity.class, check).setup().get();
        inspect.findViewById(R.id.rlChecked).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect);
        // Dialog item 1 marks the goods for repair, shown as 是.
        choices.performItemClick(null, 1, 1);
        assertEquals("是", text(inspect.getWindow().getDecorView(), R.id.tvRepair));
        ((EditText) inspect.findViewById(R.id.etContent)).setText("开关失灵");
        inspect.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        assertEquals("验货结果已提交", ShadowToast.getTextOfLatestToast());
        // Failed goods leave the return at checkState 2.
        assertEquals(2, returned(1).get("checkState").getAsInt());
        // The fault text opens a new repair, stored at repairs index 1 after the one already
        // there.
        assertEquals("开关失灵", server.data.getAsJsonArray("repairs").get(1).getAsJsonObject().get("intro").getAsString());
    }

    @Test
    public void returnShipmentGoesWithTheCourierPickedFromTheList() throws Exception {
        RerunGoodsActivity goods = Robolectric.buildActivity(RerunGoodsActivity.class,
                new Intent().putExtra("return_id", "2")).setup().get();
        ApiStandIn.settle();
        goods.findViewById(R.id.rlDelycorp).performClick();
        ListView couriers = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        couriers.performItemClick(null, 1, 1);
        assertEquals("中通快递", text(goods.getWindow().getDecorView(), R.id.tvDelycorp));
        ((EditText) goods.findViewById(R.id.etLogisno)).setText("ZT1234567890");
        goods.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        // Courier position 1, 中通快递, is saved as delycorpId 2.
        assertEquals(2, returned(1).get("delycorpId").getAsInt());
    }
}
