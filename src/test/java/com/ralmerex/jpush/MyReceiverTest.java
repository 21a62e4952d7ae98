/*
 * Robolectric tests of the JPush receiver: tapped notifications open their link and lower the
 * unread count, arriving ones raise it, and custom messages start the notice dialog. The helpers
 * send the same broadcast the SDK would, addressed to the app's own package, and idle the main
 * looper so the receiver's work lands. The message tab of a MainActivity built in the test shows
 * the count as each push is handled.
 */
package com.ralmerex.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // The notice's read request is sent for this account.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The JPush SDK's broadcast for a tapped notification, with its extras. */
    private static void open(Application app, String extra) {
        // The SDK's opened-notification action, with the given JSON as its extra.
        push(app, JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
    }

    private static void push(Application app, String action, String extra) {
        // setPackage keeps the broadcast inside the app; alert, extra JSON and message are set as
        // the SDK sets them.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "新品上架").putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra("cn.jpush.android.MESSAGE", "您的店铺资料已审核通过"));
        // Lets the receiver's posted work and tab update run before asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingAPushNotificationLeadsToItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two unread, so the tab starts as "消息(2)".
        PrefsStore.saveInt("totalCount", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView messageTab = main.findViewById(R.id.rbMessage);
        assertEquals("消息(2)", messageTab.getText().toString());

        open(app, "{\"type\":1,\"targetUrl\":\"https://h5.mall.example/activity/Spring\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebGoodsActivity.class.getName(), web.getComponent().getClassName());
        // The link is opened with an appkey query parameter added.
        assertTrue(web.getStringExtra("urlStr").startsWith("https://h5.mall.example/activity/Spring?appkey="));
        // The unread badge follows.
        assertEquals("消息(1)", messageTab.getText().toString());

        // A push with no link opens nothing, but is read too.
        open(app, "{\"type\":1}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // From one unread to none: the tab drops its count.
        assertEquals("消息", messageTab.getText().toString());

        // A notification that arrives is unread.
        push(app, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"type\":1}");
        // An arriving notification adds one.
        assertEquals("消息(1)", messageTab.getText().toString());

        // A custom message is shown as a notice, and its OK marks the private message read.
        push(app, "cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"pm_id\":1}");
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals("您的店铺资料已审核通过", notice.getStringExtra("content"));
        // The started notice is built as the system would start it, so its OK can be tapped.
        Robolectric.buildActivity(DialogActivity.class, notice).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals(1, server.data.getAsJsonArray("pms").get(0).getAsJsonObject().get("isRead").getAsInt());
    }
}
