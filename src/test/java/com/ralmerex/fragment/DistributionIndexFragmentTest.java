package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.host;
import static com.example.online.ApiStandIn.open;
import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.product.ProductListActivity;
import com.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());
        RecyclerView modules = activity.findViewById(R.id.moduleCategoryRecyclerView);
        assertEquals(2, modules.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recommendRecyclerview)).getAdapter().getItemCount());

        activity.findViewById(R.id.ibSaom).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ProductListActivity recommended = open(activity, R.id.rlRecommendProduct, ProductListActivity.class);
        assertEquals("纯棉短袖T恤", text(row(recommended, (RecyclerView) recommended.findViewById(R.id.recyclerview), 0), R.id.tvGoodsName));
    }

    @Test
    public void noRecommendedGoodsHidesTheirSection() throws Exception {
        server.data.getAsJsonArray("vshops").get(0).getAsJsonObject().add("recommendProductIds", new JsonArray());
        FragmentActivity activity = host(new DistributionIndexFragment());
        assertEquals(View.GONE, activity.findViewById(R.id.llRecommendProduct).getVisibility());
    }
}
