/*
 * Follows the instalment payment of one order from OrderPayActivity to BatchesPayActivity, after
 * editing the order's amounts in server.data. It checks the paid and remaining amounts and the
 * proposed instalment. It also checks that an amount above what remains is refused and that an
 * Alipay payment is recorded on the server. PayTask.setResultStatus sets the status the Alipay
 * task reports, and tearDown sets it back to "6001" because that status is static and outlives the
 * test.
 */
package com.ralmerex.goods;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BatchesPayActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        // Resets the static payment status before stopping the server.
        PayTask.setResultStatus("6001");
        server.stop();
    }

    @Test
    public void payInInstalments() throws Exception {
        ApiStandIn.logIn("13800000001");
        JsonObject order = server.data.getAsJsonArray("orders").get(0).getAsJsonObject();
        // A total of 8000 with 1000 already paid leaves 7000 to pay.
        order.addProperty("orderAmount", 8000.0);
        order.addProperty("paidAmount", 1000.0);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("orderId", 5001).putExtra("orderAmount", 8000.0)).setup().get();
        ApiStandIn.settle();
        assertEquals("￥1000.0", text(pay, R.id.tvHasAmount));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rlBatchesPay).getVisibility());
        pay.findViewById(R.id.rlBatchesPay).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        Activity batches = Robolectric.buildActivity(BatchesPayActivity.class, next).setup().get();
        ApiStandIn.settle();
        // 8000 - 1000 = 7000 remains.
        assertEquals("￥7000.0", text(batches, R.id.tvRemainAmount));
        EditText price = batches.findViewById(R.id.etPrice);
        // The instalment field is filled in with 5000.0 before the user types anything.
        assertEquals("5000.0", price.getText().toString());

        // More than remains: the app asks, the stand-in refuses.
        price.setText("8000");
        batches.findViewById(R.id.btnPay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("支付金额有误", ShadowToast.getTextOfLatestToast());

        // Status "9000" makes the payment task report success.
        PayTask.setResultStatus("9000");
        price.setText("2000");
        batches.findViewById(R.id.btnPay).performClick();
        ApiStandIn.settle();
        // A short wait between two settles gives the payment result time to come back before the
        // toast is read.
        Thread.sleep(300);
        ApiStandIn.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JsonArray payments = server.data.getAsJsonArray("payments");
        // The last entry in the server's payments array is the one just made.
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("alipay", payment.get("payModeCode").getAsString());
        assertEquals(2000.0, payment.get("amount").getAsDouble(), 0);
    }
}
