/*
 * The tests cover the distributor micro-shop home. DistributionIndexFragment is hosted on its own,
 * and MainActivity is also opened for a second seeded member. They check the shop name, phone, vb
 * children and module and recommendation lists from the seeded vshop data. They follow the scan
 * button and the recommended-goods row. The invitation-code flow is run from settings, then after
 * a fresh login the My tab uses MyFragment2. The last test empties the recommended ids and expects
 * that section hidden.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.fragment;
import static com.example.online.ApiStandIn.host;
import static com.example.online.ApiStandIn.open;
import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static com.example.online.ApiStandIn.tabMargin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.product.ProductListActivity;
import com.ralmerex.set.IncodeSetActivity;
import com.ralmerex.set.SetActivity;
import com.ralmerex.util.ScreenMetrics;
import com.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DistributionIndexFragmentTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void microShopHome() throws Exception {
        FragmentActivity activity = host(new DistributionIndexFragment());
        assertEquals("张三的微店", ((TextView) activity.findViewById(R.id.tvShopName)).getText().toString());
        assertEquals("电话：13800000001", ((TextView) activity.findViewById(R.id.tvMobile)).getText().toString());
        // Both the vb container and the two lists below hold two items each in the seeded shop.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());
        RecyclerView modules = activity.findViewById(R.id.moduleCategoryRecyclerView);
        assertEquals(2, modules.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recommendRecyclerview)).getAdapter().getItemCount());

        activity.findViewById(R.id.ibSaom).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The recommended-goods row opens ProductListActivity, whose first row is the T-shirt.
        ProductListActivity recommended = open(activity, R.id.rlRecommendProduct, ProductListActivity.class);
        assertEquals("纯棉短袖T恤", text(row(recommended, (RecyclerView) recommended.findViewById(R.id.recyclerview), 0), R.id.tvGoodsName));
    }

    @Test
    public void seededPartnerReachesItsTabsAndMyFragment2() throws Exception {
        // This login replaces the member logged in by setUp, so MainActivity shows the partner's
        // shop.
        ApiStandIn.logIn("13800000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        assertEquals("郑一的微店", ((TextView) main.findViewById(R.id.tvShopName)).getText().toString());
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
        // The My tab's indicator margin is 20dp, compared in pixels for the current density.
        assertEquals(ScreenMetrics.dpToPx(main, 20f), tabMargin(fragment(main, MyFragment.class).getView().findViewById(R.id.tl), 1));

        // 设置 -> 邀请码设置: the code used, the member logs in again as an invited one.
        SetActivity set = open(main, R.id.ivSet, SetActivity.class);
        IncodeSetActivity incode = open(set, R.id.tvIncode, IncodeSetActivity.class);
        ((EditText) incode.findViewById(R.id.etUserName)).setText("W9X4ZC");
        // The code W9X4ZC is submitted. The member then logs in again and MainActivity is rebuilt,
        // so the My tab reflects the new state and uses MyFragment2.
        incode.findViewById(R.id.btnNextStep).performClick();
        ApiStandIn.settle();
        ApiStandIn.logIn("13800000007");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMy).performClick();
        ApiStandIn.settle();
        assertNotNull(fragment(main, MyFragment2.class));
    }

    @Test
    public void noRecommendedGoodsHidesTheirSection() throws Exception {
        // The seeded shop's recommended ids are set to an empty array before the fragment loads.
        server.data.getAsJsonArray("vshops").get(0).getAsJsonObject().add("recommendProductIds", new JsonArray());
        FragmentActivity activity = host(new DistributionIndexFragment());
        assertEquals(View.GONE, activity.findViewById(R.id.llRecommendProduct).getVisibility());
    }
}
