/*
 * Follows a coupon purchase from the main screen. After the coupon list is read, a buy while
 * logged out ends on LoginActivity. After logging in, the same page, rebuilt from the saved
 * intent, creates an order on the server and opens the pay screen. The size of the server's orders
 * array is taken before the second buy, so the new order can be found at that index.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.goods.OrderPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BuyCouponActivityTest {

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
    public void buyASeckillCouponThenPayForIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        main.findViewById(R.id.rlCoupon).performClick();
        // The intent is kept so the coupon page can be rebuilt after logging in.
        Intent open = shadowOf(main).getNextStartedActivity();
        BuyCouponActivity coupons = Robolectric.buildActivity(BuyCouponActivity.class, open).setup().get();
        ApiStandIn.settle();
        RecyclerView list = coupons.findViewById(R.id.recyclerview);
        assertEquals("张三的小店", text(row(coupons, list, 0), R.id.tvShopName));
        assertEquals("9.9", text(row(coupons, list, 0), R.id.tvNeedMoney));
        assertEquals("李四百货", text(row(coupons, list, 1), R.id.tvShopName));

        // Not logged in: the purchase is refused and the refresh of the missing token sends the user to log in.
        row(coupons, list, 0).findViewById(R.id.tvBuy).performClick();
        ApiStandIn.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        JsonArray orders = server.data.getAsJsonArray("orders");
        // The size is taken after the refused buy, so the order made by the next buy sits at index
        // before.
        int before = orders.size();

        ApiStandIn.logIn("13800000001");
        coupons = Robolectric.buildActivity(BuyCouponActivity.class, open).setup().get();
        ApiStandIn.settle();
        row(coupons, coupons.findViewById(R.id.recyclerview), 0).findViewById(R.id.tvBuy).performClick();
        ApiStandIn.settle();
        JsonObject order = orders.get(before).getAsJsonObject();
        // The new order ties coupon 911 to member 1001 at the coupon's price of 9.9.
        assertEquals(911, order.get("couponId").getAsInt());
        assertEquals(1001, order.get("memberId").getAsInt());
        assertEquals(9.9, order.get("orderAmount").getAsDouble(), 0);
        assertEquals(0, order.get("orderState").getAsInt());
        Intent pay = shadowOf(coupons).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The extra named couponId carries the new order's orderId, not the coupon's 911, and the
        // amount is passed as the string 9.9.
        assertEquals(order.get("orderId").getAsInt(), pay.getIntExtra("couponId", 0));
        assertEquals("9.9", pay.getStringExtra("orderAmount"));
    }
}
