/*
 * The test runs HomeFragment2 hosted on its own against ShopServer's seeded home data. It covers
 * the banner container, the notice ticker, the order tip, the best and top grids, the flash-sale
 * and other lists, and the menu grid. Each click is checked through the next started intent. Some
 * intents are replayed into GoodsActivity and AlertadActivity. The main looper is advanced by hand
 * to update the countdown. The czy.ACTION_HOME broadcast is sent twice: once with a pop-up ad
 * seeded and once after alertAds is emptied.
 */
package com.ralmerex.fragment;

import static com.example.online.ApiStandIn.host;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.online.AlertadActivity;
import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.CategoryacActivity;
import com.ralmerex.home.FlashSaleVarietiesActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {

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
    public void secondHomePage() throws Exception {
        FragmentActivity activity = host(new HomeFragment2());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());
        // The ticker turns through the mall notices every 3 s.
        assertTrue(Arrays.asList("端午节放假通知", "商城新版上线", "五一物流安排公告").contains(text(activity, R.id.tvArticle)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlOrderTip).getVisibility());
        // The order tip masks the buyer's name with asterisks.
        assertTrue(text(activity, R.id.htvInfo).contains("**购买了"));
        assertEquals(2, ((GridView) activity.findViewById(R.id.bestGridView)).getCount());
        assertEquals(3, ((GridView) activity.findViewById(R.id.topGridView)).getCount());
        // A cell shows its product and opens it.
        GridView bestGrid = activity.findViewById(R.id.bestGridView);
        // getView builds the cell for position 1 without a layout pass. Clicking it opens product
        // 103, shown at 45.50.
        View bestCell = bestGrid.getAdapter().getView(1, null, bestGrid);
        assertEquals("有机大米 5kg", text(bestCell, R.id.tvGoodsName));
        assertEquals("￥45.50", text(bestCell, R.id.tvPrice));
        bestGrid.performItemClick(bestCell, 1, 1);
        assertEquals(103, shadowOf(activity).getNextStartedActivity().getIntExtra("productId", 0));
        GridView topGrid = activity.findViewById(R.id.topGridView);
        // The top grid's click uses only the position, so a null view still opens product 101.
        topGrid.performItemClick(null, 0, 0);
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("productId", 0));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.jxsRecyclerview)).getAdapter().getItemCount());
        RecyclerView flashSale = activity.findViewById(R.id.xsRecyclerview);
        assertEquals(2, flashSale.getAdapter().getItemCount());
        // A 限时购 row opens the flash-sale screen, as the section's menu entry does.
        ApiStandIn.row(activity, flashSale, 0).findViewById(R.id.ivPic).performClick();
        assertEquals(FlashSaleVarietiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.fgRecyclerview)).getAdapter().getItemCount());
        // Two seconds of main-looper time let the countdown redraw, and its text then ends in 秒
        // (seconds).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.tvOverTime).endsWith("秒"));

        GridView menu = activity.findViewById(R.id.gridView);
        // Menu position 3 opens GoodsActivity with cate_id 8 and the isBest categories as the
        // children extra.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        ApiStandIn.settle();
        Intent best = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), best.getComponent().getClassName());
        assertEquals(8, best.getIntExtra("cate_id", 0));
        List<Category> children = best.getParcelableArrayListExtra("children");
        assertEquals("食品", children.get(1).getCategoryName());
        // The 严选 zone lists the best products under the isBest categories.
        GoodsActivity zone = Robolectric.buildActivity(GoodsActivity.class, best).setup().get();
        ApiStandIn.settle();
        ListView zoneGoods = zone.findViewById(R.id.content_view);
        // Footer rows are subtracted, so only the 2 product rows are counted.
        assertEquals(2, zoneGoods.getCount() - zoneGoods.getFooterViewsCount());
        // Menu position 6 opens CategoryacActivity.
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        assertEquals(CategoryacActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.llGoodsAdd).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The home broadcast reloads the page and asks for the pop-up ad.
        activity.sendBroadcast(new Intent("czy.ACTION_HOME"));
        ApiStandIn.settle();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.shop.example/activity/618", alert.getStringExtra("topicUrl"));
        AlertadActivity ad = Robolectric.buildActivity(AlertadActivity.class, alert).setup().get();
        ad.findViewById(R.id.ivAlertad).performClick();
        Intent web = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebGoodsActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("urlStr").startsWith("https://m.shop.example/activity/618"));
        // Tapping the ad opens its page in WebGoodsActivity and finishes the ad screen.
        assertTrue(ad.isFinishing());

        // With no ad to show, none opens.
        server.data.add("alertAds", new JsonArray());
        activity.sendBroadcast(new Intent("czy.ACTION_HOME"));
        ApiStandIn.settle();
        // A null result means the reload started no ad screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
