/*
 * Checks the repair-completion screen against a ShopServer that ApiStandIn starts and logs a
 * member into before each test, and that is stopped after it. The test opens the screen for repair
 * 1 and reads the order, repair and product it shows. It submits once with no fee to get the
 * validation toast, then fills the fee and note and submits again. Last, it checks the toast, that
 * the screen finishes, and the server's JSON data for the first repair and the first return.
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
public class CompleteRepairActivityTest {

    /**
     * Each test gets a new server; the field lets tearDown stop it and lets the test read its
     * data.
     */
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
    public void confirmRepairAndFee() throws Exception {
        // repair_id 1 picks the repair the screen loads; the assertions below expect the first
        // repair in the server's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteRepairActivity.class).putExtra("repair_id", 1);
        CompleteRepairActivity activity = Robolectric.buildActivity(CompleteRepairActivity.class, intent).setup().get();
        ApiStandIn.settle();
        View page = activity.getWindow().getDecorView();
        assertEquals("20240420100003", ((TextView) page.findViewById(R.id.tvOrdersn)).getText().toString());
        assertEquals("FX20240425000001", ((TextView) page.findViewById(R.id.tvRepairbn)).getText().toString());
        assertEquals("有机大米 5kg", ((TextView) page.findViewById(R.id.tvProductName)).getText().toString());

        // The first submit is made while the fee field is still empty and is answered by the toast
        // checked next.
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入返修费用", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etAdvanceRepair)).setText("25.5");
        ((EditText) page.findViewById(R.id.etIntro)).setText("更换包装");
        page.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();

        assertEquals("返修已确认", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        JsonObject repair = server.data.getAsJsonArray("repairs").get(0).getAsJsonObject();
        // The typed "25.5" reaches the server as a number; the delta of 0 is enough because 25.5
        // is exact in binary.
        assertEquals(25.5, repair.get("advanceRepair").getAsDouble(), 0);
        assertEquals(1, repair.get("state").getAsInt());
        // Confirming the repair also sets checkState 3 on the first return in the data.
        assertEquals(3, server.data.getAsJsonArray("returns").get(0).getAsJsonObject().get("checkState").getAsInt());
    }
}
