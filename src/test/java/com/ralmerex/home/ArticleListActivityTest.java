/*
 * Checks the mall notice list and a single notice's page against the server's seeded notices. The
 * list shows three notices; tapping the first starts the info screen, which shows the title, the
 * time and the HTML body. The second test opens the info screen with an id the server does not
 * have and checks that the title stays hidden.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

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
    public void mallNoticesAndOneNotice() throws Exception {
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        ApiStandIn.settle();
        ListView rows = list.findViewById(R.id.content_view);
        // getCount includes footer views, so they are taken off to count only the notices.
        assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("端午节放假通知", ((TextView) newest.findViewById(R.id.tvTitle)).getText().toString());

        // The tap starts the info screen, and its intent is used as it was started.
        rows.performItemClick(newest, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        ArticleInfoActivity info = Robolectric.buildActivity(ArticleInfoActivity.class, open).setup().get();
        ApiStandIn.settle();
        assertEquals("端午节放假通知", ((TextView) info.findViewById(R.id.tvCTitle)).getText().toString());
        assertEquals("2024-06-05 15:30:00", ((TextView) info.findViewById(R.id.tvTime)).getText().toString());
        // The body is shown with loadDataWithBaseURL, and the HTML is compared as sent.
        assertEquals("<p>端午节放假三天。</p>", shadowOf((WebView) info.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anUnknownNoticeLeavesThePageToReload() throws Exception {
        ArticleInfoActivity info = Robolectric.buildActivity(ArticleInfoActivity.class,
                new Intent().putExtra("article_id", 99)).setup().get();
        ApiStandIn.settle();
        // With no notice found, the title view is not shown.
        assertFalse(info.findViewById(R.id.tvCTitle).isShown());
    }
}
