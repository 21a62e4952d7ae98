/*
 * Walks the product page for product 101 while logged in. It checks the loaded name, review count
 * and first review, and the picture in the pager. It then chooses a SKU and checks its price and
 * stock, adds to the cart, favourites and buys, and follows the review and feedback links. Server
 * effects are checked in the carts and favorites arrays, and started activities through their
 * intents.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.model.Sku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest {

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
    public void productDetailChooseSkuAddToCartFavouriteBuyAndOpenReviews() throws Exception {
        ApiStandIn.logIn("13800000001");
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        ApiStandIn.settle();
        assertEquals("纯棉短袖T恤", text(activity.findViewById(R.id.tvProductName)));
        assertEquals("商品评价(2)", text(activity.findViewById(R.id.tvCommentNum)));
        assertEquals("面料舒服，尺码标准", text(activity.findViewById(R.id.tvReviewContent)));
        // The product's picture comes from the stand-in.
        ImageView picture = ((ViewPager) activity.findViewById(R.id.vpImages)).getChildAt(0).findViewById(R.id.ivPic);
        // The picture arrives asynchronously, so the test waits until the first pager page's
        // ImageView has a drawable.
        ApiStandIn.await(() -> picture.getDrawable() != null);

        activity.findViewById(R.id.tvAddCart).performClick();
        // Adding to the cart before a colour and size are chosen is refused.
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

        // Choosing 黑色 and then L selects one SKU, and its price of 69.00 and stock of 10 replace
        // the shown values.
        find(activity.getWindow().getDecorView(), "黑色").performClick();
        find(activity.getWindow().getDecorView(), "L").performClick();
        assertEquals("￥69.00", text(activity.findViewById(R.id.tvPrice)));
        assertEquals("库存：10", text(activity.findViewById(R.id.tvStock)));

        activity.findViewById(R.id.tvAddCart).performClick();
        ApiStandIn.settle();
        // The server's carts array already holds two lines, so the new one is at index 2.
        JsonObject line = server.data.getAsJsonArray("carts").get(2).getAsJsonObject();
        // 10104 is the SKU chosen above, added with quantity 1.
        assertEquals(10104, line.get("skuId").getAsInt());
        assertEquals(1, line.get("nums").getAsInt());

        activity.findViewById(R.id.tvFavorite).performClick();
        ApiStandIn.settle();
        assertEquals("已收藏", text(activity.findViewById(R.id.tvFavorite)));
        assertEquals(101, server.data.getAsJsonArray("favorites").get(0).getAsJsonObject().get("productId").getAsInt());

        activity.findViewById(R.id.tvBuy).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderSubmitActivity.class.getName(), buy.getComponent().getClassName());
        // The buy intent carries the chosen SKU in the Parcelable list skuList.
        ArrayList<Sku> skus = buy.getExtras().getParcelableArrayList("skuList");
        assertEquals(10104, skus.get(0).getSkuId());

        activity.findViewById(R.id.llComment).performClick();
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductCommentActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(101, reviews.getIntExtra("productId", 0));
        activity.findViewById(R.id.tvFeedback).performClick();
        // The feedback page is opened with the complaint type list as an extra.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("complainttypeList"));
    }

    /**
     * Reads a view's text, failing with ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
