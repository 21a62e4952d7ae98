/*
 * Exercises the web page screen and the JsBridge it registers on its WebView as myObj. The test
 * calls the bridge's methods directly and reads the page's answers as the WebView's last loaded
 * URL. Covered are links inside and outside the site, a bad image list, a phone call, sharing, and
 * back handling while a popup is open. The upload path starts the media picker for a result,
 * uploads the files it gets back, then loads UploadSuccess with the callback id and the new keys.
 * The second test makes the credentials request fail and checks that the page still gets an
 * answer, an empty list.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.util.JsBridge;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebGoodsActivityTest {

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
    public void openAnH5PageAndUseItsJsBridge() throws Exception {
        ApiStandIn.logIn("13800000001");
        // CALL_PHONE is granted before the activity starts, so the phone call below can end in a
        // tel: intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        WebGoodsActivity activity = Robolectric.buildActivity(WebGoodsActivity.class,
                new Intent().putExtra("urlStr", "https://h5.shop.example/My/OrderList")).setup().get();
        ApiStandIn.settle();
        WebView webView = activity.findViewById(R.id.webView);
        // urlStr is loaded exactly as passed.
        assertEquals("https://h5.shop.example/My/OrderList", shadowOf(webView).getLastLoadedUrl());
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("myObj");

        // A link to another site opens in the browser, not beside the page's bridge.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.other.example/win");
        // A link to another host is handed to another activity as its data and is not loaded in
        // the WebView.
        assertEquals("http://ads.other.example/win", shadowOf(activity).getNextStartedActivity().getDataString());
        // The WebView stays on its page after the outside link.
        assertEquals("https://h5.shop.example/My/OrderList", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.shop.example/My/Order?id=1");
        // A link on the page's own host is loaded in the WebView itself.
        assertEquals("https://h5.shop.example/My/Order?id=1", shadowOf(webView).getLastLoadedUrl());

        bridge.onSaveImages("not a list");
        // A string that does not parse as a list of image addresses gives the 图片地址错误 toast.
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());

        bridge.onCallPhone("13800000002");
        // The call first asks for confirmation; OK in that dialog starts the dial intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        assertEquals("tel:13800000002", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge.onShareInfo("{\"title\":\"春季上新\",\"body\":\"全场包邮\",\"imgUrl\":\"https://img.shop.example/a.jpg\","
                + "\"url\":\"https://h5.shop.example/Product/Detail?id=101\"}");
        // The share dialog appears only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The started activity is a chooser that wraps the share intent in EXTRA_INTENT; its text
        // is body, a newline, then url, and title and imgUrl are not part of it.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("全场包邮\nhttps://h5.shop.example/Product/Detail?id=101", shared.getStringExtra(Intent.EXTRA_TEXT));

        // While the page reports a popup open (state 1), back calls closePopWindow on the page
        // instead of leaving; state 0 restores the usual back.
        bridge.onPopupStateChanged(1);
        activity.findViewById(R.id.ibBack).performClick();
        assertEquals("javascript:closePopWindow()", shadowOf(webView).getLastLoadedUrl());
        bridge.onPopupStateChanged(0);

        // Two photos picked for the page go to OSS, and the page gets their keys.
        int files = server.data.getAsJsonObject("files").size();
        // cb1 is the callback id the page later gets back in UploadSuccess; starting an upload
        // opens the media picker for a result.
        bridge.onUploadStart("cb1");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Media> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(activity.getCacheDir(), name);
            // Each file gets a few bytes of content so there is something to upload.
            Files.write(photo.toPath(), name.getBytes());
            photos.add(new Media(photo.getAbsolutePath()));
        }
        // The picked files go back under select_result, with the same result code the picker would
        // return.
        shadowOf(activity).receiveResult(pick, 19901026, new Intent().putParcelableArrayListExtra("select_result", photos));
        // Waits up to 100 rounds of 100 ms, about 10 seconds: sleep gives the upload threads real
        // time, and idleFor moves the main looper's clock so posted callbacks run.
        for (int i = 0; i < 100 && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:UploadSuccess"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String done = shadowOf(webView).getLastLoadedUrl();
        // The message is the loaded URL, so a failure shows what the page got; the keys start with
        // xall/.
        assertTrue(done, done.startsWith("javascript:UploadSuccess('cb1',['xall/"));
        // Each of the two photos adds one entry to the server's files.
        assertEquals(files + 2, server.data.getAsJsonObject("files").size());
    }

    @Test
    public void anUploadWithoutStorageCredentialsStillAnswersThePage() throws Exception {
        ApiStandIn.logIn("13800000001");
        // The credentials endpoint is made to answer 500 before the activity starts, so every
        // upload in this test lacks credentials.
        server.on("GET", "/api/oss/getassumerole", call -> new ShopServer.Status(500, ""));
        WebGoodsActivity activity = Robolectric.buildActivity(WebGoodsActivity.class,
                new Intent().putExtra("urlStr", "https://h5.shop.example/My/OrderList")).setup().get();
        ApiStandIn.settle();
        WebView webView = activity.findViewById(R.id.webView);
        ((JsBridge) shadowOf(webView).getJavascriptInterface("myObj")).onUploadStart("cb2");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "c.jpg");
        Files.write(photo.toPath(), "c".getBytes());
        ArrayList<Media> photos = new ArrayList<>();
        photos.add(new Media(photo.getAbsolutePath()));
        shadowOf(activity).receiveResult(pick, 19901026, new Intent().putParcelableArrayListExtra("select_result", photos));
        // One second of looper time is enough here because no upload takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even with nothing uploaded, the page gets its callback id with an empty key list.
        assertEquals("javascript:UploadSuccess('cb2',[])", shadowOf(webView).getLastLoadedUrl());
    }
}
