/*
 * Checks that the WeChat SDK answers a refresh broadcast by sending a register broadcast, but only
 * once a package named com.tencent.mm is installed with the signature the SDK expects. The refresh
 * helper sends the refresh, runs the main looper so the receiver handles it, then keeps only the
 * register broadcasts among all those recorded so far.
 */
package com.ralmerex.pay.wxpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    private static final String REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";

    /** WeChat asks the app to refresh its registration; the registrations the SDK then sends to WeChat. */
    private List<Intent> refresh(Application app) {
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.getPackageName()));
        // Delivery is queued on the main looper, so idling it lets the receiver run before the
        // recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = new ArrayList<>();
        // The recorded list holds every broadcast sent in the test, so counts add up across calls;
        // the second call finds exactly one only because the first found none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (REGISTER.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void registerAppWithWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat not installed: the SDK registers nothing.
        assertEquals(0, refresh(app).size());

        // WeChat installed (with the signature the SDK checks for).
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The signature is read from the SDK by reflection, so the installed package carries
        // exactly the value the SDK compares against.
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        List<Intent> sent = refresh(app);
        assertEquals(1, sent.size());
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", sent.get(0).getStringExtra("_mmessage_content"));
    }
}
