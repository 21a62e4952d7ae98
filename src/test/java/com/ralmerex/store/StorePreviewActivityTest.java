/*
 * Checks that StorePreviewActivity loads the page named by its "urlStr" extra into its WebView,
 * puts the page title in its bar, and falls back to the shop's home address when the extra is
 * missing. No server is needed, because both checks read Robolectric's WebView shadow.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.online.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePreviewActivityTest {

    @Test
    public void previewsTheGivenPageOrTheShopsHome() {
        // As the second home page opens a web banner.
        StorePreviewActivity activity = Robolectric.buildActivity(StorePreviewActivity.class,
                new Intent().putExtra("urlStr", "https://h5.mall.example/activity/Spring")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://h5.mall.example/activity/Spring", shadowOf(web).getLastLoadedUrl());
        // The shadow WebView loads no real page and so receives no title; the title callback is
        // called on the chrome client directly.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "春季特卖");
        assertEquals("春季特卖", ((TextView) activity.findViewById(R.id.tvBarTitle)).getText().toString());

        // An Intent without "urlStr" takes the home address.
        StorePreviewActivity home = Robolectric.buildActivity(StorePreviewActivity.class, new Intent()).setup().get();
        assertEquals("http://www.shop.example/", shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
