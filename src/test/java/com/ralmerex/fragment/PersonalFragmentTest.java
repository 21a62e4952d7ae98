package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.im.android.api.JMessageClient;
import shopserver.ShopServer;

/** The "Me" tab: PersonalFragment, or MyFragment for partners and MyFragment2 for invited members. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity openMeTab() throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
        return main;
    }

    @Test
    public void mePageHeaderBadgesMenusByRoleAndTheSwitch() throws Exception {
        // Logged out: the login prompt.
        assertTrue(openMeTab().findViewById(R.id.tvLogin).isShown());

        // A seller: the member's header and the seller menus.
        ApiStandIn.logIn("13800000001");
        Activity main = openMeTab();
        assertEquals("张三商贸有限公司", text(main, R.id.tvUserName));
        assertEquals("13800000001", text(main, R.id.tvMobile));
        assertTrue(main.findViewById(R.id.llSeller).isShown());
        assertFalse(main.findViewById(R.id.llBuyer).isShown());
        main.findViewById(R.id.rlMyAssetsSell).performClick();
        assertEquals(MyAssetsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A partner gets MyFragment: the shop name (also the chat nickname) and the order badges.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("ispartner", 1);
        ApiStandIn.logIn("13800000001");
        main = openMeTab();
        assertEquals("张三的小店", text(main, R.id.tvUserName));
        assertEquals("张三的小店", JMessageClient.getMyInfo().getNickname());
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
        main.findViewById(R.id.btnQiehuan).performClick();
        assertTrue(main.findViewById(R.id.llSeller).isShown());
        assertEquals("切换为买家", text(main, R.id.btnQiehuan));
    }
}
