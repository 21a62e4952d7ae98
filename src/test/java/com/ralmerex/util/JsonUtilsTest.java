/*
 * Feeds JsonUtils with real ShopServer replies, fetched over a plain HttpURLConnection. Token
 * replies for several members drive parseLoginInfo and handleAuthResponse. The ad list reply
 * drives fromJson and convertBanners, and the class also checks how a missing key and text that is
 * not JSON are handled.
 */
package com.ralmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.online.ApiStandIn;
import com.example.online.AuthenticationActivity;
import com.ralmerex.model.Banner;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.ResultData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import shopserver.ShopServer;

/** The reply parsing that login and every list rest on, fed with the stand-in's own replies. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * The same password field is sent for every login, so which member is refused, and why,
     * depends only on the mobile number.
     */
    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The base address comes from the api.base system property. A form-encoded body is written
     * only when form is non-null, and getResponseCode sends the request. For codes of 400 and
     * above the error stream is read, so the body of a refused login still reaches the parser.
     */
    private String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

    /**
     * Asks /token for a password grant with the given mobile as the username.
     */
    private String logIn(String mobile) throws Exception {
        return call("POST", "/token", "grant_type=password&username=" + mobile + "&password=" + PASSWORD);
    }

    @Test
    public void parseLoginInfoReadsTheTokenReplyAndAMissingKeyClearsThePrefs() throws Exception {
        // The token reply is expected to carry the member id and the mobile, as well as a
        // non-empty access token.
        LoginInfo info = JsonUtils.parseLoginInfo(logIn("13800000001"));
        assertEquals("1001", info.getMemberId());
        assertEquals("13800000001", info.getMobile());
        assertTrue(info.getAccess_token().length() > 0);

        // A saved user name is set first, so the check below can show that a reply without a
        // mobile clears it to "".
        PrefsStore.saveString("userName", "13800000001");
        info = JsonUtils.parseLoginInfo("{\"access_token\":\"a\",\"refresh_token\":\"r\"}");
        assertEquals("a", info.getAccess_token());
        assertNull(info.getMobile());
        assertEquals("", PrefsStore.loadString("userName"));
    }

    @Test
    public void handleAuthResponseRoutesEachRefusedLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No member has this mobile, so the refusal is a wrong user name or password.
        JsonUtils.handleAuthResponse(activity, logIn("13800009999"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // 13800000002 is a disabled account.
        JsonUtils.handleAuthResponse(activity, logIn("13800000002"));
        assertEquals("账号被禁用，请联系客服", ShadowToast.getTextOfLatestToast());

        JsonUtils.handleAuthResponse(activity, logIn("13800000003"));
        assertEquals("您的信息已提交，请等待审核通过", ShadowToast.getTextOfLatestToast());
        // A member under review whose ID card number is on file gets only the toast; no activity
        // is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Under review with no ID card number yet: the member is sent to authenticate.
        server.data.getAsJsonArray("users").get(2).getAsJsonObject().addProperty("idcardNo", "");
        // Users entry 2 is the member with this mobile, now without an ID card number. The reply
        // should send them to AuthenticationActivity with memberId 1003 and their company name.
        JsonUtils.handleAuthResponse(activity, logIn("13800000003"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1003, next.getIntExtra("memberId", 0));
        assertEquals("王五超市", next.getStringExtra("companyName"));
    }

    @Test
    public void resultDataHandsNestedDataOnAsJsonText() throws Exception {
        // getData returns the nested data as JSON text, which convertBanners then turns into the
        // two banners.
        ResultData result = JsonUtils.fromJson(call("GET", "/api/Index/AdList", null), ResultData.class);
        assertTrue(result.isSuccess());
        List<Banner> banners = JsonUtils.convertBanners(result.getData());
        assertEquals(2, banners.size());
        assertEquals("https://img.shop.example/files/ad/spring-sale.png", banners.get(0).getImageFile());

        // Text that is not JSON makes fromJson return null instead of throwing.
        assertNull(JsonUtils.fromJson("not json", ResultData.class));
    }
}
