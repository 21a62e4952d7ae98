/*
 * Files an after-sales request for one item of a paid order and checks the form's prefilled values
 * and the return saved on the server. The screen takes order_id, item_id and cstate from its
 * intent and loads the item before anything is checked. It refuses to submit without a
 * description. Once the request succeeds, it shows a toast and finishes.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesActivityTest {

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

    @Test
    public void applyForAfterSalesRefund() throws Exception {
        // With cstate 2 the matter reads 退货退款, and the return saved below has ctype 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterSalesActivity.class)
                .putExtra("order_id", 5003).putExtra("item_id", 3).putExtra("cstate", 2);
        AfterSalesActivity activity = Robolectric.buildActivity(AfterSalesActivity.class, intent).setup().get();
        ApiStandIn.settle();
        View page = activity.getWindow().getDecorView();
        assertEquals("退货退款", ((TextView) page.findViewById(R.id.tvSaleMatter)).getText().toString());
        // The cap is shown with two decimals, so 136.5 reads ￥136.50.
        assertEquals("最多可退￥136.50", ((TextView) page.findViewById(R.id.tvRefund)).getText().toString());

        page.findViewById(R.id.btnSubmit).performClick();
        // An empty description is refused with a toast, and the return is only saved after the
        // second click.
        assertEquals("请输入退款说明", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etContent)).setText("米里有虫");
        page.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();

        assertEquals("售后申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        JsonArray returns = server.data.getAsJsonArray("returns");
        JsonObject applied = returns.get(returns.size() - 1).getAsJsonObject();
        assertEquals(1, applied.get("ctype").getAsInt());
        // The refund sent equals the cap shown on the form, 136.5.
        assertEquals(136.5, applied.get("money").getAsDouble(), 0);
        assertEquals("米里有虫", applied.get("ccontent").getAsString());
    }
}
