package com.ralmerex.set;

import static com.example.online.ApiStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.goods.SelectPictureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayPictureActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Write permission is granted up front so that saving to DCIM proceeds without a
        // permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedLikeDetailAndSavingThePictures() throws Exception {
        DisplayPictureActivity feed = Robolectric.buildActivity(DisplayPictureActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = feed.findViewById(R.id.content_view);
        // Row 2 of the ListView shows the post stored first in xspaces, as the like counts read
        // back from index 0 confirm.
        View older = row(list, 2);
        assertEquals("T恤面料舒服，家人都说好看", ((TextView) older.findViewById(R.id.tvContent)).getText().toString());
        older.findViewById(R.id.ivDianzan).performClick();
        ApiStandIn.settle();
        JsonObject liked = server.data.getAsJsonArray("xspaces").get(0).getAsJsonObject();
        // The like raises the stored voteCount to 4, and the re-read row shows the same number.
        assertEquals(4, liked.get("voteCount").getAsInt());
        assertEquals("4", ((TextView) row(list, 2).findViewById(R.id.tvVoteCount)).getText().toString());
        row(list, 2).findViewById(R.id.ivDianzan).performClick();
        ApiStandIn.settle();
        // A second like on the same post is refused by a toast.
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        list.performItemClick(row(list, 2), 2, 2);
        DisplayDetailActivity detail = Robolectric.buildActivity(DisplayDetailActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // The detail screen masks the poster's mobile number.
        assertEquals("138****0002", ((TextView) detail.findViewById(R.id.tvMobile)).getText().toString());
        detail.findViewById(R.id.llDownLoad).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 2 of the download dialog opens SelectPictureActivity, with one grid cell per
        // picture of the post.
        choices.getListView().performItemClick(null, 2, 2);
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(2, ((GridView) select.findViewById(R.id.gridView)).getCount());
        select.findViewById(R.id.btnOk).performClick();
        // Saving runs off the main thread. The loop waits up to 100 passes of 50 ms, idling the
        // looper each time, until the selector finishes.
        for (int i = 0; i < 100 && !select.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ApiStandIn.settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Czy/seed-2.png").exists());
        // The saved picture is written under DCIM/Czy, and the download count on the server rises
        // to 1.
        assertEquals(1, liked.get("downCount").getAsInt());

        // Sent to a WeChat chat: the saved pictures leave the app as content:// addresses.
        detail.findViewById(R.id.llDownLoad).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        select = Robolectric.buildActivity(SelectPictureActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.btnOk).performClick();
        for (int i = 0; i < 100 && !select.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<Uri> shared = shadowOf(select).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.get(0).getScheme());
    }

    @Test
    public void aFailedLikeAfterAnotherPageReloadsTheFirstPageOnce() throws Exception {
        JsonArray xspaces = server.data.getAsJsonArray("xspaces");
        // Pads xspaces to sixteen posts, each given the id 900 plus the array size at the time it
        // is added, so the feed needs a second page.
        while (xspaces.size() < 16) {
            JsonObject copy = xspaces.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("xspaceId", 900 + xspaces.size());
            xspaces.add(copy);
        }
        DisplayPictureActivity feed = Robolectric.buildActivity(DisplayPictureActivity.class).setup().get();
        ApiStandIn.settle();
        ListView list = feed.findViewById(R.id.content_view);
        // The last post at the top shows the footer below it.
        list.setSelection(list.getCount() - 2);
        // Reading a row lays the list out at the new selection, which brings the footer into view
        // and triggers the next page.
        row(list, 0);
        ApiStandIn.settle();
        Adapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(16, posts.getCount());

        // From here on the server answers the like call with status 500.
        server.on("POST", "/api/xspace/votecount", call -> new ShopServer.Status(500, ""));
        list.setSelection(0);
        row(list, 2).findViewById(R.id.ivDianzan).performClick();
        ApiStandIn.settle();
        // The failure shows a view with the load_error text, and clicking it reloads.
        ApiStandIn.find(feed.getWindow().getDecorView(), feed.getString(R.string.load_error)).performClick();
        ApiStandIn.settle();
        // Fifteen posts remain: one first page, replacing the sixteen of two pages rather than
        // being loaded twice.
        assertEquals(15, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void postANewShowWithPhotos() throws Exception {
        EvaluateXspaceActivity post = Robolectric.buildActivity(EvaluateXspaceActivity.class).setup().get();
        post.findViewById(R.id.btnSave).performClick();
        // Saving with no picture is refused by a toast.
        assertEquals("请添加至少一张图片", ShadowToast.getTextOfLatestToast());

        // Advances the looper 300 ms before the gallery grid's adapter is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GridView grid = post.findViewById(R.id.gridGallery);
        // Cell 0 starts the multiple-pick action, whose result carries the chosen file paths in
        // all_path.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals("czy.ACTION_MULTIPLE_PICK", pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {photo("a.png"), photo("b.png")}));
        ((EditText) post.findViewById(R.id.etContent)).setText("新买的衬衫");
        post.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        JsonArray posts = server.data.getAsJsonArray("xspaces");
        // The new post is appended as the third entry, with its text and both photos.
        assertEquals(3, posts.size());
        JsonObject mine = posts.get(2).getAsJsonObject();
        assertEquals("新买的衬衫", mine.get("content").getAsString());
        assertEquals(2, mine.getAsJsonArray("modelphotoList").size());
        assertTrue(post.isFinishing());
    }

    /**
     * Writes the fixed base64 image bytes to a file of that name in the app's cache directory and
     * returns its path.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        return file.getPath();
    }
}
