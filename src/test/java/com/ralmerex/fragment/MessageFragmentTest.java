/*
 * Drives the Message tab of MainActivity and the message screens against a ShopServer started
 * fresh for each test, with one member logged in. The test first expires the access token to check
 * the refresh path. It then reads the unread badges by type and opens the system and goods lists
 * through open(). Last, it checks that reading the system list clears that badge on the message
 * centre screen. Server state lives in server.data, a JSON tree the test reads and edits directly.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.ralmerex.home.MessageCenterActivity;
import com.ralmerex.home.MessageListActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops.
        server = ApiStandIn.start();
        // The login comes before any activity is built, so every screen below starts logged in.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a row on the main screen and takes the intent it started. It builds
     * MessageListActivity from that intent, so the list gets whatever extras the row set, and
     * settles before returning so the rows are loaded.
     */
    private MessageListActivity open(MainActivity main, int row) throws Exception {
        main.findViewById(row).performClick();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        return list;
    }

    @Test
    public void messageCentreAndListsByType() throws Exception {
        // An expired token: the three counts each ask for a refresh with the refresh token, and the member stays logged
        // in until the next login retires that refresh token.
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        // Deleting the current access token from the server's token table makes the next request
        // with it fail, while the refresh token stays known to the server.
        server.data.getAsJsonObject("tokens").remove(PrefsStore.getAccessToken());
        // Kept so that, after the next login, the test can check the server no longer holds it.
        String refresh = PrefsStore.getRefreshToken();
        expired.findViewById(R.id.rbMessage).performClick();
        ApiStandIn.settle();
        // The member id is still stored, so the expired token did not log the member out.
        assertEquals("1001", PrefsStore.getMemberId());
        // The access token now stored is one the server knows, which shows the refresh took place.
        assertTrue(server.data.getAsJsonObject("tokens").has(PrefsStore.getAccessToken()));
        ApiStandIn.logIn("13800000001");
        assertFalse(server.data.getAsJsonObject("refreshTokens").has(refresh));

        // A new MainActivity built after the second login, so the counts below are loaded with the
        // fresh token.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMessage).performClick();
        ApiStandIn.settle();
        // Unread counts by type: system 2, order 1, no goods push.
        assertEquals("2", text(main.findViewById(R.id.rlSystemMsg), R.id.tvMsgCount));
        assertEquals("1", text(main.findViewById(R.id.rlOrderMsg), R.id.tvMsgCount));
        // A type with no unread messages hides its badge instead of showing zero.
        assertEquals(View.GONE, main.findViewById(R.id.rlGoodsMsg).findViewById(R.id.tvMsgCount).getVisibility());

        // The system list, newest first; reading it marks the messages read.
        MessageListActivity system = open(main, R.id.rlSystemMsg);
        assertEquals("系统消息", ((TextView) system.findViewById(R.id.tvBarTitle)).getText().toString());
        ListView rows = system.findViewById(R.id.content_view);
        // getCount includes footer views, so they are subtracted to leave the three system
        // messages.
        assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
        assertEquals("新版本上线", text(rows.getAdapter().getView(0, null, rows), R.id.tvTitle));
        assertEquals("2024-05-18 10:00:00", text(rows.getAdapter().getView(1, null, rows), R.id.tvDate));
        // After the list was opened, every type 1 message of member 1001 on the server must have
        // isRead set to 1.
        for (JsonElement message : server.data.getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("memberId").getAsInt() == 1001 && message.getAsJsonObject().get("messageType").getAsInt() == 1) {
                assertEquals(1, message.getAsJsonObject().get("isRead").getAsInt());
            }
        }

        // No goods push: the empty page.
        MessageListActivity goods = open(main, R.id.rlGoodsMsg);
        assertEquals("暂无相关消息~", ((TextView) goods.findViewById(R.id.tvEmpty)).getText().toString());

        // The message centre screen counts again: the system messages are read now.
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ApiStandIn.settle();
        assertEquals("消息中心", ((TextView) centre.findViewById(R.id.tvBarTitle)).getText().toString());
        assertEquals(View.GONE, centre.findViewById(R.id.rlSystemMsg).findViewById(R.id.tvMsgCount).getVisibility());
        assertEquals("1", text(centre.findViewById(R.id.rlOrderMsg), R.id.tvMsgCount));
    }
}
