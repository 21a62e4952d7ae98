/*
 * Robolectric tests of the notice dialog that a private-message push opens: OK closes the activity
 * and, when the intent carries a pm_id, marks that message read on the shop server. The confirm
 * helper builds the activity from the intent, checks the shown text against the content extra and
 * taps OK. isRead reads the flag straight from the server's store.
 */
package com.ralmerex.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // The read request is sent for this logged-in account.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the notice as its starter would, and taps OK. */
    private DialogActivity confirm(Intent intent) throws Exception {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(intent.getStringExtra("content"), ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        dialog.findViewById(R.id.btnDialogOk).performClick();
        // Waits for the read request that OK may send.
        ApiStandIn.settle();
        return activity;
    }

    private int isRead(int pm) {
        // pm is a position in the server's pms array; the test relies on pm_id 1 sitting at
        // position 0.
        return server.data.getAsJsonArray("pms").get(pm).getAsJsonObject().get("isRead").getAsInt();
    }

    @Test
    public void privateMessageNoticeIsMarkedRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        // Each notice copies the base intent, so extras from one call don't carry into the next.
        assertTrue(confirm(new Intent(intent).putExtra("content", "您的店铺资料已审核通过").putExtra("pm_id", 1)).isFinishing());
        assertEquals(1, isRead(0));
        assertEquals(0, isRead(1));

        // A notice sent without its pm_id marks nothing read.
        assertTrue(confirm(new Intent(intent).putExtra("content", "您有一笔货款已结算").putExtra("isToBackground", 1)).isFinishing());
        // Without pm_id, the second message stays unread.
        assertEquals(0, isRead(1));
    }
}
