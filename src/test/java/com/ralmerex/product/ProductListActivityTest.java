/*
 * Drives ProductListActivity under Robolectric against a ShopServer that is started before each
 * test and stopped after it. The first test opens the list with a search keyword and checks three
 * things: the row order, the productId handed to the next screen, and the reordered rows after an
 * option is picked from the sort popup. It then searches again through the result of the search
 * screen. The second test opens the list with a categoryId and counts the children shown in the
 * category popup. Each action that reaches the server is followed by ApiStandIn.settle before any
 * view is read.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, and tearDown stops it, so no server outlives its test.
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchResultsSortedAndSearchedAgain() throws Exception {
        // As SearchActivity opens it for a keyword.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("strSearch", "纯棉")).setup().get();
        // The search request starts while the activity is set up, so the rows can only be read
        // after settling.
        ApiStandIn.settle();
        RecyclerView products = list.findViewById(R.id.recyclerview);
        assertEquals("纯棉短袖T恤", name(list, products, 0));
        assertEquals("纯棉长袖衬衫", name(list, products, 1));
        // Clicking the product area of the second row starts the next activity, and its intent
        // carries that row's productId.
        row(list, products, 1).findViewById(R.id.llProduct).performClick();
        assertEquals(104, shadowOf(list).getNextStartedActivity().getIntExtra("productId", 0));

        list.findViewById(R.id.llOrderby).performClick();
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Position 3 of the sort list is the option whose label is then asserted on tvOrderby, and
        // it swaps the two rows.
        sorts.performItemClick(null, 3, 3);
        ApiStandIn.settle();
        assertEquals("价格降序", ((TextView) list.findViewById(R.id.tvOrderby)).getText().toString());
        assertEquals("纯棉长袖衬衫", name(list, products, 0));
        assertEquals("纯棉短袖T恤", name(list, products, 1));

        // Searched again from the list for a word no product has.
        list.findViewById(R.id.llSearch).performClick();
        // The search button starts an activity for a result, and the intent it started is what
        // receiveResult answers.
        Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
        // The new keyword comes back under the same strSearch extra that the opening intent used.
        shadowOf(list).receiveResult(search, 1, new Intent().putExtra("strSearch", "羊毛"));
        ApiStandIn.settle();
        assertEquals("羊毛", ((TextView) list.findViewById(R.id.tvSearch)).getText().toString());
        // A keyword with no matching products is reported by a toast.
        assertEquals("没有相关商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryPopupListsTheOpenedCategorysChildren() throws Exception {
        // As a home page category tile opens it, for 食品.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("categoryId", 3)).setup().get();
        ApiStandIn.settle();
        list.findViewById(R.id.llCate).performClick();
        ApiStandIn.settle();
        // Advances the main looper by 100 ms so that work posted while the popup opens has run
        // before its content view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cateLevel2);
        // Category 3 has one child in the server data.
        assertEquals(1, children.getAdapter().getItemCount());
    }

    /**
     * Returns the goods-name text of the row at position, as laid out by ApiStandIn.row.
     */
    private static String name(ProductListActivity activity, RecyclerView list, int position) {
        return text(row(activity, list, position), R.id.tvGoodsName);
    }
}
