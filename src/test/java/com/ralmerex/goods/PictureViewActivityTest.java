/*
 * Covers the full-screen picture viewer and the preview step of picture selection. The viewer gets
 * a pics array and a position, shows one indicator per picture, and starts on the given one. A
 * long press asks for storage permission before offering a menu that saves the picture under
 * DCIM/Czy, and a tap closes the viewer. The second test follows the intent the selection screen's
 * preview button starts and checks that unticking a picture in the preview updates the counters on
 * both screens.
 */
package com.ralmerex.goods;

import static com.example.online.ApiStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.online.ApiStandIn;
import com.example.online.R;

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

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    /**
     * The file name the save check expects, seed-3.png, is the last path segment of the second
     * entry, the one selected by position 1.
     */
    private static final String[] PICS = {"https://img.shop.example/files/xspace/seed-1.png",
            "https://img.shop.example/files/xspace/seed-3.png"};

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
    public void viewAndSavePictures() throws Exception {
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("pics", PICS).putExtra("position", 1)).setup().get();
        // The indicator row gets one child per picture, two here.
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.vb)).getChildCount());
        AdapterView<?> gallery = viewer.findViewById(R.id.pic_gallery);
        // The position extra picks the starting picture, so index 1 is selected.
        assertEquals(1, gallery.getSelectedItemPosition());

        // A long press asks for storage access first; refused, nothing is saved.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
        // The permission result is delivered by hand with DENIED, as the system dialog would
        // deliver it, and the viewer answers with a toast.
        viewer.onRequestPermissionsResult(PictureViewActivity.PERMISSION_REQUEST_CODE,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("该功能需要读写（存储）权限，请在下次一次操作中允许该权限！", ShadowToast.getTextOfLatestToast());

        // Allowed: its menu saves the picture under DCIM/Czy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the same long press shows the save menu; item 0 of that
        // menu saves.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Saving finishes later, so the test waits until the latest toast starts with the saved
        // message; String.valueOf turns a null text into "null" instead of throwing.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存"));
        // The picture is written under DCIM/Czy in external storage, keeping its remote file name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Czy/seed-3.png").isFile());

        // A tap closes the viewer.
        gallery.performItemClick(null, 1, 1);
        // A plain tap finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void previewTheSelectedPictures() throws Exception {
        Bundle extras = new Bundle();
        extras.putStringArray("pics", PICS);
        extras.putInt("source", 0);
        extras.putString("description", "T恤面料舒服");
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, new Intent().putExtras(extras)).setup().get();
        Button preview = select.findViewById(R.id.btnSave);
        preview.performClick();
        // The preview screen is built from the intent the selection screen just started, so it
        // gets whatever extras that screen passed on.
        SelectPictureViewActivity view = Robolectric.buildActivity(SelectPictureViewActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        Button ok = view.findViewById(R.id.btnOk);
        // Both pictures start selected: 确认2/2 is the selected count over the total.
        assertEquals("确认2/2", ok.getText().toString());

        // Unticking one in the preview counts it out on both screens.
        view.findViewById(R.id.checkBox).performClick();
        // The selection screen's button only reads 预览1/2 after the main looper has run its queued
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认1/2", ok.getText().toString());
        assertEquals("预览1/2", preview.getText().toString());
    }
}
