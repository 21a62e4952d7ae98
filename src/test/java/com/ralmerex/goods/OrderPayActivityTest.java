/*
 * Drives the order payment screen against a ShopServer that setUp starts fresh and tearDown stops,
 * so each test sees the server's seeded data unchanged. The one test pays a member's order from
 * the balance, first with a wrong PIN and then the right one. It then opens the same screen for a
 * platform service and tries the two third-party options. Each check reads either the screen
 * (texts, toasts, the next started activity) or the server's JSON data after the call has been
 * answered.
 */
package com.ralmerex.goods;

import static com.example.online.ApiStandIn.record;
import static com.example.online.ApiStandIn.text;
import static com.example.online.ApiStandIn.typePin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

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
    public void payAnOrderWithTheBalanceAndAServiceByWeChatOrAlipay() throws Exception {
        // The balance payment below needs a logged-in member, and the balance check reads the
        // first users entry as this member's record.
        ApiStandIn.logIn("13800000001");
        // As the order lists start it: orderId an int, orderAmount a double.
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("orderId", 5001).putExtra("orderAmount", 91.0)).setup().get();
        ApiStandIn.settle();
        // The price is the double extra printed as Java prints it, so 91.0 shows as ￥91.0 with its
        // trailing .0.
        assertEquals("￥91.0", text(pay, R.id.tvPrice));

        pay.findViewById(R.id.rlYuePay).performClick();
        typePin("111111");
        ApiStandIn.settle();
        // The wrong PIN ends in an error toast, and the balance check below shows it took no
        // money.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rlYuePay).performClick();
        typePin("123456");
        ApiStandIn.settle();
        JsonObject member = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // 409.0 is the balance after the single 91.0 charge; had the rejected PIN also charged, it
        // would be 91.0 lower, at 318.0.
        assertEquals(409.0, member.get("balance").getAsDouble(), 0.001);
        // orderState goes from unpaid to 1 once paid; the failed service payment further down
        // keeps its order at 0.
        assertEquals(1, record(server, "orders", "orderId", 5001).get("orderState").getAsInt());
        // A paid order moves the user on to WebGoodsActivity.
        assertEquals(WebGoodsActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // A platform service by Alipay: the stand-in SDK answers unpaid, so it stays to pay.
        OrderPayActivity service = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("serviceId", 5201).putExtra("orderAmount", "99.0")).setup().get();
        // WeChat Pay is refused at once with a toast, so no settle comes before this check.
        service.findViewById(R.id.rlWxPay).performClick();
        assertEquals("该设备不支持微信支付！", ShadowToast.getTextOfLatestToast());
        service.findViewById(R.id.rlAlipay).performClick();
        ApiStandIn.settle();
        // The Alipay answer comes back after a delay, so the test settles, waits and settles again
        // before reading the toast.
        Thread.sleep(300);
        ApiStandIn.settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the service's order at state 0.
        assertEquals(0, record(server, "orders", "orderId", 5201).get("orderState").getAsInt());
        JsonArray payments = server.data.getAsJsonArray("payments");
        // The attempt is still recorded on the server: the newest payments entry carries the
        // alipay mode code.
        assertEquals("alipay", payments.get(payments.size() - 1).getAsJsonObject().get("payModeCode").getAsString());
    }
}
