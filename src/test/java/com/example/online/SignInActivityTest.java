/*
 * Signs in for a daily red packet on SignInActivity as member 13800000001, against a fresh
 * ShopServer. That member is logged in before each test. The signIn helper builds the screen for a
 * red packet id with an amount text, taps the sign-in image and settles. The test reads the status
 * label and counts the server's redPackSigns.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Each test starts logged in as this member, so the sign-in requests run under that
        // member.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SignInActivity signIn(int redPackId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra("redPackId", redPackId).putExtra("amountArrange", "签到领0.5~5元红包");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        activity.findViewById(R.id.ivLjqd).performClick();
        ApiStandIn.settle();
        return activity;
    }

    @Test
    public void dailyRedPacketSignIn() throws Exception {
        // No red packet named: nothing is signed.
        SignInActivity unknown = signIn(0);
        assertEquals("每日签到", ((TextView) unknown.findViewById(R.id.tvJdState)).getText().toString());

        SignInActivity activity = signIn(1);
        assertEquals("签到领0.5~5元红包", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("签到成功", ((TextView) activity.findViewById(R.id.tvJdState)).getText().toString());
        // A successful sign-in adds exactly one record to redPackSigns.
        assertEquals(1, server.data.getAsJsonArray("redPackSigns").size());
        // After a successful sign-in, the same image closes the screen instead of signing in
        // again.
        activity.findViewById(R.id.ivLjqd).performClick();
        assertTrue(activity.isFinishing());

        // Once a day: a second sign-in today is refused.
        SignInActivity again = signIn(1);
        assertEquals("每日签到", ((TextView) again.findViewById(R.id.tvJdState)).getText().toString());
        // Still one record: the second sign-in on the same day adds nothing.
        assertEquals(1, server.data.getAsJsonArray("redPackSigns").size());
    }
}
