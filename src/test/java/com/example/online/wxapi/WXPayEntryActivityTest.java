/*
 * Drives WXPayEntryActivity through the same channel the WeChat SDK uses to return a payment
 * result. A PayResp is written into a Bundle and sent with MMessageActV2 to this app's entry
 * activity. The intent that send starts is then replayed into a Robolectric-built activity. The
 * one test runs two outcomes in order. A cancel code of -2 shows a failure toast and finishes
 * without opening anything. A success code of 0 uses the order id saved in PrefsStore to open the
 * order's pay-ok H5 page in WebGoodsActivity.
 */
package com.example.online.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.PrefsStore;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** Delivers a pay response to the app's entry the way WeChat's SDK channel does, and opens it. */
    private WXPayEntryActivity deliver(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records the activity that send starts through the application context
        // instead of launching it, so the intent is taken from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatPayResult() {
        // Cancelled in WeChat.
        WXPayEntryActivity cancelled = deliver(-2);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        // The cancel path only toasts and finishes; a null here shows that no follow-up screen was
        // opened.
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // Paid: an order's payment ends on its pay-ok page.
        PrefsStore.saveInt("orderId", 5103);
        WXPayEntryActivity paid = deliver(0);
        assertEquals("订单付款成功", ShadowToast.getTextOfLatestToast());
        Intent ok = shadowOf(paid).getNextStartedActivity();
        assertEquals(WebGoodsActivity.class.getName(), ok.getComponent().getClassName());
        assertTrue(ok.getStringExtra("urlStr").startsWith("https://h5.shop.example/Order/OrderPayOk?"));
        assertTrue(ok.getStringExtra("urlStr").contains("orderId=5103"));
    }
}
