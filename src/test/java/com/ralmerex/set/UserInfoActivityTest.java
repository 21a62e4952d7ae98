/*
 * Tests the profile screens: the partner profile editor reached from the Me tab, and the name and
 * mobile editors reached from settings and the profile. The first test edits the shop name, the
 * sex, the region through a three-level picker chain and an avatar from the gallery. It waits
 * until the avatar shows up among the server's files, then saves and checks the user record and
 * the chat account. The second test changes the real name and the mobile, including a ten-digit
 * number that is refused. setUp keeps the first seeded user without logging in, so a test can
 * change the user before its login.
 */
package com.ralmerex.set;

import static com.example.online.ApiStandIn.tap;
import static com.example.online.ApiStandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.jpush.im.android.api.JMessageClient;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private ShopServer server;
    /**
     * The live JSON of the first seeded user in server.data, so changes made before login and
     * changes made by saves both show here.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks row i of the list in the latest dialog; used for the sex and avatar-source choices.
     */
    private static void pickItem(int i) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, i, i);
    }

    @Test
    public void editTheProfileWithAnAvatarUploadedThroughOss() throws Exception {
        // A partner's "Me" tab (MyFragment) passes the shop name on to the chat account.
        user.addProperty("ispartner", 1);
        // The login comes after ispartner is set, so the session is a partner's.
        ApiStandIn.logIn("13800000001");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
        main.findViewById(R.id.rlUserInfo).performClick();
        // The controller is kept so the chosen region can be delivered later with newIntent.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        UserInfoActivity info = controller.get();
        ApiStandIn.settle();
        assertEquals("张三", ((EditText) info.findViewById(R.id.etRealName)).getText().toString());
        assertEquals("浙江省杭州市西湖区", ((TextView) info.findViewById(R.id.tvRegionAddress)).getText().toString());
        View save = info.findViewById(R.id.flContent).findViewById(R.id.btnSave);

        // An empty shop name is refused locally with the please-enter-shop-name toast.
        type(info, R.id.etShopName, "");
        save.performClick();
        assertEquals("请输入店铺名称", ShadowToast.getTextOfLatestToast());

        type(info, R.id.etShopName, "张三的新店");
        info.findViewById(R.id.rlSex).performClick();
        // Row 2 of the sex list is the one that is saved as 女.
        pickItem(2);
        info.findViewById(R.id.rlRegionAddress).performClick();
        Activity province = Robolectric.buildActivity(SelectRegionActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // tap returns the intent started by tapping that row; the chain takes province row 0, city
        // row 0 and area row 1.
        Activity city = Robolectric.buildActivity(SelectCityActivity.class, tap(province, 0)).setup().get();
        Activity area = Robolectric.buildActivity(SelectAreaActivity.class, tap(city, 0)).setup().get();
        // The chosen area reaches the profile screen that is already open through newIntent; after
        // saving it appears as regionId 110105.
        controller.newIntent(tap(area, 1));
        // Choosing the area closes the whole picker chain.
        assertTrue(province.isFinishing() && city.isFinishing() && area.isFinishing());

        // The avatar: a picture from the gallery, uploaded to OSS and given to the chat account.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        // A real 400x300 JPEG is written so that the gallery result points at a file that can be
        // decoded.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.rlShopLogo).performClick();
        // Row 1 is the gallery choice; the activity it starts is answered with OK and the
        // picture's file URI.
        pickItem(1);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The upload finishes later, so this idles the main looper in 100 ms steps, up to 100
        // times, until the server's files map has grown.
        int files = server.data.getAsJsonObject("files").size();
        for (int i = 0; i < 100 && server.data.getAsJsonObject("files").size() == files; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Some uploaded object key must end with the chat avatar's file name, which ties the two
        // to the same picture.
        String name = JMessageClient.getMyInfo().getAvatarFile().getName();
        boolean uploaded = false;
        for (String file : server.data.getAsJsonObject("files").keySet()) {
            uploaded |= file.endsWith(name);
        }
        assertTrue(uploaded);
        assertTrue(JMessageClient.getMyInfo().getAvatarFile().isFile());

        save.performClick();
        ApiStandIn.settle();
        assertEquals("张三的新店", user.get("shopName").getAsString());
        assertEquals("女", user.get("sex").getAsString());
        assertEquals(110105, user.get("regionId").getAsInt());
        // The saved logo is an object key that starts with xall/ and ends with the avatar's file
        // name.
        assertTrue(user.get("shopLogo").getAsString().startsWith("xall/"));
        assertTrue(user.get("shopLogo").getAsString().endsWith(name));
        // Saving also sets the chat account's nickname to the new shop name.
        assertEquals("张三的新店", JMessageClient.getMyInfo().getNickname());
    }

    @Test
    public void editTheNameAndTheMobile() throws Exception {
        ApiStandIn.logIn("13800000001");
        Activity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.tvEditName).performClick();
        ApiStandIn.settle();
        Activity name = Robolectric.buildActivity(EditNameActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("张三", ((EditText) name.findViewById(R.id.etNikeName)).getText().toString());
        type(name, R.id.etNikeName, "张三丰");
        name.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        assertEquals("张三丰", user.get("realName").getAsString());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ApiStandIn.settle();
        info.findViewById(R.id.rlMobile).performClick();
        Activity mobile = Robolectric.buildActivity(EditMobileActity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Ten digits are refused locally with the correct-number toast; the eleven digits below go
        // through to the server.
        type(mobile, R.id.etMobile, "1391234567");
        mobile.findViewById(R.id.btnNextStep).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.etMobile, "13912345678");
        mobile.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        assertEquals("13912345678", user.get("mobile").getAsString());
        // The profile screen that is already open shows the new number.
        assertEquals("13912345678", ((TextView) info.findViewById(R.id.tvMobile)).getText().toString());
    }
}
