/*
 * Tests the screen where a member picks, as agent, which of a shop's categories to subscribe to,
 * shown as an expandable list and saved to the server's categoryAgents array. open builds the
 * screen for a shop id and waits for it to load, and agented counts the saved rows for one
 * category. The test selects all and saves, then unticks one child and saves again, checking the
 * stored rows after each save.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribesActivityTest {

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

    private static SubscribesActivity open(int shopId) throws Exception {
        SubscribesActivity agent = Robolectric.buildActivity(SubscribesActivity.class,
                new Intent().putExtra("shopId", shopId).putExtra("shopName", "张三的小店")).setup().get();
        ApiStandIn.settle();
        return agent;
    }

    /**
     * Scans the whole categoryAgents array and counts the rows with this categoryId; 0 means the
     * category is not subscribed.
     */
    private int agented(int categoryId) {
        int count = 0;
        for (JsonElement agent : server.data.getAsJsonArray("categoryAgents")) {
            count += agent.getAsJsonObject().get("categoryId").getAsInt() == categoryId ? 1 : 0;
        }
        return count;
    }

    @Test
    public void subscribeCategoriesAsAgent() throws Exception {
        // Another shop's categories are not the member's to set.
        assertEquals(0, ((ExpandableListView) open(12).findViewById(R.id.expanListview)).getExpandableListAdapter().getGroupCount());

        SubscribesActivity agent = open(11);
        ExpandableListView list = agent.findViewById(R.id.expanListview);
        // Shop 11 belongs to the member and lists three category groups.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        agent.findViewById(R.id.llAllCheck).performClick();
        agent.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        assertEquals(4, server.data.getAsJsonArray("categoryAgents").size());
        // Confirming the dialog shown after saving opens a web page whose urlStr is the shop's
        // product price list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        assertTrue(shadowOf(agent).getNextStartedActivity().getStringExtra("urlStr")
                .startsWith("https://h5.shopagent.example/VShop/VproductpriceList?"));

        // Untick 杯具, the one child of 家居, and save again.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The child view of group 1 holds a RecyclerView; it is measured at 1080 wide and up to
        // 800 high and laid out by hand, because it has no child to click until it is laid out.
        RecyclerView cups = adapter.getChildView(1, 0, true, null, list).findViewById(R.id.mRecyclerview);
        cups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        cups.layout(0, 0, 1080, cups.getMeasuredHeight());
        cups.getChildAt(0).performClick();
        agent.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // One row fewer than after select-all: category 21 is gone and category 11 is still
        // subscribed.
        assertEquals(3, server.data.getAsJsonArray("categoryAgents").size());
        assertEquals(0, agented(21));
        assertEquals(1, agented(11));
    }
}
