/*
 * Tests the designer list's rows, its call action and its paging, with a new ShopServer for each
 * test. The first test blanks the second designer's mobile and grants CALL_PHONE. It then lays the
 * RecyclerView out so its children exist and checks the row text, the toast for a missing number,
 * and the ACTION_CALL intent sent after the confirm dialog. The other two tests pad the designers
 * array with copies of the first entry so that more pages exist. One replaces the list route with
 * a failure that records each pageIndex; the other loads page after page to the end.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.home.adapter.DesignerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DesignerActivityTest {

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
    public void designersAndCallingOne() throws Exception {
        // An empty mobile on the second designer makes that row's call action refuse with a toast.
        server.data.getAsJsonArray("designers").get(1).getAsJsonObject().addProperty("mobile", "");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DesignerActivity activity = Robolectric.buildActivity(DesignerActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // RecyclerView creates child views only on layout, so the list is measured and laid out at
        // a screen size before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("王静", ((TextView) first.findViewById(R.id.tvRealName)).getText().toString());
        assertEquals("设计风格：新中式", ((TextView) list.getChildAt(1).findViewById(R.id.tvStyle)).getText().toString());

        // The second designer has no number.
        list.getChildAt(1).findViewById(R.id.tvMobile).performClick();
        assertEquals("电话获取异常，无法拨号", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.tvMobile).performClick();
        // Calling goes through a confirm dialog; its OK button starts the call intent with the
        // tel: scheme.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());
    }

    @Test
    public void aFailedLaterPageOffersARetryOfTheSamePage() throws Exception {
        JsonArray designers = server.data.getAsJsonArray("designers");
        // Padding to 15 designers gives page 1 fifteen rows and leaves the footer at position 15.
        while (designers.size() < 15) {
            designers.add(designers.get(0).deepCopy());
        }
        DesignerActivity activity = Robolectric.buildActivity(DesignerActivity.class).setup().get();
        ApiStandIn.settle();
        List<String> pages = new ArrayList<String>();
        // The route is replaced only after page 1 has loaded, so only later requests fail, and
        // each records its pageIndex.
        server.on("GET", "/api/Designer/GetList", call -> {
            pages.add(call.param("pageIndex"));
            return ShopServer.fail("网络繁忙");
        });
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ApiStandIn.flingToEnd(activity, list);

        // The footer offers a retry, and the retry asks for page 2 again.
        View retry = ApiStandIn.find(ApiStandIn.row(activity, list, 15), activity.getString(R.string.load_error));
        ((View) retry.getParent()).performClick();
        ApiStandIn.settle();
        // Both the failed request and its retry ask for page 2, so a failure does not move the
        // page forward.
        assertEquals(Arrays.asList("2", "2"), pages);
    }

    @Test
    public void aLongListLoadsPageAfterPage() throws Exception {
        JsonArray designers = server.data.getAsJsonArray("designers");
        // 31 designers need more than one page; the two flings load the rest, after which all 31
        // are held.
        while (designers.size() < 31) {
            designers.add(designers.get(0).deepCopy());
        }
        DesignerActivity activity = Robolectric.buildActivity(DesignerActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The loop variable only counts the two flings, for pages 2 and 3.
        for (int page = 2; page <= 3; page++) {
            ApiStandIn.flingToEnd(activity, list);
        }
        assertEquals(31, ((DesignerAdapter) list.getAdapter()).getDataCount());
    }
}
