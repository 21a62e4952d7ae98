/*
 * Hosts the micro-shop home and MyFragment through ApiStandIn.host and checks which signed H5
 * addresses their tool entries start. opened() reads the "urlStr" extra of the started intent. One
 * test logs in as the shop owner and follows the data centre, category agent and price tools; the
 * other logs in as staff and checks the tool area is hidden. The h2000dp qualifier gives a
 * 2000dp-high screen, so the grid lays out deep enough for position 6 to have a view holder.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

/** The distribution-shop owner's H5 tools, on the micro-shop home's menu and the 我的 page's tool grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShopOwnerToolsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pops the next started intent and returns the URL it carries in "urlStr".
     */
    private static String opened(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getStringExtra("urlStr");
    }

    @Test
    public void shopOwnerH5ToolsOpenSigned() throws Exception {
        ApiStandIn.logIn("13800000001");
        FragmentActivity shop = host(new DistributionIndexFragment());
        // This tap opens the menu that holds the tool rows clicked below.
        shop.findViewById(R.id.ivShowData).performClick();
        assertNotNull(ApiStandIn.find(shop.findViewById(R.id.llSjzx), "数据中心"));
        shop.findViewById(R.id.llSjzx).performClick();
        String dataCentre = opened(shop);
        assertTrue(dataCentre.startsWith("https://h5.shop.example/My/datacenter?"));
        // The address is signed with the current access token and a sign parameter.
        assertTrue(dataCentre.contains("token=" + PrefsStore.getAccessToken()) && dataCentre.contains("&sign="));
        // The llType row stays hidden for this owner.
        assertEquals(View.GONE, shop.findViewById(R.id.llType).getVisibility());
        assertNotNull(ApiStandIn.find(shop.findViewById(R.id.llDl), "分类代理"));
        shop.findViewById(R.id.llDl).performClick();
        assertTrue(opened(shop).startsWith("https://h5.shop.example/VShop/VcategoryagentEdit?"));

        FragmentActivity mine = host(new MyFragment());
        RecyclerView tools = mine.findViewById(R.id.xcxRecyclerView);
        // The view holder at adapter position 6 of the tool grid, checked by its label before the
        // tap.
        View priceList = tools.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("加价设置", ((TextView) priceList.findViewById(R.id.tvCateName)).getText().toString());
        priceList.performClick();
        assertTrue(opened(mine).startsWith("https://h5.mall.example/VShop/VproductpriceList?"));
    }

    @Test
    public void staffWithoutToolPrivilegesSeeNoTools() throws Exception {
        ApiStandIn.logIn("13800000004");
        // The whole tool area, llXcx, is gone for this member.
        assertEquals(View.GONE, host(new MyFragment()).findViewById(R.id.llXcx).getVisibility());
    }
}
