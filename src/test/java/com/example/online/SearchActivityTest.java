/*
 * Checks both ways SearchActivity is used. When the product list asks it for a keyword, it returns
 * the keyword as a result, and the list then filters its items. Opened on its own, it starts the
 * product list with the keyword. The search helper builds the screen from an intent, types the
 * keyword and taps confirm. It returns the screen so its result or started activity can be read.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerex.product.ProductListActivity;
import com.syrerix.adapter.BaseHeaderFooterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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
     * Each call builds a new activity, so one intent can serve several searches.
     */
    private SearchActivity search(Intent intent, String keyword) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
        search.findViewById(R.id.btnSearchConfirm).performClick();
        return search;
    }

    @Test
    public void keywordSearch() throws Exception {
        // The product list asks for a keyword (flag 1) and gets it back as its result.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ApiStandIn.settle();
        list.findViewById(R.id.llSearch).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // An empty keyword is refused with a toast and leaves no result to use.
        search(asked.intent, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        SearchActivity search = search(asked.intent, "大米");
        assertEquals(1, shadowOf(search).getResultCode());
        // The result is handed to the list through receiveResult together with the original
        // request intent, so the list treats it as the reply to its own request.
        shadowOf(list).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ApiStandIn.settle();
        assertEquals("大米", ((TextView) list.findViewById(R.id.tvSearch)).getText().toString());
        // After the reply the list reloads and holds one data item for this keyword.
        assertEquals(1, ((BaseHeaderFooterAdapter<?>) ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter()).getDataCount());

        // Without the flag it opens the product list itself.
        Intent opened = shadowOf(search(new Intent(), "T恤")).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T恤", opened.getStringExtra("strSearch"));
    }
}
