/*
 * Runs the custom-order list and the new-request screen against a ShopServer with one member
 * logged in. The test cancels a quoted request and a waiting request through each row's confirm
 * dialog, then opens MyCustomActivity from the add button and checks its minimum-length rule. It
 * attaches a JPEG written to the cache directory, picks category 11 through a built
 * CategoryActivity whose result is fed back, and submits. Because the request screen sends on its
 * own queue, the test polls the server's customs array and the screen's finishing state. Then it
 * checks the stored request, the uploaded file and the refreshed list. The cancel and state
 * helpers act on rows built by ApiStandIn.row.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CustomOrderActivityTest {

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
    public void customOrdersCancelAndANewOneWithAPhoto() throws Exception {
        CustomOrderActivity orders = Robolectric.buildActivity(CustomOrderActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = orders.findViewById(R.id.content_view);
        // Row 0 is the quoted request, which is why its cancel below is refused.
        assertEquals("已报价", state(list, 0));
        // A quoted request cannot be cancelled; a waiting one can.
        cancel(list, 0);
        assertEquals("该定制已报价，不能取消", ShadowToast.getTextOfLatestToast());
        cancel(list, 1);
        assertEquals("已取消", state(list, 1));
        JsonArray customs = server.data.getAsJsonArray("customs");
        // The request cancelled from list row 1 is the first entry in the server's customs, and
        // its cstate is now 2.
        assertEquals(2, customs.get(0).getAsJsonObject().get("cstate").getAsInt());

        orders.findViewById(R.id.ibAdd).performClick();
        // The intent started by the add button is replayed into a built MyCustomActivity, which
        // the rest of the test drives directly.
        MyCustomActivity custom = Robolectric.buildActivity(MyCustomActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        EditText intro = custom.findViewById(R.id.etIntro);
        intro.setText("茶桌");
        custom.findViewById(R.id.btnEdit).performClick();
        // 茶桌 is two characters, below the ten the rule asks for.
        assertEquals("请输入至少10个字的定制说明", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "desk.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is a real 40 by 30 JPEG, so the submit has an actual image file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GridView photos = custom.findViewById(R.id.gridGallery);
        // While no photo is chosen, cell 0 is the add cell; the picker it starts is answered
        // directly with one path under all_path, the key the gallery returns.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        shadowOf(custom).receiveResult(shadowOf(custom).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {photo.getPath()}));
        // The add cell now follows the photo and asks for more.
        photos.performItemClick(null, 1, 1);
        // With one photo already chosen, the picker is asked with size 1.
        assertEquals(1, shadowOf(custom).getNextStartedActivity().getIntExtra("size", 0));
        // 服装 > T恤 (11).
        custom.findViewById(R.id.rlCategory).performClick();
        // The category request is kept so its result can be fed back under the same intent.
        Intent pick = shadowOf(custom).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
        ApiStandIn.settle();
        ((ListView) categories.findViewById(R.id.childrenList)).performItemClick(null, 0, 0);
        // The category screen's own result code and intent are passed back to the request screen.
        shadowOf(custom).receiveResult(pick, shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
        intro.setText("定制一张胡桃木茶桌，长一米二");
        custom.findViewById(R.id.btnEdit).performClick();
        // The screen sends it on its own request queue.
        for (int i = 0; i < 200 && customs.size() < 3; i++) {
            Thread.sleep(20);
        }
        // Up to 100 rounds, about 2 s, of idling the main looper so the screen's main-thread work
        // runs until it finishes.
        for (int i = 0; i < 100 && !custom.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ApiStandIn.settle();
        JsonObject added = customs.get(2).getAsJsonObject();
        assertEquals("定制一张胡桃木茶桌，长一米二", added.get("intro").getAsString());
        assertEquals(1, added.getAsJsonArray("img_files").size());
        assertEquals(11, added.get("cate_id").getAsInt());
        assertTrue(server.data.getAsJsonObject("files").has("customize/3-1.jpg"));
        // Three rows once the footer is subtracted show that the list was refreshed with the new
        // request.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());
    }

    private static void cancel(ListView list, int position) throws InterruptedException {
        row(list, position).findViewById(R.id.tvCancel).performClick();
        // The dialog's OK button sends the cancel; the settle lets its reply reach the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
    }

    private static String state(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvState)).getText().toString();
    }
}
