/*
 * Checks two money flows started from MyFragment2, which is hosted in a bare FragmentActivity. A
 * free payment through MyPayActivity and a top-up through MyRechargeActivity each create an order
 * on the server and then start OrderPayActivity. The open helper builds that pay screen from the
 * Intent the form started and waits for it to load. The results are read from the live orders and
 * users arrays in server.data.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.typePin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.fragment.MyFragment2;
import com.ralmerex.goods.OrderPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyPayActivityTest {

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
    public void payAFreeAmountAndTopUpTheBalance() throws Exception {
        ApiStandIn.logIn("13800000001");
        // This is the live array, so orders created by later requests appear in it, with the
        // newest one last.
        JsonArray orders = server.data.getAsJsonArray("orders");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found and clicked on the
        // next line.
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment2()).commitNow();
        me.findViewById(R.id.rlMyPay).performClick();
        MyPayActivity form = Robolectric.buildActivity(MyPayActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        // An empty amount is refused with a toast and no order is created.
        form.findViewById(R.id.btnPay).performClick();
        assertEquals("付款金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etPrice)).setText("88.5");
        ((EditText) form.findViewById(R.id.etIntro)).setText("装修定金 & 材料");
        form.findViewById(R.id.btnPay).performClick();
        ApiStandIn.settle();
        // The newest order is the last element of the array.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("装修定金 & 材料", order.get("orderRemark").getAsString());

        // The pay screen gets the amount and the order it pays, and pays it from the balance.
        OrderPayActivity pay = open(form);
        // The amount is shown with a yuan sign, with the digits as typed.
        assertEquals("￥88.5", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());
        pay.findViewById(R.id.rlYuePay).performClick();
        // typePin enters the six-digit payment password for the balance payment.
        typePin("123456");
        ApiStandIn.settle();
        // A balance payment moves the order to state 4.
        assertEquals(4, order.get("orderState").getAsInt());
        // The first user's balance falls by the 88.5 paid, which leaves 411.5.
        assertEquals(411.5, server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsDouble(), 0.001);

        // A top-up of 100: an order to pay, but not from the balance itself.
        shadowOf(me).clearNextStartedActivities();
        me.findViewById(R.id.rlRecharge).performClick();
        MyRechargeActivity recharge = Robolectric.buildActivity(MyRechargeActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        ((EditText) recharge.findViewById(R.id.etPrice)).setText("100");
        recharge.findViewById(R.id.btnPay).performClick();
        ApiStandIn.settle();
        JsonObject topUp = orders.get(orders.size() - 1).getAsJsonObject();
        // A top-up is created as a "recharge" order.
        assertEquals("recharge", topUp.get("orderType").getAsString());
        pay = open(recharge);
        // The typed "100" comes back as "100.0", so the amount is shown as a double here, while
        // 88.5 kept its digits.
        assertEquals("￥100.0", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());
        pay.findViewById(R.id.rlYuePay).performClick();
        typePin("123456");
        ApiStandIn.settle();
        assertEquals("充值不能使用余额支付", ShadowToast.getTextOfLatestToast());
        // The refused payment leaves the top-up in state 0.
        assertEquals(0, topUp.get("orderState").getAsInt());
    }

    /**
     * The helper asserts the target class before building the activity, so a form that starts some
     * other screen fails here with a clear message. The settle call lets the pay screen load its
     * order before the caller reads its views.
     */
    private static OrderPayActivity open(android.app.Activity form) throws Exception {
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        ApiStandIn.settle();
        return pay;
    }
}
