/*
 * Exercises the Me tab of MainActivity against a fresh ShopServer per test. Each test changes the
 * member's role by editing the user record in server.data or the stored "isNew" flag, then
 * rebuilds the tab with openMeTab(). The first test walks from logged out through seller, partner
 * and invited member, checking header text, order badges, menus and the screens each row starts.
 * The other tests cover a member without a company name, a refresh after logout, a partner's order
 * tabs, and a refresh after an offline start.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.online.ApiStandIn;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.home.CustomOrderActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.home.ReturnedOrderActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.im.android.api.JMessageClient;
import shopserver.ShopServer;

/** The "Me" tab: PersonalFragment, or MyFragment for partners and MyFragment2 for invited members. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // No login here: each test logs in itself, and the first one starts logged out.
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new MainActivity on every call, so the tab is set up again from the current login
     * and stored flags, then opens the Me tab and settles.
     */
    private static Activity openMeTab() throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
        return main;
    }

    @Test
    public void mePageHeaderBadgesMenusByRoleAndTheSwitch() throws Exception {
        // Logged out: the login prompt, which opens the login screen.
        Activity main = openMeTab();
        assertTrue(main.findViewById(R.id.tvLogin).isShown());
        main.findViewById(R.id.tvLogin).performClick();
        // started() pops the next started intent, so each check consumes exactly one.
        assertEquals(LoginActivity.class.getName(), started(main));

        // A seller logs in there: the login goes back to the page, which shows his header and the badges of the
        // orders by state; the page made after the login shows the seller menus.
        LoginActivity login = ApiStandIn.logIn("13800000001");
        // The login screen starts nothing further; it returns to the page that opened it.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("张三商贸有限公司", text(main, R.id.tvUserName));
        assertEquals("13800000001", text(main, R.id.tvMobile));
        // The three badges are counts of this member's orders by state on the server.
        assertEquals("2", text(main, R.id.tvWaitCount));
        assertEquals("0", text(main, R.id.tvSendCount));
        assertEquals("1", text(main, R.id.tvReservedCount));
        // Rebuilt after the login so the page picks up the seller role.
        main = openMeTab();
        assertTrue(main.findViewById(R.id.llSeller).isShown());
        assertFalse(main.findViewById(R.id.llBuyer).isShown());
        assertNotNull(ApiStandIn.find(main.findViewById(R.id.rlMyAssetsSell), "挂货资产"));
        main.findViewById(R.id.rlMyAssetsSell).performClick();
        assertEquals(MyAssetsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A partner gets MyFragment: the shop name (also the chat nickname) and the order badges.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("ispartner", 1);
        ApiStandIn.logIn("13800000001");
        main = openMeTab();
        assertEquals("张三的小店", text(main, R.id.tvUserName));
        assertEquals("张三的小店", JMessageClient.getMyInfo().getNickname());
        // Counts member 1001's orders by orderState modulo 5, so the expected badges follow the
        // server data. Index 0 is compared with the wait-pay badge and index 2 with the
        // wait-receive badge.
        int[] states = new int[5];
        for (JsonElement order : server.data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("memberId").getAsInt() == 1001) {
                states[order.getAsJsonObject().get("orderState").getAsInt() % 5]++;
            }
        }
        assertEquals("" + states[0], text(main, R.id.tvWaitPayNum));
        assertEquals("" + states[2], text(main, R.id.tvWaitReceiveNum));

        // An invited member gets MyFragment2, whose button switches between the buyer and seller sections.
        PrefsStore.saveInt("isNew", 1);
        main = openMeTab();
        assertEquals("张小店", text(main, R.id.tvUserName));
        // The first press shows the seller section, and the button then offers the way back.
        main.findViewById(R.id.btnQiehuan).performClick();
        assertTrue(main.findViewById(R.id.llSeller).isShown());
        assertEquals("切换为买家", text(main, R.id.btnQiehuan));
        // Its rows open the goods and order screens.
        View me = ApiStandIn.fragment((FragmentActivity) main, MyFragment2.class).getView();
        me.findViewById(R.id.llGoodsAdd).performClick();
        assertEquals(AddGoodsActivity.class.getName(), started(main));
        me.findViewById(R.id.llProduct).performClick();
        assertEquals(GoodsAdminActivity.class.getName(), started(main));
        // Each order row is labelled with the orders the screen it opens shows.
        for (int row : new int[] {R.id.llDfk, R.id.llDfh, R.id.llAll}) {
            me.findViewById(row).performClick();
            Intent orders = shadowOf(main).getNextStartedActivity();
            assertEquals(PlateformOrderActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(text(me, row), text(Robolectric.buildActivity(PlateformOrderActivity.class, orders).setup().get(), R.id.tvOrder));
        }
        // After the three taps, the stored "type" preference is -4; the default of 0 would mean
        // nothing was saved.
        assertEquals(-4, PrefsStore.loadInt("type", 0));
        me.findViewById(R.id.llYwc).performClick();
        assertEquals(ReturnedOrderActivity.class.getName(), started(main));
        me.findViewById(R.id.rlCustom).performClick();
        assertEquals(CustomOrderActivity.class.getName(), started(main));
    }

    @Test
    public void memberWithoutACompanyNameStaysOnTheMeTabAndALoggedOutRefreshStops() throws Exception {
        // This member's server record has no company name.
        ApiStandIn.logIn("13800000022");
        Activity main = openMeTab();
        assertEquals("暂未设置公司名称", text(main, R.id.tvUserName));
        // The tab starts no other screen for this member.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Logs out through the preferences only, then calls onRefresh directly on the fragment.
        PrefsStore.setLogin(false);
        PersonalFragment me = ApiStandIn.fragment((FragmentActivity) main, PersonalFragment.class);
        SwipeRefreshLayout refresh = me.getView().findViewById(R.id.swipeLayout);
        // Set by hand so the test can see onRefresh turn the spinner off.
        refresh.setRefreshing(true);
        me.onRefresh();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void partnerWithShopLevel3OpensEachOrderTab() throws Exception {
        // A partner whose level is 3; with a fresh login, the page is MyFragment with four order
        // tabs.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("ispartner", 1);
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("level", 3);
        ApiStandIn.logIn("13800000001");
        View me = ApiStandIn.fragment((FragmentActivity) openMeTab(), MyFragment.class).getView();
        TabLayout tabs = me.findViewById(R.id.tl);
        assertEquals(4, tabs.getTabCount());
        // Selecting the tab at index 3 must move the ViewPager to the same index.
        tabs.getTabAt(3).select();
        ApiStandIn.settle();
        assertEquals(3, ((ViewPager) me.findViewById(R.id.vpPurchar)).getCurrentItem());
    }

    @Test
    public void invitedMemberRefreshesAfterAnOfflineStart() throws Exception {
        ApiStandIn.logIn("13800000001");
        PrefsStore.saveInt("isNew", 1);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network while the tab is built, so its first load cannot reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity main = openMeTab();
        // The network is restored before the refresh, which then loads the header.
        shadowOf(network).setActiveNetworkInfo(online);
        ApiStandIn.fragment((FragmentActivity) main, MyFragment2.class).onRefresh();
        ApiStandIn.settle();
        assertEquals("张小店", text(main, R.id.tvUserName));
    }

    /**
     * Pops the next started intent and returns its class name; it throws if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
