/*
 * Follows a guest from the home page's grid into the coupon centre and claims a coupon before and
 * after logging in, against a new ShopServer for each test. Saving isNew before MainActivity is
 * built makes it show the page whose grid cell 4 starts the coupon centre. The intent that cell
 * starts is replayed into a built CouponCenterActivity. The test checks the pager's two pages, the
 * first page's two coupon rows and a price, a guest claim that opens LoginActivity, and a
 * logged-in claim whose new memberCoupons entry holds the member and coupon ids.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest {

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
    public void couponCentreByCategoryAndClaimOne() throws Exception {
        // The invited member's home page (HomeFragment2) has the "我要领券" entry.
        PrefsStore.saveInt("isNew", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        ((AdapterView<?>) main.findViewById(R.id.gridView)).performItemClick(null, 4, 4);
        ApiStandIn.settle();
        CouponCenterActivity centre = Robolectric.buildActivity(CouponCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        assertEquals(2, ((ViewPager) centre.findViewById(R.id.pager)).getAdapter().getCount());
        ListView coupons = centre.findViewById(R.id.content_view);
        // The ListView's count includes its footer, so the footer count is subtracted to get
        // coupon rows.
        assertEquals(2, coupons.getCount() - coupons.getFooterViewsCount());
        // getView builds a new row for position 0, so its text can be read without laying the list
        // out.
        assertEquals("￥20.00", ((TextView) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.tvPrice)).getText().toString());

        // Claiming without logging in leads to the login.
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.btnGet).performClick();
        ApiStandIn.settle();
        // The guest's claim never reaches memberCoupons; the screen starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // The member logs in while the list is already shown, and the same row 1 is then claimed
        // again.
        ApiStandIn.logIn("13800000022");
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.btnGet).performClick();
        ApiStandIn.settle();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        JsonArray held = server.data.getAsJsonArray("memberCoupons");
        // The claim is appended, so the newest entry is the last one in memberCoupons.
        JsonObject claimed = held.get(held.size() - 1).getAsJsonObject();
        assertEquals(1022, claimed.get("memberId").getAsInt());
        assertEquals(906, claimed.get("couponId").getAsInt());
    }
}
