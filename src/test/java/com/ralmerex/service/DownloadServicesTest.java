/*
 * Tests the two update downloaders, DownloadUpdateService and DownloadWifiService, against a local
 * ShopServer. The first entry of that server's versions array holds the package as base64, and
 * setUp decodes it into apk so that written files can be compared byte for byte. The downloads run
 * on their own threads and report on the main looper. The tests therefore pump that looper in
 * loops bounded by wall-clock time, and nextStarted returns the first activity intent to appear.
 * The cases are: a background download with a notification ending in an install intent; a restart
 * after the server was down; a Wi-Fi pre-download that replaces a larger leftover file and leads
 * through UpdateDialogActivity to a FileProvider install; a missing file; and a cancelled download
 * started again.
 */
package com.ralmerex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.example.online.UpdateDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

    /**
     * Its last path segment is the file name the Wi-Fi test creates as a leftover.
     */
    private static final String APK_URL = "https://www.hemu.example/download/app-3.6.2.apk";

    private ShopServer server;
    private Application app;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the storage roots of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        // So does the Wi-Fi service's download folder.
        DownloadWifiService.downloadDir = Environment.getExternalStorageDirectory() + "/hemu/";
        // These are the exact bytes every successful download is expected to write.
        apk = Base64.getDecoder().decode(server.data.getAsJsonArray("versions").get(0).getAsJsonObject().get("apk").getAsString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The downloads run on their own threads and report on the main looper: runs it until an activity starts. */
    private Intent nextStarted() throws Exception {
        // Tries for up to 15 s of wall-clock time, sleeping 50 ms between passes. Each pass
        // advances the main looper by 100 ms so the download thread's posted reports run.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Peeking first means the intent is consumed only once it exists. If none appears in
            // time, the loop ends in an AssertionError.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void backgroundDownloadInRangesWithNotificationThenInstall() throws Exception {
        Intent start = new Intent(app, DownloadUpdateService.class).putExtra("url", APK_URL);
        // startCommand(0, 1) passes flags 0 and start id 1, and a single notification is already
        // posted when it returns.
        DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class, start).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Asked again while it runs.
        service.onStartCommand(start, 0, 2);
        assertEquals("正在后台更新中，请稍后", ShadowToast.getTextOfLatestToast());

        Intent install = nextStarted();
        // The install intent uses the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is written to hemu/Hemu.apk under external storage and must match
        // the server's bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "hemu/Hemu.apk").toPath()));
        // The progress notification is removed once the download has finished.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void anUpdateThatFoundNoFileCanBeStartedAgain() throws Exception {
        // The server is stopped before the service starts, so the download cannot reach it.
        server.stop();
        Intent start = new Intent(app, DownloadUpdateService.class).putExtra("url", APK_URL);
        DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class, start).create().startCommand(0, 1).get();
        // Loops until the failure toast appears or 15 s pass, advancing the looper 100 ms each
        // time.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && !"更新失败".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last full idle runs whatever was posted after the final pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());

        // The server is back: asking again downloads and installs.
        server = ApiStandIn.start();
        // The same service instance, given a new start id, has to download again; the earlier
        // failure must not leave it refusing as busy.
        service.onStartCommand(start, 0, 2);
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
    }

    @Test
    public void wifiPreDownloadThenInstallPrompt() throws Exception {
        // A larger file of the same name left from before is replaced, not written over.
        File old = new File(DownloadWifiService.downloadDir, "app-3.6.2.apk");
        old.getParentFile().mkdirs();
        // The leftover file has the expected name and holds apk.length + 100 zero bytes. Exact
        // equality below shows that nothing of it remains past the new content.
        Files.write(old.toPath(), new byte[apk.length + 100]);
        Robolectric.buildService(DownloadWifiService.class, new Intent().putExtra("url", APK_URL)).create().startCommand(0, 1);
        Intent prompt = nextStarted();
        // The prompt intent names the saved file in its file_path extra.
        File file = new File(prompt.getStringExtra("file_path"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        UpdateDialogActivity update = Robolectric.buildActivity(UpdateDialogActivity.class, prompt).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已在Wifi条件下，为您下载了安装包", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // Confirming the dialog starts the installer and finishes UpdateDialogActivity.
        dialog.findViewById(R.id.btnOk).performClick();
        Intent install = shadowOf(update).getNextStartedActivity();
        // The installer reads the file through the app's FileProvider.
        assertEquals("content", install.getData().getScheme());
        assertEquals(file.getName(), install.getData().getLastPathSegment());
        assertTrue(update.isFinishing());
    }

    @Test
    public void aWifiDownloadThatIsNotFoundOpensNoInstallPrompt() throws Exception {
        // The ".missing" suffix asks for a file the server does not have.
        Robolectric.buildService(DownloadWifiService.class, new Intent().putExtra("url", APK_URL + ".missing")).create().startCommand(0, 1);
        // The download reports every 2 s.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Three seconds of pumping span more than one progress report, yet no prompt has been
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCancelledWifiDownloadOpensNoInstallPromptUntilStartedAgain() throws Exception {
        Intent start = new Intent().putExtra("url", APK_URL);
        // The binder returned by onBind exposes cancel on the running download.
        DownloadWifiService service = Robolectric.buildService(DownloadWifiService.class, start).create().startCommand(0, 1).get();
        ((DownloadWifiService.WifiDownloadBinder) service.onBind(start)).cancel();
        // The download reports every 2 s.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After five seconds of pumping, the cancelled download has opened no prompt.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Starting again with id 2 downloads anew, and this time the prompt opens.
        service.onStartCommand(start, 0, 2);
        assertEquals(UpdateDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
