/*
 * Sends a complaint through two screens, the product page's feedback form and the evaluation
 * screen, and checks that both arrive in that order in the server's complaints array. On each
 * screen the type is chosen through SelectDialog with pick, and each screen closes itself after a
 * successful submit.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.goods.PublishedEvaluationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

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
    public void sendProductFeedbackAndComplaint() throws Exception {
        ApiStandIn.logIn("13800000001");
        ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        ApiStandIn.settle();
        product.findViewById(R.id.tvFeedback).performClick();
        // The feedback page is built from the intent the product page started, so it gets that
        // page's extras.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.rlFeedType).performClick();
        // Position 1 of the type list is saved as complaintType 2.
        pick(1);
        feedback.findViewById(R.id.tvSumbit).performClick();
        // Submitting without text is refused with a toast asking for feedback.
        assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etProductName)).setText("标价与结算价不一致");
        feedback.findViewById(R.id.tvSumbit).performClick();
        ApiStandIn.settle();
        assertTrue(feedback.isFinishing());

        // goods_id is passed as an int and supplier_id as a string; product 103 comes back as the
        // second complaint's productId.
        PublishedEvaluationActivity complaint = Robolectric.buildActivity(PublishedEvaluationActivity.class, new Intent()
                .putExtra("goods_id", 103).putExtra("supplier_id", "12")).setup().get();
        complaint.findViewById(R.id.tvType).performClick();
        pick(2);
        // This screen is submitted with no text typed and still closes.
        complaint.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        assertTrue(complaint.isFinishing());

        JsonArray complaints = server.data.getAsJsonArray("complaints");
        assertEquals(2, complaints.size());
        JsonObject first = complaints.get(0).getAsJsonObject();
        assertEquals("2", first.get("complaintType").getAsString());
        assertEquals("标价与结算价不一致", first.get("intro").getAsString());
        assertEquals(103, complaints.get(1).getAsJsonObject().get("productId").getAsInt());
    }

    /** Taps an item of the type picker (SelectDialog). */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect);
        // A real row view from the adapter is passed instead of null, so a listener that reads the
        // clicked view gets one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
