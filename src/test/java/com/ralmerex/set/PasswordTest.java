/*
 * Changes the logged-in member's login password and sets the pay password, each through a screen
 * that needs an SMS code. Both tests follow one order: tap send-code, read the code the server
 * filed under the member's mobile, fill the form, confirm, then compare the saved MD5 hash on the
 * first user record.
 */
package com.ralmerex.set;

import static com.example.online.ApiStandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Changing the login password and setting the pay password, each with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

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

    /**
     * The first seeded user, taken to be the member logged in as 13800000001 in setUp.
     */
    private JsonObject user() {
        return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Asks for a code and returns the one the stand-in sent to the member's mobile. */
    private String sendCode(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.tvSmsverify).performClick();
        ApiStandIn.settle();
        // The code is looked up in smsCodes by mobile, so this key must match the mobile used in
        // setUp.
        return server.data.getAsJsonObject("smsCodes").get("13800000001").getAsString();
    }

    @Test
    public void changeTheLoginPasswordBySms() throws Exception {
        ModifypwdActivity activity = Robolectric.buildActivity(ModifypwdActivity.class).setup().get();
        String code = sendCode(activity);
        type(activity, R.id.etNewPassword, "abc12345");
        // Always sends a wrong code: if the real code happens to be 000000, 111111 is used
        // instead.
        type(activity, R.id.etSmsverify, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the screen open so the member can try again.
        assertFalse(activity.isFinishing());

        type(activity, R.id.etSmsverify, code);
        activity.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertTrue(activity.isFinishing());
        // The server stores the MD5 hash of the new password, not the text typed.
        assertEquals(Md5Util.md5("abc12345"), user().get("password").getAsString());
    }

    @Test
    public void setThePayPasswordBySms() throws Exception {
        PaymentPwdActivity activity = Robolectric.buildActivity(PaymentPwdActivity.class).setup().get();
        String code = sendCode(activity);
        type(activity, R.id.etSmsverify, code);
        type(activity, R.id.etNewPassword, "246810");
        type(activity, R.id.etRePassword, "246811");
        activity.findViewById(R.id.btnOk).performClick();
        // The mismatch is caught before any request is made, so no settle is needed before
        // checking the toast.
        assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etRePassword, "246810");
        activity.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertTrue(activity.isFinishing());
        // The pay password is also stored as its MD5 hash.
        assertEquals(Md5Util.md5("246810"), user().get("payPassword").getAsString());
    }
}
