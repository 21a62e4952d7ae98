/*
 * Drives the category goods list against a new ShopServer for each test, opening GoodsActivity
 * with the extras it reads: position, pCateId, cate_id and, in one test, children. The first test
 * works through the category and price-sort drop-downs and the filter's max price, checking the
 * header text, the row counts, the sort order and a guest's service tap. The second makes the
 * product list route answer 500 and checks that the error page's retry asks for page_index 1
 * again. The third selects an attribute value in the filter and checks that it empties the list.
 * The pick and filterMaxPrice helpers reach the screen's private popups and price field by
 * reflection, so renaming those fields breaks them.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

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
    public void categoryGoodsWithCategorySortAndFilterMenus() throws Exception {
        // As CategoryacActivity opens it for 服装's first child, T恤.
        ArrayList<Category> children = new ArrayList<Category>();
        // A Category only needs an id and a name here, which is all the helper sets.
        children.add(category(11, "T恤"));
        children.add(category(12, "衬衫"));
        Intent intent = new Intent().putExtra("position", 0).putExtra("pCateId", 1).putExtra("cate_id", 11)
                .putParcelableArrayListExtra("children", children);
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        ApiStandIn.settle();
        ListView goods = activity.findViewById(R.id.content_view);
        assertEquals("T恤", ((TextView) activity.findViewById(R.id.tvCate)).getText().toString());
        assertEquals(1, rows(goods));
        // A row opens its product.
        goods.performItemClick(null, 0, 0);
        // Row 0 opens the product screen with the product's id under productId.
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("productId", 0));

        // Row 0 of cateSelectPopup is 全部分类, which widens the list to the parent category's two
        // goods.
        pick(activity, "cateSelectPopup", 0);
        assertEquals("全部分类", ((TextView) activity.findViewById(R.id.tvCate)).getText().toString());
        assertEquals(2, rows(goods));
        // Row 2 of priceSortPopup sorts by price from high to low, which puts the shirt first.
        pick(activity, "priceSortPopup", 2);
        assertEquals("价格从高到低", ((TextView) activity.findViewById(R.id.tvOrderby)).getText().toString());
        assertEquals("纯棉长袖衬衫", ((Product) goods.getItemAtPosition(0)).getProductName());
        // The shown row carries its product's name.
        assertEquals("纯棉长袖衬衫", ApiStandIn.text(ApiStandIn.row(goods, 0), R.id.tvName));

        // A max price of 100 leaves only 纯棉短袖T恤.
        filterMaxPrice(activity, "100");
        assertEquals(1, rows(goods));
        assertEquals("纯棉短袖T恤", ((Product) goods.getItemAtPosition(0)).getProductName());
        // The service menu asks a guest to log in first.
        activity.findViewById(R.id.ivService).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A price range with nothing in it.
        filterMaxPrice(activity, "10");
        assertEquals("暂无相关商品~", ((TextView) activity.findViewById(R.id.tvEmpty)).getText().toString());
    }

    @Test
    public void aFailedFirstLoadIsRetriedFromPageOne() throws Exception {
        List<String> pages = new ArrayList<String>();
        // Every list request is recorded and answered with status 500.
        server.on("GET", "/api/product/GetList", call -> {
            pages.add(call.param("page_index"));
            return new ShopServer.Status(500, "");
        });
        Intent intent = new Intent().putExtra("position", 0).putExtra("pCateId", 1).putExtra("cate_id", 11);
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        ApiStandIn.settle();
        // The error page is found by its load_error text, and tapping it retries the load.
        ApiStandIn.find(activity.getWindow().getDecorView(), activity.getString(R.string.load_error)).performClick();
        ApiStandIn.settle();
        // Both the failed first load and its retry ask for page 1.
        assertEquals(Arrays.asList("1", "1"), pages);
    }

    @Test
    public void filterShowsTheCategorysAttributeValuesAndFiltersByTheTappedOne() throws Exception {
        Intent intent = new Intent().putExtra("position", 0).putExtra("pCateId", 1).putExtra("cate_id", 11);
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        ApiStandIn.settle();
        activity.findViewById(R.id.llShuaixuan).performClick();
        // The filter popup is a private field of the activity, read by reflection.
        View popup = ((PopupWindow) ReflectionHelpers.getField(activity, "filterPopup")).getContentView();
        ListView attrs = popup.findViewById(R.id.listView);
        // Below the header, T恤's 材质 with its two values.
        View value = ApiStandIn.find(ApiStandIn.row(attrs, 1), "涤纶");
        assertNotNull(value);
        value.performClick();
        // The tapped value now shows as selected in attribute row 1.
        assertTrue(ApiStandIn.find(ApiStandIn.row(attrs, 1), "涤纶").isSelected());
        popup.findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
        // No T恤 is of 涤纶.
        assertEquals(0, rows((ListView) activity.findViewById(R.id.content_view)));
    }

    private static Category category(int id, String name) {
        Category category = new Category();
        category.setCategoryId(id);
        category.setCategoryName(name);
        return category;
    }

    /** Taps a row of one of the screen's drop-down menus. */
    private static void pick(GoodsActivity activity, String popup, int position) throws InterruptedException {
        // popup names the activity field that holds the PopupWindow; the menu's ListView is found
        // inside its content.
        ListView menu = ((PopupWindow) ReflectionHelpers.getField(activity, popup)).getContentView().findViewById(R.id.listView);
        // The click passes a view built for the position, with the position also used as the id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        ApiStandIn.settle();
    }

    private static void filterMaxPrice(GoodsActivity activity, String max) throws InterruptedException {
        activity.findViewById(R.id.llShuaixuan).performClick();
        ((EditText) ReflectionHelpers.getField(activity, "maxPriceInput")).setText(max);
        ((PopupWindow) ReflectionHelpers.getField(activity, "filterPopup")).getContentView().findViewById(R.id.btnOk).performClick();
        ApiStandIn.settle();
    }
}
