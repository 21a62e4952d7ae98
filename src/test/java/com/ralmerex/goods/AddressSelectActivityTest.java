/*
 * Checks three goods screens in turn against a fresh ShopServer. The address picker returns the
 * tapped address as its result. The coupon picker refuses a coupon above the goods amount and
 * passes the chosen coupons on. The order page opens with its title. The coupons are built in the
 * test and handed over as extras rather than fetched.
 */
package com.ralmerex.goods;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.model.Address;
import com.ralmerex.model.CouponModel;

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
public class AddressSelectActivityTest {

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
    public void olderAddressPickerCouponPickerAndOrderPage() throws Exception {
        ApiStandIn.logIn("13800000001");
        AddressSelectActivity addresses = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = addresses.findViewById(R.id.recyclerview);
        // This member has two addresses on the server.
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the second row finishes the picker and sets a result whose "address" extra is
        // that address.
        row(list, 1).performClick();
        assertTrue(addresses.isFinishing());
        Address picked = shadowOf(addresses).getResultIntent().getParcelableExtra("address");
        assertEquals("南京东路100号", picked.getAddress());

        // The coupons come in the extras; one worth more than the goods is refused.
        ArrayList<CouponModel> coupons = new ArrayList<>();
        // Two coupons, worth 30 and 10, against goods worth 20. The 30 coupon at position 0
        // exceeds 20 and is refused; the 10 coupon at position 1 is accepted.
        for (double price : new double[]{30, 10}) {
            CouponModel coupon = new CouponModel();
            coupon.setPrice(price);
            coupon.setCouponName("满减" + (int) price);
            coupons.add(coupon);
        }
        Intent extras = new Intent().putParcelableArrayListExtra("coupons", coupons).putExtra("item_amount", 20.0);
        CouponSelectActivity couponPicker = Robolectric.buildActivity(CouponSelectActivity.class, extras).setup().get();
        ListView couponList = couponPicker.findViewById(R.id.lvCoupon);
        // Clicks position 0 with no view, which is enough for the picker's item listener.
        couponList.performItemClick(null, 0, 0);
        assertEquals("优惠金额不能大于商品金额", ShadowToast.getTextOfLatestToast());
        couponList.performItemClick(null, 1, 1);
        // btnOk starts the next screen with the coupon list, where only index 1 is checked as
        // selected.
        couponPicker.findViewById(R.id.btnOk).performClick();
        ArrayList<CouponModel> chosen = shadowOf(couponPicker).getNextStartedActivity().getParcelableArrayListExtra("coupons");
        assertTrue(chosen.get(1).isSelect());

        // Built with no extras; only the title is checked.
        OrderGoodsActivity orderPage = Robolectric.buildActivity(OrderGoodsActivity.class).setup().get();
        assertEquals("提交订单", text(orderPage, R.id.tvBarTitle));
    }
}
