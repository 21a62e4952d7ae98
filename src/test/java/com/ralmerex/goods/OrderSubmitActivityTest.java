/*
 * Walks the order confirmation screen from a skuList through the voucher, coupon and address
 * pickers to submission, and checks the totals shown and the orders written on the server. The
 * screen starts each picker for a result. open builds the requested activity from the recorded
 * intent, and answer hands that activity's result back. Each pick is therefore a click, an open, a
 * click inside the picker, then an answer. Totals and the address must be read only after answer,
 * and the order count is taken just before the submit click so the new rows can be found by index.
 */
package com.ralmerex.goods;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.Sku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderSubmitActivityTest {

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
    public void confirmAnOrderWithAddressCouponAndRemark() throws Exception {
        ApiStandIn.logIn("13800000001");
        // skus(1, 10103, 1, 10301, 2) gives mode 1 with SKU 10103 ×1 and SKU 10301 ×2; they belong
        // to two shops, as the two orders written on submit show.
        OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class,
                new Intent().putExtras(skus(1, 10103, 1, 10301, 2))).setup().get();
        ApiStandIn.settle();
        // ￥160 is the total before any discount; the coupon below takes 10 off, and the two orders
        // saved later, 69 and 81, add up to the 150 left.
        assertEquals("￥160", text(submit, R.id.tvTotalPrice));
        assertEquals("张三", text(submit, R.id.tvRealName));

        // Shop 12 has no shopping voucher, then one coupon its amount reaches and its dates allow.
        RecyclerView shops = submit.findViewById(R.id.recyclerview);
        // Row 1 of the shop list is the second shop, the one the coupon applies to.
        row(shops, 1).findViewById(R.id.rlShoppingTicket).performClick();
        Activity vouchers = open(submit);
        // The empty view being visible is how the picker shows that no voucher applies.
        assertEquals(View.VISIBLE, vouchers.findViewById(R.id.tvEmpty).getVisibility());
        row(shops, 1).findViewById(R.id.rlCoupon).performClick();
        Activity coupons = open(submit);
        RecyclerView couponList = coupons.findViewById(R.id.recyclerview);
        // Its expired 新春券 is not offered.
        assertEquals(1, couponList.getAdapter().getItemCount());
        // Using the only coupon closes the picker with a result, which answer then passes to the
        // submit screen.
        row(couponList, 0).findViewById(R.id.tvImmediateUse).performClick();
        answer(submit, coupons);
        // 160 − 10 = 150, so the coupon's amount is taken off the whole total at once.
        assertEquals("￥150", text(submit, R.id.tvTotalPrice));

        submit.findViewById(R.id.rlAddress).performClick();
        Activity addresses = open(submit);
        // Row 1 is the second saved address; its id, 2, is the shipaddressId checked on the second
        // order.
        row((RecyclerView) addresses.findViewById(R.id.recyclerview), 1).performClick();
        answer(submit, addresses);
        assertEquals("上海市上海市黄浦区南京东路100号", text(submit, R.id.tvAddress));

        ((EditText) row(shops, 0).findViewById(R.id.etOrderRemark)).setText("周末送货");
        // A remark typed and then deleted is not sent.
        EditText deleted = row(shops, 1).findViewById(R.id.etOrderRemark);
        // Text that is typed and then cleared must count as no remark; the check on the second
        // order expects an empty string.
        deleted.setText("下午送");
        deleted.setText("");
        JsonArray orders = server.data.getAsJsonArray("orders");
        // The count is taken before submitting so the new orders can be found at before and before
        // + 1.
        int before = orders.size();
        submit.findViewById(R.id.btnSubOrder).performClick();
        ApiStandIn.settle();
        // Submitting writes one order per shop, in the same order as the shop rows.
        assertEquals(before + 2, orders.size());
        JsonObject first = orders.get(before).getAsJsonObject();
        JsonObject second = orders.get(before + 1).getAsJsonObject();
        assertEquals("周末送货", first.get("orderRemark").getAsString());
        // 69 belongs to the first shop; the second shop's 81 already has the 10 coupon taken off,
        // and together they give the ￥150 shown.
        assertEquals(69.0, first.get("totalAmount").getAsDouble(), 0);
        assertEquals(81.0, second.get("totalAmount").getAsDouble(), 0);
        // The cleared remark is sent as an empty string, not as the text typed before it.
        assertEquals("", second.get("orderRemark").getAsString());
        assertEquals(2, second.get("shipaddressId").getAsInt());
        // The chosen coupon, the second memberCoupons entry, is marked used once the orders exist.
        assertEquals(1, server.data.getAsJsonArray("memberCoupons").get(1).getAsJsonObject().get("used").getAsInt());
        // Every cart row is removed after the order is placed.
        assertEquals(0, server.data.getAsJsonArray("carts").size());
        // After submitting, the screen opens WebGoodsActivity.
        assertEquals(WebGoodsActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
    }

    /** The extras the carts and the product detail pass: mode and skuList (skuId, num pairs). */
    private static Bundle skus(int mode, int... pairs) {
        ArrayList<Sku> skuList = new ArrayList<>();
        // Values are read two at a time, so an odd count would read pairs[i + 1] past the end and
        // throw.
        for (int i = 0; i < pairs.length; i += 2) {
            Sku sku = new Sku();
            sku.setSkuId(pairs[i]);
            sku.setNum(pairs[i + 1]);
            skuList.add(sku);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putParcelableArrayList("skuList", skuList);
        return bundle;
    }

    /** Starts the screen the activity asked for, as the system would, and waits for its data. */
    private static Activity open(Activity from) throws Exception {
        // Each call takes the next recorded request, so open must come right after the click that
        // started the picker.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // The class is loaded by the name in the request's component, and asSubclass fails at once
        // if that class is not an Activity.
        Activity opened = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class), next.intent).setup().get();
        ApiStandIn.settle();
        return opened;
    }

    /** Hands a closed picker's result back to the screen that opened it. */
    private static void answer(Activity to, Activity picker) {
        // receiveResult finds the request by its intent, so the picker's own starting intent is
        // passed; open built the picker from that recorded intent.
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
