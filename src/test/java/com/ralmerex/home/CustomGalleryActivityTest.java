/*
 * Exercises the image picker in its multiple-pick and single-pick modes over three device images
 * registered through ApiStandIn.media, with storage and camera permissions granted. The open
 * helper builds the picker for an action intent and waits until the grid holds more than its first
 * cell. The tap helper clicks a cell through a view built for it. In multiple mode the test checks
 * the selection limit, a cancelled camera shot and the paths returned; in single mode it checks
 * the path of the tapped image.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.await;
import static com.example.online.ApiStandIn.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.GridView;

import com.example.online.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {

    /** Opens the picker for an intent action, as its callers do, and waits for the device's pictures. */
    private static GridView open(CustomGalleryActivity[] gallery, Intent intent) throws Exception {
        // The built activity goes back through the one-element array, so a single call gives the
        // caller both the screen and its grid.
        gallery[0] = Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
        GridView grid = gallery[0].findViewById(R.id.gridGallery);
        // Cell 0 is the camera cell, so a count above 1 means at least one picture has joined it.
        await(() -> grid.getAdapter().getCount() > 1);
        return grid;
    }

    private static void tap(GridView grid, int position) {
        // Clicks through a view the adapter builds, so no layout pass is needed; the position also
        // serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void pickImagesFromTheGalleryOrTheCamera() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png", "b.png", "c.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        CustomGalleryActivity[] gallery = new CustomGalleryActivity[1];
        // As MyCustomActivity asks: three at most, one already chosen.
        GridView grid = open(gallery, new Intent("czy.ACTION_MULTIPLE_PICK").putExtra("total", 3).putExtra("size", 1));
        Button add = gallery[0].findViewById(R.id.btnSave);
        // With total 3 and size 1 the picker allows 3 − 1 = 2 more, shown as 添加(0/2).
        assertEquals("添加(0/2)", add.getText().toString());
        // Three pictures plus the camera cell make 4.
        assertEquals(4, grid.getAdapter().getCount());
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 3);
        // The third tap would go past the limit of 2, so it is refused with a toast and the count
        // stays at 2/2.
        assertEquals("本次你最多只能选择2张图片~", ShadowToast.getTextOfLatestToast());
        assertEquals("添加(2/2)", add.getText().toString());

        // The camera cell (the shot goes to the storage card): a cancelled shot adds nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage roots of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        // Tapping cell 0 starts the camera for a result, with its output given as a content Uri.
        tap(grid, 0);
        Intent camera = shadowOf(gallery[0]).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // A cancelled shot gets the 拍照失败 toast and adds nothing, so two pictures stay chosen.
        shadowOf(gallery[0]).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());

        add.performClick();
        // The add button returns the chosen file paths under all_path; both kept pictures come
        // back and the first is a real file.
        String[] paths = shadowOf(gallery[0]).getResultIntent().getStringArrayExtra("all_path");
        assertEquals(2, paths.length);
        assertTrue(new File(paths[0]).isFile());

        // A single pick returns the tapped picture.
        grid = open(gallery, new Intent("czy.ACTION_PICK"));
        tap(grid, 2);
        // The main looper is idled before the result is read, so the work queued by the tap has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery[0]).getResultCode());
        assertTrue(new File(shadowOf(gallery[0]).getResultIntent().getStringExtra("single_path")).isFile());
    }
}
