/*
 * Drives the invite-code screen under Robolectric against a ShopServer started fresh for each
 * test, logged in as 13800000005. One test reaches the screen from SetActivity and tries a blank
 * code, a refused code and an accepted one, which marks the server's third inviteCodes entry as
 * used by uid 1005 and sends the app to LoginActivity. The other test deletes tokens from
 * server.data to check first that an expired access token is renewed and then that losing both
 * tokens ends the session. Every code goes through submit, so assertions only run after
 * ApiStandIn.settle().
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class IncodeSetActivityTest {

    /**
     * Started in setUp and stopped in tearDown; the tests arrange and check state by editing and
     * reading its JSON data directly.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Each test starts with a stored session for this mobile, and the tests expect the member
        // id 1005 for it.
        ApiStandIn.logIn("13800000005");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the code, taps next and settles, then returns the same activity so one screen can take
     * several submissions in a row.
     */
    private IncodeSetActivity submit(IncodeSetActivity incode, String code) throws Exception {
        ((EditText) incode.findViewById(R.id.etUserName)).setText(code);
        incode.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        return incode;
    }

    @Test
    public void joinWithInviteCode() throws Exception {
        // Settings -> 邀请码设置.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.tvIncode).performClick();
        Intent intent = shadowOf(set).getNextStartedActivity();
        IncodeSetActivity incode = Robolectric.buildActivity(IncodeSetActivity.class, intent).setup().get();
        // A lone space must give the same please-enter toast as no input at all.
        submit(incode, " ");
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        // A code the server does not accept gives the invalid-or-used toast.
        submit(incode, "K7P2QM");
        assertEquals("邀请码无效或已被使用", ShadowToast.getTextOfLatestToast());

        // This accepted code has a space inside it, and index 2 of inviteCodes is the entry
        // checked as consumed by uid 1005.
        submit(incode, "W9X4 ZC");
        JsonObject code = server.data.getAsJsonArray("inviteCodes").get(2).getAsJsonObject();
        assertEquals(1, code.get("is_used").getAsInt());
        assertEquals(1005, code.get("invite_uid").getAsInt());
        // The session is replaced by a client token, then the login screen opens.
        assertEquals(0, server.data.getAsJsonObject("tokens").get(PrefsStore.getAccessToken()).getAsInt());
        // The key's default here is 0, so reading 1 shows that joining stored the flag.
        assertEquals(1, PrefsStore.loadInt("isNew", 0));
        assertEquals(LoginActivity.class.getName(), shadowOf(incode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stayLoggedInRefreshesOrLogsOut() throws Exception {
        // The access token expires: the 401 makes TokenRefresher take a new pair with the refresh token.
        String expired = PrefsStore.getAccessToken();
        // With the token gone from the server's tokens map, the next authenticated call is
        // refused.
        server.data.getAsJsonObject("tokens").remove(expired);
        // The refused code only serves to make an authenticated request; the test is about what
        // happens to the tokens.
        IncodeSetActivity incode = submit(Robolectric.buildActivity(IncodeSetActivity.class).setup().get(), "K7P2QM");
        // The renewed access token is saved locally, known to the server, and the member id is
        // unchanged.
        assertNotEquals(expired, PrefsStore.getAccessToken());
        assertTrue(server.data.getAsJsonObject("tokens").has(PrefsStore.getAccessToken()));
        assertEquals("1005", PrefsStore.getMemberId());

        // Both expire: the refresh token is refused, so the session ends at the login screen.
        server.data.getAsJsonObject("tokens").remove(PrefsStore.getAccessToken());
        server.data.getAsJsonObject("refreshTokens").remove(PrefsStore.getRefreshToken());
        submit(incode, "K7P2QM");
        assertEquals("登录超时，已退出登录", ShadowToast.getTextOfLatestToast());
        // After the forced logout, no token the server knows is stored, and the member id is reset
        // to an empty string.
        assertFalse(server.data.getAsJsonObject("tokens").has(PrefsStore.getAccessToken()));
        assertEquals("", PrefsStore.getMemberId());
        assertEquals(LoginActivity.class.getName(), shadowOf(incode).getNextStartedActivity().getComponent().getClassName());
    }
}
