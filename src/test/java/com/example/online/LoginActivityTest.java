/*
 * Covers the login screen and the password reset it links to, against a ShopServer started before
 * and stopped after each test. ApiStandIn.logIn fills in the login form with a number and password
 * and returns the screen. The tests then read its toast and result, the values PrefsStore saved,
 * and the server's tokens and SMS codes. The reset tests read the SMS code the server recorded,
 * and use the looper's clock to run out the resend countdown.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.im.android.api.JMessageClient;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void logIn() throws Exception {
        // Each refused attempt leaves its reason as the latest toast: empty password, wrong
        // password, then the accounts ending 2 and 3, which are disabled and under review.
        ApiStandIn.logIn("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ApiStandIn.logIn("13800000001", "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        ApiStandIn.logIn("13800000002", "123456");
        assertEquals("账号被禁用，请联系客服", ShadowToast.getTextOfLatestToast());
        ApiStandIn.logIn("13800000003", "123456");
        assertEquals("您的信息已提交，请等待审核通过", ShadowToast.getTextOfLatestToast());

        LoginActivity login = ApiStandIn.logIn("13800000001", "123456");
        assertTrue(login.isFinishing());
        // A successful login finishes the screen with result code 1.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("1001", PrefsStore.getMemberId());
        // The saved access token must be one the server has issued.
        assertTrue(server.data.getAsJsonObject("tokens").has(PrefsStore.getAccessToken()));
        // The duobao pages log in to H5 with the plain password; JMessage is logged in too.
        assertEquals("123456", PrefsStore.loadString("password"));
        assertEquals("13800000001", JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void resetForgottenPasswordBySms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000004");
        // The forget link passes the typed number to the reset screen as the user_name extra.
        login.findViewById(R.id.tvForget).performClick();
        ApiStandIn.settle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("13800000004", intent.getStringExtra("user_name"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        // The code is read straight from the server's smsCodes for this number, so no real SMS is
        // needed.
        String code = server.data.getAsJsonObject("smsCodes").get("13800000004").getAsString();
        ((EditText) reset.findViewById(R.id.etNewPassword)).setText("abc12345");
        ((EditText) reset.findViewById(R.id.etRePassword)).setText("abc12345");
        ((EditText) reset.findViewById(R.id.etSmsverify)).setText(code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.etSmsverify)).setText(code);
        reset.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        // A correct code sends the user back to the login screen, and the new password then logs
        // in as member 1004.
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        ApiStandIn.logIn("13800000004", "abc12345");
        assertEquals("1004", PrefsStore.getMemberId());
    }

    @Test
    public void resetScreenOffersANewCodeOnceTheCountdownEnds() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000004");
        login.findViewById(R.id.tvForget).performClick();
        ApiStandIn.settle();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView send = reset.findViewById(R.id.tvSmsverify);
        // 61 seconds on the looper clock outlast the countdown running on the new screen, so the
        // send link can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        send.performClick();
        ApiStandIn.settle();
        // A screen that an earlier test left open may still animate and move the looper's clock on
        // while the request runs, so the countdown may already have ticked.
        assertTrue(send.getText().toString().matches("\\d+秒后重发"));
        // Another 61 seconds runs out the fresh countdown, which restores the label and enables
        // the link again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }
}
