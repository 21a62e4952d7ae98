/*
 * Runs one long scenario through the settings and About screens: the version shown, the update
 * check in three server states, sharing, logging out and logging in again. The update check
 * compares the verno of the server's first versions entry, which the test sets to 361 and then
 * 362, with the app's 3.6.1. A reply that is not a result is expected to be treated like no
 * update. Logout is checked through PrefsStore, the chat client's current user and the
 * LoginActivity intent, which is then reused for the new login.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.im.android.api.JMessageClient;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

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
    public void aboutVersionCheckAndUpdateShareAndLogOut() throws Exception {
        Activity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.tvAbout).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("当前版本3.6.1", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        // No newer version on the server.
        server.data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("verno", 361);
        about.findViewById(R.id.rlUpdate).performClick();
        ApiStandIn.settle();
        assertEquals("当前版本已经是最新版本", ShadowToast.getTextOfLatestToast());

        // A newer one: confirming downloads its package, then offers it to the installer.
        server.data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("verno", 362);
        about.findViewById(R.id.rlUpdate).performClick();
        ApiStandIn.settle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.tvContent)).getText().toString().contains("最新版本:3.6.2"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.btnOk).performClick();
        // The package is expected in the app's files directory, named after the offered version.
        File apk = new File(about.getFilesDir(), "app-3.6.2.apk");
        Intent install = null;
        // The install intent only appears once the download completes, so this polls up to 100
        // times with 50 ms sleeps, about 5 seconds at most; install stays null if nothing arrives.
        for (int i = 0; i < 100 && (install = shadowOf(about).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(22, apk.length());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Share the download page through the share board.
        about.findViewById(R.id.btnSave).performClick();
        // The share board is an AlertDialog whose list rows are the platforms; row 0 is chosen.
        ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        platforms.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The share goes through a chooser, so the SEND intent with the link text is the chooser's
        // EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.hemu.example/Home/Appdload"));

        // A reply that is no result at all is taken as no update.
        server.on("GET", "/api/other/getmaxversion", call -> "<html>502 Bad Gateway</html>");
        about.findViewById(R.id.rlUpdate).performClick();
        ApiStandIn.settle();
        assertEquals("当前版本已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Log out.
        assertNotNull(JMessageClient.getMyInfo());
        settings.findViewById(R.id.tvLogout).performClick();
        // Logging out clears the login flag and also the chat client's current user.
        assertFalse(PrefsStore.getLogin());
        assertNull(JMessageClient.getMyInfo());
        Intent relogin = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // Every screen closed, logging in again goes on to the main tabs.
        LoginActivity login = ApiStandIn.logIn(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get(),
                "13800000022", "123456");
        // Once the new credentials are accepted, the login screen finishes and opens MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
