/*
 * Walks WantBuyActivity through posting a purchase request as a logged-in member. The form is
 * first refused with an empty intro. The category is then picked through SelectCateActivity and
 * SelectCateChildrenActivity, whose result reaches the same activity through controller.newIntent,
 * and a delivery date is chosen from a dialog. Two photos seeded in the MediaStore are picked and
 * uploaded, and the request is published. The record the server stored in its wantBuys array is
 * then checked field by field.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.await;
import static com.example.online.ApiStandIn.media;
import static com.example.online.ApiStandIn.pick;
import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/**
 * Runs with a screen 2000dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WantBuyActivityTest {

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
    public void postPurchaseRequestWithPhotos() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "sample1.jpg", "sample2.jpg");
        // The controller is kept so that newIntent can later deliver the subcategory choice to
        // this same activity instance.
        ActivityController<WantBuyActivity> controller = Robolectric.buildActivity(WantBuyActivity.class).setup();
        WantBuyActivity want = controller.get();
        ApiStandIn.settle();
        // Polls until the private ossUploader field, read by reflection, is non-null, so the
        // uploader exists before any photo is picked.
        await(() -> ReflectionHelpers.getField(want, "ossUploader") != null);
        want.findViewById(R.id.btnEstablish).performClick();
        // Publishing with no intro text is refused by a toast before anything is sent.
        assertEquals("请输入求购需求", ShadowToast.getTextOfLatestToast());

        ((EditText) want.findViewById(R.id.etIntro)).setText("求购纯棉衬衫，白色为主");
        // Each pick screen is built from the intent the previous screen started, because
        // Robolectric starts nothing by itself.
        want.findViewById(R.id.rlCategory).performClick();
        Activity cates = Robolectric.buildActivity(SelectCateActivity.class, shadowOf(want).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // Takes the first top-level category, then the second of its children. That pair gives the
        // label asserted below and categoryId 12 in the stored request.
        row((RecyclerView) cates.findViewById(R.id.recyclerview), 0).performClick();
        Activity children = Robolectric.buildActivity(SelectCateChildrenActivity.class, shadowOf(cates).getNextStartedActivity()).setup().get();
        row((RecyclerView) children.findViewById(R.id.recyclerview), 1).performClick();
        // The child screen's started intent is handed back to WantBuyActivity as a new intent, not
        // as an activity result.
        controller.newIntent(shadowOf(children).getNextStartedActivity());
        assertEquals("服装>衬衫", ((TextView) want.findViewById(R.id.tvCateName)).getText().toString());

        // The delivery-date dialog item at position 2 is stored as "15天".
        want.findViewById(R.id.rlDeliveryDate).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, 2, 2);
        ((AdapterView<?>) want.findViewById(R.id.dgDetails)).performItemClick(null, 0, 0);
        // pick(want, 2) chooses two of the seeded images through the grid's picker.
        pick(want, 2);
        // Waits until two files under the xall/ prefix have reached the server, so the request is
        // published with both photo references.
        await(() -> uploaded(server, "xall/") == 2);
        ((EditText) want.findViewById(R.id.etBuyNum)).setText("500");
        want.findViewById(R.id.btnEstablish).performClick();
        // After publishing, the activity shows a success toast and finishes.
        ApiStandIn.settle();

        assertEquals("求购发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(want.isFinishing());
        // The request is the first entry of wantBuys, so the server data has none before this
        // test.
        JsonObject request = server.data.getAsJsonArray("wantBuys").get(0).getAsJsonObject();
        assertEquals(12, request.get("categoryId").getAsInt());
        assertEquals("15天", request.get("deliveryDate").getAsString());
        assertEquals(500, request.get("buynum").getAsInt());
        assertEquals(2, request.getAsJsonArray("photolist").size());
    }
}
