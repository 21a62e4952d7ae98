/*
 * The tests run CategoryFragment inside MainActivity. The ervLevel1 list shows the top categories.
 * The ervLevel2 list flattens each top category's section into one list: its title, its banner
 * where there is one, and its children. The first test replays the started intent to follow a
 * category into GoodsList2Activity, then follows a product to its H5 detail page. The second test
 * removes the second top category's children and checks that the other sections still show.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.goods.GoodsList2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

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
    public void browseCategoriesThenACategorysProducts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        main.findViewById(R.id.rbCategory).performClick();
        ApiStandIn.settle();
        RecyclerView level1 = main.findViewById(R.id.ervLevel1);
        RecyclerView level2 = main.findViewById(R.id.ervLevel2);
        // Three top categories are seeded.
        assertEquals(3, level1.getAdapter().getItemCount());
        assertEquals("家居", text(row(main, level1, 1), R.id.tvName));
        // 服装: its title, its banner, T恤 and 衬衫; then 家居 and 杯具, 食品 and 粮油.
        assertEquals(8, level2.getAdapter().getItemCount());
        assertEquals("衬衫", text(row(main, level2, 3), R.id.tvName));

        // Row 0 of level2 is the 服装 title row. Tapping it starts the goods list with categoryId 1.
        row(main, level2, 0).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(1, category.getIntExtra("categoryId", 0));
        // The recorded intent is replayed to build the list screen; settle waits for that
        // category's products.
        GoodsList2Activity goods = Robolectric.buildActivity(GoodsList2Activity.class, category).setup().get();
        ApiStandIn.settle();
        RecyclerView products = goods.findViewById(R.id.recyclerview);
        assertEquals("纯棉短袖T恤", text(row(goods, products, 0), R.id.tvGoodsName));
        assertEquals("纯棉长袖衬衫", text(row(goods, products, 1), R.id.tvGoodsName));

        row(goods, products, 1).performClick();
        String page = shadowOf(goods).getNextStartedActivity().getStringExtra("urlStr");
        // The URL is the assertion message, so a failure shows what was opened.
        assertTrue(page, page.startsWith("https://h5.mall.example/Product/Detail") && page.contains("id=104"));
    }

    @Test
    public void aCategoryWithoutSubcategoriesKeepsTheOthersInTheGrid() throws Exception {
        // categories[1] is 家居. Without children it shows as a lone item and 杯具 drops out, so the
        // count goes from 8 to 7.
        server.data.getAsJsonArray("categories").get(1).getAsJsonObject().remove("children");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        main.findViewById(R.id.rbCategory).performClick();
        ApiStandIn.settle();
        RecyclerView level2 = main.findViewById(R.id.ervLevel2);
        // 服装 with its banner and two children, 家居 alone, then 食品 and 粮油.
        assertEquals(7, level2.getAdapter().getItemCount());
        // Index 6 is the last of the 7 items.
        assertEquals("粮油", text(row(main, level2, 6), R.id.tvName));
    }
}
