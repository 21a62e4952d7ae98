/*
 * Exercises the two web pages of the duobao flow. Each page loads a mall URL into a WebView and
 * logs in with a javascript: URL once the page finishes. Each also exposes a bridge named myObj
 * whose goToPay(joinId, price) starts the payment screen. setUp starts a ShopServer and logs in
 * the phone number that AutoLogin then carries, and tearDown stops the server. The first test
 * takes a join through a refused join, a failed payment, a wrong PIN and a good PIN, checking the
 * server's records each time; the second checks the other page's login quoting and its handling of
 * off-site links.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.goods.DuobaoPayActivity;
import com.ralmerex.store.DuobaoLjActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OneDuobaoActivityTest {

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
    public void duobaoPageLogsInAndItsJoinIsPaid() throws Exception {
        OneDuobaoActivity page = Robolectric.buildActivity(OneDuobaoActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = "http://m.mall-site.example/Home/ActOneList?isFromApp=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the finish callback that triggers AutoLogin is
        // fired by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // This page quotes the login arguments with double quotes. The my-joins page below uses
        // single quotes.
        assertEquals("javascript:AutoLogin(\"13800000001\",\"123456\")", shadowOf(web).getLastLoadedUrl());

        // The page's pay button calls myObj.goToPay(joinId, price).
        Object bridge = shadowOf(web).getJavascriptInterface("myObj");
        // Join id 0 ends in the 夺宝失败 toast. The intent given to DuobaoPayActivity below is the
        // next queued start, which comes from join 501.
        goToPay(bridge, 0, 1.0);
        assertEquals("夺宝失败", ShadowToast.getTextOfLatestToast());
        goToPay(bridge, 501, 1.0);
        DuobaoPayActivity pay = Robolectric.buildActivity(DuobaoPayActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The price 1.0 passed through the bridge is shown with two decimals, as ￥1.00.
        assertEquals("￥1.00", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());

        // The Alipay stand-in answers unpaid.
        pay.findViewById(R.id.rlAlipay).performClick();
        ApiStandIn.settle();
        // The answer to the Alipay tap is awaited after settle() as well. The loop runs up to 100
        // rounds, each a 20 ms sleep and a main-looper idle, about 2 seconds in all, and stops as
        // soon as the toast reads 支付失败.
        for (int i = 0; i < 100 && !"支付失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JsonObject join = server.data.getAsJsonArray("duobaoJoins").get(0).getAsJsonObject();
        // The failed payment leaves the join unpaid at payState 0.
        assertEquals(0, join.get("payState").getAsInt());

        pay.findViewById(R.id.rlYuePay).performClick();
        // A wrong PIN is refused with its own toast and leaves the pay screen open for a second
        // try.
        typePin("999999");
        ApiStandIn.settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rlYuePay).performClick();
        typePin("123456");
        ApiStandIn.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // join is the same JsonObject read before the payment, and the server has updated it, so
        // it now shows payState 1.
        assertEquals(1, join.get("payState").getAsInt());
        assertEquals("499.00", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsBigDecimal().toPlainString());
        // The web page is reloaded once in all: on the successful payment, not after the failures.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void myJoinsPageLogsInAndOpensPayment() throws Exception {
        DuobaoLjActivity page = Robolectric.buildActivity(DuobaoLjActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = "http://m.mall.example/Home/ActOneMyJoins?isFromApp=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Same login as the other page, but with single-quoted arguments.
        assertEquals("javascript:AutoLogin('13800000001','123456')", shadowOf(web).getLastLoadedUrl());
        goToPay(shadowOf(web).getJavascriptInterface("myObj"), 501, 1.0);
        Intent pay = shadowOf(page).getNextStartedActivity();
        // The join id reaches the pay intent as the int extra "joinId".
        assertEquals(501, pay.getIntExtra("joinId", 0));

        // A link to another site opens in the browser, not beside the page's bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.other.example/win");
        // The off-site URL becomes the data of the started intent instead of loading in the
        // WebView.
        assertEquals("http://ads.other.example/win", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /**
     * The bridge method is called by reflection with the primitive types int and double, so the
     * lookup matches goToPay(int, double). Boxed types would not match that signature.
     */
    private static void goToPay(Object bridge, int joinId, double price) {
        ReflectionHelpers.callInstanceMethod(bridge, "goToPay",
                ClassParameter.from(int.class, joinId), ClassParameter.from(double.class, price));
    }
}
