/*
 * Runs each of PlaybackController, ThreadPoolManager and MobileVerifyDialog once through a typical
 * use. For the dialog, ApiStandIn.start gives it a local server to send its requests to.
 */
package com.ralmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.goods.PlayerActivity;
import com.ralmerex.myview.MobileVerifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** One example each for the public helpers that nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class HelperExamplesTest {

    @Test
    public void playbackControllerDrivesAPlayingPlayer() throws Exception {
        // The player activity is only created here. It is started and resumed after the controller
        // is attached and running, so the controller is watching from the start of playback.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().setData(Uri.parse("file:///sdcard/hemu/demo.mp4"))).create();
        PlaybackController controller = new PlaybackController(player.get());
        // A blocking queue hands the listener's actions to the test thread. poll then waits up to
        // 20 s and returns null if nothing arrives, which fails the assertion below.
        BlockingQueue<Integer> actions = new LinkedBlockingQueue<Integer>();
        controller.setListener((action, offset) -> actions.add(action));
        controller.start();
        player.start().resume();
        // Playing: the next action (after 7 to 16 s) pauses, stops, seeks or sets the volume.
        Integer action = actions.poll(20, TimeUnit.SECONDS);
        // The controller is stopped before the assertion, so it does not keep acting if the check
        // fails.
        controller.stop();
        assertTrue(Arrays.asList(PlaybackController.ACTION_PAUSE, PlaybackController.ACTION_STOP,
                PlaybackController.ACTION_SEEK, PlaybackController.ACTION_VOLUME).contains(action));
    }

    @Test
    public void threadPoolManagerRunsANamedPoolsTasksInTurn() throws Exception {
        // The tasks run on pool threads, so the list they add to is synchronized.
        List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
        // The latch opens once all three tasks have counted down, so the wait below covers every
        // task.
        CountDownLatch latch = new CountDownLatch(3);
        ThreadPoolManager.ThreadPool pool = ThreadPoolManager.getNamedPool("upload");
        for (int i = 0; i < 3; i++) {
            final int task = i;
            pool.execute(() -> {
                done.add(task);
                latch.countDown();
            });
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The exact order 0, 1, 2 shows that the pool runs the tasks one after another in the
        // order they were submitted.
        assertEquals(Arrays.asList(0, 1, 2), done);
        // Asking again for the same name returns the same pool object.
        assertSame(pool, ThreadPoolManager.getNamedPool("upload"));
        pool.shutdown();
    }

    @Test
    public void mobileVerifyDialogSendsAStoreLocation() throws Exception {
        // This test starts its own server because it is the only test in the class that sends
        // requests.
        ShopServer server = ApiStandIn.start();
        ApiStandIn.logIn("13800000001");
        new MobileVerifyDialog(Robolectric.buildActivity(Activity.class).setup().get()).build().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.etMobile);
        // Seven digits fail the mobile check, so the toast appears at once and no request goes
        // out.
        mobile.setText("1380000");
        dialog.findViewById(R.id.tvSmsverify).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // The signed request reaches the stand-in; a dialog given no store sends store 0, which is unknown.
        mobile.setText("13800000002");
        dialog.findViewById(R.id.tvSmsverify).performClick();
        ApiStandIn.settle();
        assertEquals("门店不存在", ShadowToast.getTextOfLatestToast());

        // Given a known store, the reply names it.
        new MobileVerifyDialog(Robolectric.buildActivity(Activity.class).setup().get()).build().setStoreId(2).show();
        // The latest dialog is now the second one, which was given store 2.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMobile)).setText("13800000002");
        dialog.findViewById(R.id.tvSmsverify).performClick();
        ApiStandIn.settle();
        // The reply for store 2 is shown in a new dialog whose content names the store's address
        // and the mobile number.
        assertEquals("下沙保税园区的地址已发送至13800000002",
                ApiStandIn.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogContent));
        server.stop();
    }
}
