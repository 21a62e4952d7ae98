/*
 * Walks the order detail screen through three orders of the ShopServer data, which is restarted
 * for each test: 5001 awaiting payment, 5002 shipped and 9999, which does not exist. open() builds
 * the activity with an orderId extra and calls settle(), so the views hold the server's answer
 * before any assertion. The test covers the detail fields, the customer-service call, payment,
 * cancelling, the after-sales form for a shipped line and the missing-order toast. Writes are
 * confirmed by reading the server's orders and returns arrays.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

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

    private OrderInfoActivity open(int orderId) throws Exception {
        // The intent names OrderInfoActivity through the application context and carries the order
        // id as an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("orderId", orderId);
        OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        ApiStandIn.settle();
        return activity;
    }

    @Test
    public void orderDetailPayCancelAndCall() throws Exception {
        OrderInfoActivity activity = open(5001);
        assertEquals("20240501100001", text(activity, R.id.tvOrderSn));
        assertEquals("待付款", text(activity, R.id.tvOrderState));
        assertEquals("￥91.00", text(activity, R.id.tvOrderAmount));
        assertEquals("收货人：张三", text(activity, R.id.tvRealName));
        RecyclerView items = activity.findViewById(R.id.recyclerview);
        assertEquals("有机大米 5kg", ((TextView) items.getChildAt(0).findViewById(R.id.tvGoodsName)).getText().toString());
        // On an unpaid order the line's refund button is hidden.
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.btnApplyRefund).getVisibility());

        // 联系客服 offers the service number the login saved, and calls it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.tvCallPhone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The dialog text ends with the service number saved by the login, 4008001234, and the
        // same number becomes the tel: URI of the call.
        assertEquals("是否拨打该联系人电话4008001234", text(call.getWindow().getDecorView(), R.id.tvDialogContent));
        call.findViewById(R.id.btnDialogOk).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Without a stored number the code says so instead of dialling.
        PrefsStore.saveString("phone", "");
        activity.findViewById(R.id.tvCallPhone).performClick();
        assertEquals("电话获取异常，无法拨号", ShadowToast.getTextOfLatestToast());

        // Payment opens OrderPayActivity with the same order id, 5001.
        activity.findViewById(R.id.tvPayment).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5001, pay.getIntExtra("orderId", 0));

        // Cancelling is tested on a new instance of the same order.
        activity = open(5001);
        activity.findViewById(R.id.tvCancel).performClick();
        // Cancelling asks for confirmation; the change happens only once the dialog's OK button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The first order in the server data now reads 已取消, and the screen has finished.
        assertEquals("已取消", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderStateDesc").getAsString());

        // A shipped order's item: 申请退款 opens the after-sales form for the line, as a return with refund.
        activity = open(5002);
        items = activity.findViewById(R.id.recyclerview);
        View applyRefund = items.getChildAt(0).findViewById(R.id.btnApplyRefund);
        // The shipped order shows the refund button that the unpaid order hid.
        assertEquals(View.VISIBLE, applyRefund.getVisibility());
        applyRefund.performClick();
        Intent refund = shadowOf(activity).getNextStartedActivity();
        AfterSalesActivity form = Robolectric.buildActivity(AfterSalesActivity.class, refund).setup().get();
        ApiStandIn.settle();
        // The line id travels as the int extra "item_id", here 2.
        assertEquals(2, refund.getIntExtra("item_id", 0));
        assertEquals("退货退款", text(form.getWindow().getDecorView(), R.id.tvSaleMatter));
        // The form offers the return-with-refund matter and caps the refund at ￥5.00.
        assertEquals("最多可退￥5.00", text(form.getWindow().getDecorView(), R.id.tvRefund));
        ((EditText) form.findViewById(R.id.etContent)).setText("少发一袋");
        form.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        assertEquals("售后申请已提交", ShadowToast.getTextOfLatestToast());
        // The submitted request is the third entry of returns, after the two already in the data,
        // and it points at order 5002.
        assertEquals(5002, server.data.getAsJsonArray("returns").get(2).getAsJsonObject().get("orderId").getAsInt());

        open(9999);
        // An unknown id gives the 订单不存在 toast.
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }
}
