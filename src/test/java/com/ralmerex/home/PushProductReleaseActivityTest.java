/*
 * Posts a product release for booking 7. The first save, with an empty description, is refused
 * with a toast; the second carries text and pictures. media() puts two images into the media store
 * before the activity starts, and pickFromGallery answers the picker opened by the grid tap. The
 * assertions read the server's first product release: its text, its bookingId of 7 and a list of
 * two images.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.media;
import static com.example.online.ApiStandIn.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PushProductReleaseActivityTest {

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
    public void postProductReleaseReview() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shop1.jpg", "shop2.jpg");
        PushProductReleaseActivity release = Robolectric.buildActivity(PushProductReleaseActivity.class,
                new Intent().putExtra("bookingId", 7)).setup().get();
        // The check for a description stops the save and shows 请输入推品说明.
        release.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        assertEquals("请输入推品说明", ShadowToast.getTextOfLatestToast());

        ((EditText) release.findViewById(R.id.etReviewcontent)).setText("新到秋季纯棉T恤，欢迎选购");
        ((AdapterView<?>) release.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        pickFromGallery(release, 2);
        release.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());
        JsonObject posted = server.data.getAsJsonArray("productReleases").get(0).getAsJsonObject();
        assertEquals("新到秋季纯棉T恤，欢迎选购", posted.get("reviewcontent").getAsString());
        assertEquals(7, posted.get("bookingId").getAsInt());
        // The two picked pictures both arrive in commentimageList.
        assertEquals(2, posted.getAsJsonArray("commentimageList").size());
    }
}
