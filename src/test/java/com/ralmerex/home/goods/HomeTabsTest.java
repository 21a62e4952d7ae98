/*
 * Robolectric tests of the home tab's pages, each run on a fresh shop server with MainActivity
 * built once in setUp. The helpers swipe the home ViewPager to a page, lay it out and return the
 * fragment's view, so each test checks the sections and product rows built from the server's
 * seeded data. Filters are driven through the popups the pages open, then the lists are re-read
 * after the requests settle. Product taps are checked by the productId on the started intent.
 */
package com.ralmerex.home.goods;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.tabMargin;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.ralmerex.util.ScreenMetrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** The home tab's pages: 推荐, 自营严选, 联营 and one page per category. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private ShopServer server;
    /**
     * Built in setUp after the server starts, so its first requests reach it.
     */
    private MainActivity main;
    private ViewPager tabs;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        // The ViewPager holding the home pages; the helpers below go through its adapter.
        tabs = main.findViewById(R.id.vpPurchar);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recommendPageShowsEverySection() throws Exception {
        View page = page(0);
        // Each count is the number of items the seeded data gives that section.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.ad)).getAdapter().getCount());
        assertEquals(2, count(page, R.id.rlFlashSale));
        assertEquals(2, count(page, R.id.processRecyclerView));
        assertEquals(2, count(page, R.id.rlSuperBuy));
        assertEquals(1, count(page, R.id.jtcRecyclerview));
        assertEquals(2, count(page, R.id.couponRecyclerview));
        assertEquals(3, count(page, R.id.groupRecyclerview));
        assertEquals(2, count(page, R.id.shopRecyclerview));
        assertEquals(2, count(page, R.id.clearanceRecyclerview));
        RecyclerView recommended = page.findViewById(R.id.recommendRecyclerview);
        assertEquals("纯棉短袖T恤", text(row(main, recommended, 0), R.id.tvProductName));
        assertEquals("有机大米 5kg", text(row(main, recommended, 2), R.id.tvProductName));

        row(main, recommended, 0).performClick();
        // The first recommended product's id travels as the productId extra.
        assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("productId", 0));

        // Nothing recommended any more: a pull to refresh hides the section.
        for (JsonElement product : server.data.getAsJsonArray("products")) {
            // Clears the flag in the server's store, so the next request returns no recommended
            // products.
            product.getAsJsonObject().addProperty("isRecommend", 0);
        }
        ((RecommendFragment) pages().getItem(0)).onRefresh();
        ApiStandIn.settle();
        assertEquals(View.GONE, page.findViewById(R.id.llRecommend).getVisibility());
    }

    @Test
    public void categoryTabFiltersByPrice() throws Exception {
        // Three fixed pages plus one per category make six, the first category at position 3.
        assertEquals(6, pages().getCount());
        assertEquals("服装", pages().getPageTitle(3));
        // Each tab is as wide as its title, 10dp from its neighbours.
        assertEquals(ScreenMetrics.dpToPx(main, 10f), tabMargin(main.findViewById(R.id.tl), 3));
        View page = page(3);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals("纯棉短袖T恤", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals("纯棉长袖衬衫", text(row(main, list, 1), R.id.tvGoodsName));
        // The click target is the row's llProduct, not the row itself.
        row(main, list, 1).findViewById(R.id.llProduct).performClick();
        assertEquals(104, shadowOf(main).getNextStartedActivity().getIntExtra("productId", 0));

        page.findViewById(R.id.llShuaixuan).performClick();
        ApiStandIn.settle();
        View filter = popup();
        ((EditText) filter.findViewById(R.id.etMinPrice)).setText("100");
        // With a lowest price of 100, only two products are left, led by 纯棉长袖衬衫.
        filter.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        assertEquals("纯棉长袖衬衫", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals(2, list.getAdapter().getItemCount());

        // A lowest price above every product's: nothing to show.
        ((EditText) filter.findViewById(R.id.etMinPrice)).setText("500");
        filter.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        // With nothing matching, the list's first row is a placeholder whose first child shows
        // "暂无商品".
        assertEquals("暂无商品", ((TextView) ((ViewGroup) row(main, list, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void bestTabFiltersByShop() throws Exception {
        View page = page(1);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals("纯棉短袖T恤", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals("有机大米 5kg", text(row(main, list, 1), R.id.tvGoodsName));

        page.findViewById(R.id.llShop).performClick();
        ApiStandIn.settle();
        ListView shops = popup().findViewById(R.id.listView);
        assertEquals(3, shops.getCount());
        // Position 2 is 李四百货, whose two products then fill the list.
        shops.performItemClick(null, 2, 2);
        ApiStandIn.settle();
        assertEquals("李四百货", ((TextView) page.findViewById(R.id.tvShop)).getText().toString());
        assertEquals("有机大米 5kg", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void unionTabFiltersGoldSuppliers() throws Exception {
        View page = page(2);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals("不锈钢保温杯 500ml", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals("纯棉长袖衬衫", text(row(main, list, 1), R.id.tvGoodsName));

        page.findViewById(R.id.llShuaixuan).performClick();
        // tvGold limits the list to gold suppliers, leaving two products.
        popup().findViewById(R.id.tvGold).performClick();
        ApiStandIn.settle();
        assertEquals("不锈钢保温杯 500ml", text(row(main, list, 0), R.id.tvGoodsName));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private FragmentPagerAdapter pages() {
        // A FragmentPagerAdapter, so getItem returns the page's fragment.
        return (FragmentPagerAdapter) tabs.getAdapter();
    }

    /** Swipes to a home page and lays it out. */
    private View page(int position) throws InterruptedException {
        // The settle after switching lets the page's fragment create its view and finish its
        // requests before the view is returned.
        tabs.setCurrentItem(position);
        ApiStandIn.settle();
        return pages().getItem(position).getView();
    }

    private static View popup() {
        // The latest popup shown anywhere in the app, which is the one the last click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int count(View page, int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter().getItemCount();
    }
}
