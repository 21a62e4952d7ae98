/*
 * Checks the shop settings screen opened from MyFragment2. It covers the empty-name check, the
 * camera and gallery choices of the photo dialog, and a save that sends the new name and the
 * picked logo. The picked image is a real JPEG written to external storage, so the upload has a
 * file to read. The results are read from the users entry and the files map in server.data.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.host;
import static com.example.online.ApiStandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.fragment.MyFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StoreSetActivityTest {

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
    public void shopNameAndLogo() throws Exception {
        ApiStandIn.logIn("13800000001");
        // MyFragment2's shop settings entry passes the shop name and logo it has read.
        StoreSetActivity activity = open(host(new MyFragment2()), R.id.rlShopSet, StoreSetActivity.class);
        EditText name = activity.findViewById(R.id.etShopName);
        // The name field is filled with the name that the fragment passed on.
        assertEquals("张三的小店", name.getText().toString());
        // An empty name is refused with a toast before any request, so the toast can be read
        // without settling.
        name.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());

        // A logo picked from the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera gets an address it may open from Android 7 on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.rlAvatar).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, 0, 0);
        Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri uses a content scheme rather than a file path.
        assertEquals("content", output.getScheme());
        File picture = new File(Environment.getExternalStorageDirectory(), "logo.jpg");
        picture.getParentFile().mkdirs();
        // A blank 120 by 120 JPEG gives the gallery result a real file to read.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        activity.findViewById(R.id.rlAvatar).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers RESULT_OK with the file's Uri to the activity, as the gallery
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        name.setText("张三的新店");
        activity.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        assertEquals("店铺信息修改成功！", ShadowToast.getTextOfLatestToast());
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
        JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("张三的新店", user.get("shopName").getAsString());
        String logo = user.get("shopLogo").getAsString();
        // The stored logo key starts with "shoplogo/1001-".
        assertTrue(logo.startsWith("shoplogo/1001-"));
        // The files map holds non-empty content under that key, so the image itself was uploaded.
        assertTrue(server.data.getAsJsonObject("files").get(logo).getAsString().length() > 0);
    }
}
