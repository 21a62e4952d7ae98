/*
 * Exercises AuthenticationActivity, the screen a refused login leads to, against a ShopServer
 * started fresh for each test. The screen shows the refusal reason and company name, takes three
 * pictures and submits the member's details. The upload helper goes through the row tap, the
 * picker dialog and the album result the screen expects. Each test polls the screen's private
 * ossUploader field until it is set before uploading. Afterwards the tests check the server's
 * users and files data.
 */
package com.example.online;

import static com.example.online.ApiStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Granted before any activity is built, so a camera permission check passes in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps an upload row, chooses "from the album" and hands back a picture. */
    private void upload(Activity screen, int row, String name) throws Exception {
        // row is the id of an upload row; the dialog it opens must be the latest dialog for the
        // album choice to be found.
        screen.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseImg).performClick();
        // The picker request the screen started; its own intent is passed back with the result so
        // the screen can match the reply to it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file holds only a short text, written to the app cache so a file Uri can be handed
        // back as the chosen picture.
        Files.write(picture.toPath(), ("photo " + name).getBytes());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void authenticateAfterRefusedLogin() throws Exception {
        // Logging in with this number starts the authentication screen, and that intent, with its
        // extras, builds the screen.
        Intent intent = shadowOf(ApiStandIn.logIn("13800000006")).getNextStartedActivity();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ApiStandIn.settle();
        assertEquals("营业执照照片不清晰", ((TextView) auth.findViewById(R.id.tvRefuseReason)).getText().toString());
        assertEquals("刘记五金", ((EditText) auth.findViewById(R.id.etCompanyName)).getText().toString());
        // Uploading before the screen has its uploader would have nothing to send the picture
        // with, so the test waits for the field.
        await(() -> ReflectionHelpers.getField(auth, "ossUploader") != null);

        upload(auth, R.id.tvUploadZm, "zm.jpg");
        upload(auth, R.id.tvUploadFm, "fm.jpg");
        upload(auth, R.id.tvUploadYyzz, "licence.jpg");
        auth.findViewById(R.id.btnSubmit).performClick();
        // With all three pictures set but no ID number, the submit is refused with this toast.
        assertEquals("请输入身份证号！", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.etCardNo)).setText("110101198808081234");
        auth.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        assertTrue(auth.isFinishing());
        // Index 9 of the server's users is expected to be member 1006, the account behind this
        // number; its mbmState is 0 after the submit.
        JsonObject member = server.data.getAsJsonArray("users").get(9).getAsJsonObject();
        assertEquals(1006, member.get("memberId").getAsInt());
        assertEquals(0, member.get("mbmState").getAsInt());
        // The documents are the OSS object keys the screen named for the three pictures.
        for (String key : new String[] {"idcardZhenurl", "idcardFanurl", "licenceUrl"}) {
            // A key matches, for example, xall/123456/78/a1b2.jpg: the xall/ prefix, six digits,
            // two digits, then a word-character name and .jpg.
            assertTrue(member.get(key).getAsString().matches("xall/\\d{6}/\\d{2}/\\w+\\.jpg"));
            // ...and the pictures are in the OSS stand-in's bucket under those keys.
            String file = member.get(key).getAsString();
            // The upload can finish after the submit, so await polls until the bucket's files hold
            // the key.
            await(() -> server.data.getAsJsonObject("files").has(file));
        }

        // Now under review.
        ApiStandIn.logIn("13800000006");
        assertEquals("您的信息已提交，请等待审核通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureWhoseNameHasNoDot() throws Exception {
        Intent intent = shadowOf(ApiStandIn.logIn("13800000006")).getNextStartedActivity();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ApiStandIn.settle();
        await(() -> ReflectionHelpers.getField(auth, "ossUploader") != null);

        // A file name without a dot gives a key with no extension, which is why the pattern below
        // has no .jpg part.
        upload(auth, R.id.tvUploadZm, "zm");
        // The key is read from the screen's field straight after the picture result, with no
        // submit.
        String key = ReflectionHelpers.getField(auth, "idCardFrontUrl");
        assertTrue(key.matches("xall/\\d{6}/\\d{2}/\\w+"));
        await(() -> server.data.getAsJsonObject("files").has(key));
    }
}
