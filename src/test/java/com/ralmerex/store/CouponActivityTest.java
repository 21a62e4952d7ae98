/*
 * Tests the coupon screen's three tab pages (available, used, expired) and the paging of the used
 * page. The first test selects each tab, checks its first coupon, and checks that a member with no
 * coupons gets the empty view. The second test seeds 30 more used coupons and scrolls to load
 * them. It then makes one refresh fail through a replaced route handler and checks that the next
 * scroll still loads a new page. adapter finds a tab's fragment and returns its list adapter.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.CouponModel;
import com.ralmerex.store.fragment.AvailableCouponFragment;
import com.ralmerex.store.fragment.ExpiredCouponFragment;
import com.ralmerex.store.fragment.UsedCouponFragment;
import com.syrerix.adapter.ItemClickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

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
    public void couponsUnusedUsedAndExpired() throws Exception {
        ApiStandIn.logIn("13800000001");
        // Nothing in the app opens it: started from its manifest entry.
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ApiStandIn.settle();
        ItemClickAdapter<CouponModel> unused = adapter(activity, AvailableCouponFragment.class);
        assertEquals(2, unused.getDataCount());
        assertEquals("李四百货满50减10", unused.getItem(0).getCouponName());

        TabLayout tabs = activity.findViewById(R.id.tl);
        tabs.getTabAt(1).select();
        ApiStandIn.settle();
        assertEquals("张三的小店满100减15", adapter(activity, UsedCouponFragment.class).getItem(0).getCouponName());
        tabs.getTabAt(2).select();
        ApiStandIn.settle();
        CouponModel expired = adapter(activity, ExpiredCouponFragment.class).getItem(0);
        assertEquals("李四百货新春券", expired.getCouponName());
        assertEquals("2024-02-29", expired.getEndDate());

        // A member without coupons sees the empty page.
        ApiStandIn.logIn("13800000004");
        activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ApiStandIn.settle();
        assertTrue(activity.findViewById(R.id.tvEmpty).isShown());
    }

    @Test
    public void aRefusedRefreshKeepsThePageReachedSoTheNextPageIsNew() throws Exception {
        ApiStandIn.logIn("13800000001");
        JsonArray coupons = server.data.getAsJsonArray("memberCoupons");
        // Ids 100 to 129 give 30 copies of record 11; with these, the member has 31 used coupons,
        // enough for three pages.
        for (int id = 100; id < 130; id++) {
            JsonObject copy = ApiStandIn.record(server, "memberCoupons", "recordId", 11).deepCopy();
            copy.addProperty("recordId", id);
            coupons.add(copy);
        }
        UsedCouponFragment used = new UsedCouponFragment();
        // The used page is hosted alone, without the tabbed activity around it.
        FragmentActivity activity = ApiStandIn.host(used);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ApiStandIn.flingToEnd(activity, list);
        // Two pages are shown after scrolling to the end, 30 of the 31 coupons.
        assertEquals(30, ((ItemClickAdapter<?>) list.getAdapter()).getDataCount());

        // The refused refresh leaves both pages shown, and the next page is page 3.
        ShopServer.Route couponList = server.route("GET", "/api/Acoupon/GetAcouponList");
        // A one-element array lets the lambda read a flag that the test switches off later.
        boolean[] refusing = {true};
        // While refusing, each coupon-list call gets the busy failure; after that, calls go to the
        // original handler saved in couponList.
        server.on("GET", "/api/Acoupon/GetAcouponList", call -> refusing[0] ? ShopServer.fail("系统繁忙") : couponList.handle(call));
        // onRefresh is called directly, not through a swipe.
        used.onRefresh();
        ApiStandIn.settle();
        refusing[0] = false;
        ApiStandIn.flingToEnd(activity, list);
        // 31 shows that the refused refresh did not reset the page count, so the next scroll asked
        // for page 3 and got the last coupon.
        assertEquals(31, ((ItemClickAdapter<?>) list.getAdapter()).getDataCount());
    }

    @SuppressWarnings("unchecked")
    private static ItemClickAdapter<CouponModel> adapter(CouponActivity activity, Class<? extends Fragment> page) {
        // The cast is unchecked because the adapter's element type is not known at runtime.
        return (ItemClickAdapter<CouponModel>) ((RecyclerView) fragment(activity, page).getView().findViewById(R.id.recyclerview)).getAdapter();
    }
}
