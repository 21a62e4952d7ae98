/*
 * Registers a new member through RegisterInfoActivity, against a ShopServer started fresh for each
 * test. The test first checks that the login screen's register link opens region selection. It
 * then builds the form directly with the region extras that step would send. It requests an SMS
 * code, then submits a wrong code and afterwards the one the server recorded. Success is checked
 * through the toast, the finished form and the last entry in the server's users.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.set.SelectRegionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoActivityTest {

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
    public void register() throws Exception {
        // The login screen's register link picks the region first; its last step opens the form with it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        Intent region = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectRegionActivity.class.getName(), region.getComponent().getClassName());
        // The flag the link passes to the region screen; only its value, -333, is checked here.
        assertEquals(-333, region.getIntExtra("flag", 0));

        // The three names are joined without spaces for the address line, and regionId 330106 must
        // reach the saved user.
        Intent intent = new Intent(login, RegisterInfoActivity.class).putExtra("provinceName", "浙江省")
                .putExtra("cityName", "杭州市").putExtra("regionName", "西湖区").putExtra("regionId", 330106);
        RegisterInfoActivity form = Robolectric.buildActivity(RegisterInfoActivity.class, intent).setup().get();
        assertEquals("浙江省杭州市西湖区", ((TextView) form.findViewById(R.id.tvAddress)).getText().toString());
        ((EditText) form.findViewById(R.id.etMobile)).setText("13900000009");
        form.findViewById(R.id.tvSmsverify).performClick();
        ApiStandIn.settle();
        // The code exists only once the send tap has reached the server, hence the settle above.
        String code = server.data.getAsJsonObject("smsCodes").get("13900000009").getAsString();
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret88");
        ((EditText) form.findViewById(R.id.etSmsverify)).setText(code.equals("000000") ? "111111" : "000000");
        form.findViewById(R.id.btnRegister).performClick();
        ApiStandIn.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etSmsverify)).setText(code);
        form.findViewById(R.id.btnRegister).performClick();
        ApiStandIn.settle();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JsonArray users = server.data.getAsJsonArray("users");
        // A new registration is appended, so it is the last user in the array.
        JsonObject user = users.get(users.size() - 1).getAsJsonObject();
        assertEquals("13900000009", user.get("mobile").getAsString());
        assertEquals(330106, user.get("regionId").getAsInt());
    }
}
