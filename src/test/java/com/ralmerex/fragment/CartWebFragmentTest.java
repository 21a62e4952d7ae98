/*
 * Checks how CartWebFragment's WebViewClient routes links. A product URL on the H5 mall host is
 * passed to an in-app screen as the urlStr extra. A URL on another host starts an intent whose
 * data string is that URL. The fragment is hosted after the member logs in.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.example.online.ApiStandIn;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** The invited member's cart tab: an H5 page whose links open in WebGoodsActivity. */
@RunWith(RobolectricTestRunner.class)
public class CartWebFragmentTest {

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
    public void cartLinksOpenInTheAppAndOtherSitesInTheBrowser() throws Exception {
        FragmentActivity activity = ApiStandIn.host(new CartWebFragment());
        WebView web = activity.findViewById(R.id.webView);
        // shouldOverrideUrlLoading is called directly on the shadowed client, so no page loads.
        // Each call's effect is read as the next started intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.mall.example/Product/Detail?id=101");
        assertEquals("https://h5.mall.example/Product/Detail?id=101",
                shadowOf(activity).getNextStartedActivity().getStringExtra("urlStr"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.other.example/win");
        assertEquals("http://ads.other.example/win", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
