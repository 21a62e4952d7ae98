/*
 * Tests the category screen: a list of parent categories, a grid of the picked parent's children,
 * and a header naming the picked parent's channel. Picking a parent updates the header and the
 * grid. Picking a child starts GoodsActivity with the parent id, the child id and that parent's
 * children. Before any pick the header opens the first category's goods, and an empty categories
 * table leaves the parent list hidden.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryacActivityTest {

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
    public void cultureCategoriesOpenAChildsGoods() throws Exception {
        CategoryacActivity activity = Robolectric.buildActivity(CategoryacActivity.class).setup().get();
        ApiStandIn.settle();
        ListView parents = activity.findViewById(R.id.lvParent);
        GridView children = activity.findViewById(R.id.gvChildren);
        TextView header = activity.findViewById(R.id.llAcCate).findViewById(R.id.tvCate);
        // The server has two parent categories here, and the header starts on the first.
        assertEquals(2, parents.getCount());
        assertEquals("进入家居频道  >", header.getText().toString());

        // Position 1 is the second parent; picking it changes the header text and refills the
        // grid.
        parents.performItemClick(parents.getAdapter().getView(1, null, parents), 1, 1);
        assertEquals("进入食品频道  >", header.getText().toString());
        // That parent has a single child.
        assertEquals(1, children.getCount());
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        // pCateId is the picked parent's id and cate_id the child's: 3 and 31.
        assertEquals(3, goods.getIntExtra("pCateId", 0));
        assertEquals(31, goods.getIntExtra("cate_id", 0));
        List<Category> passed = goods.getParcelableArrayListExtra("children");
        // The parent's children are passed along, so the goods screen can show them.
        assertEquals("粮油", passed.get(0).getCategoryName());
    }

    @Test
    public void theHeaderOpensTheFirstCategorysGoodsBeforeAnyPick() throws Exception {
        CategoryacActivity activity = Robolectric.buildActivity(CategoryacActivity.class).setup().get();
        ApiStandIn.settle();
        activity.findViewById(R.id.llAcCate).findViewById(R.id.tvCate).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        // Without any pick, the header uses cate_id 2, taken from the first category.
        assertEquals(2, goods.getIntExtra("cate_id", 0));
    }

    @Test
    public void noCultureCategoryShowsNothingToPick() throws Exception {
        // The categories table is replaced before the activity is built, so its first load gets an
        // empty list.
        server.data.add("categories", new JsonArray());
        CategoryacActivity activity = Robolectric.buildActivity(CategoryacActivity.class).setup().get();
        ApiStandIn.settle();
        assertFalse(activity.findViewById(R.id.lvParent).isShown());
    }
}
