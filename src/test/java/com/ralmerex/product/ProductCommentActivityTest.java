/*
 * Opens the review page for product 101, which shows a reviewer's name and review text, and for
 * product 102, which shows the empty view.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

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
public class ProductCommentActivityTest {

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
    public void readProductReviews() throws Exception {
        ApiStandIn.logIn("13800000001");
        ProductCommentActivity activity = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        ApiStandIn.settle();
        View page = activity.getWindow().getDecorView();
        // find is given the decor view, so the texts are searched for anywhere on the screen
        // without relying on view ids.
        assertNotNull(find(page, "李四"));
        assertNotNull(find(page, "颜色正，洗后不缩水"));

        ProductCommentActivity none = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", 102)).setup().get();
        ApiStandIn.settle();
        // With no reviews, tvEmpty is visible.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());
    }
}
