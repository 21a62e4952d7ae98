/*
 * Robolectric tests of the customer-service centre and the goods page's service menu, run against
 * a local shop server that setUp starts and logs an account into before each test. The tests drive
 * real activities by clicking their views, then check badges, toasts, dialogs and started
 * activities. They seed unread counts through PrefsStore before building the activities that read
 * them. The main looper is idled after broadcasts and clicks so posted work lands before the
 * asserts.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.util.NotificationHelper;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's data.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Must follow start; the tests rely on what this login saves, such as the service accounts
        // and the hotline number.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceCentreChatEntriesAndUnreadBadges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unread chat messages as the chat's receiver counts them: one after-sale message among three.
        PrefsStore.saveInt("totalCount", 3);
        // The centre's after-sale badge reads kfshNum, which is why tvKFSH shows "1" below.
        PrefsStore.saveInt("serviceNum", 1);
        PrefsStore.saveInt("kfshNum", 1);
        // MainActivity is built first so its message tab exists to show the unread total once the
        // after-sale chat is opened.
        TextView messageTab = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rbMessage);
        ServiceCenterActivity centre = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        TextView afterSale = centre.findViewById(R.id.tvKFSH);
        assertEquals("1", afterSale.getText().toString());

        // No pre-sale service account.
        PrefsStore.saveString("prekfId", "");
        // With the pre-sale account id empty, the tap gives a toast instead of opening a chat.
        centre.findViewById(R.id.rlKFSQ).performClick();
        assertEquals("获取客服异常", ShadowToast.getTextOfLatestToast());

        // After-sale, with the account the login saved: its badge and its messages leave the unread count.
        centre.findViewById(R.id.rlKFSH).performClick();
        // Runs the work the click posted to the main thread, so the badge and tab have updated
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, afterSale.getVisibility());
        // Worked: the total of 3 minus the one after-sale message leaves "消息(2)".
        assertEquals("消息(2)", messageTab.getText().toString());

        // New pre-sale messages show on the centre.
        PrefsStore.saveInt("kfsqNum", 2);
        // The broadcast makes the centre re-read the counts, picking up kfsqNum of 2.
        app.sendBroadcast(new Intent("czy.ACTION_KEFU"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) centre.findViewById(R.id.tvKFSQ)).getText().toString());

        // Tapping the chat notification opens the centre.
        NotificationHelper.getInstance().show(app, "您好，请问有什么可以帮您？");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // contentIntent is the notification's PendingIntent; sending it does what a tap would.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsServiceMenuHotline() throws Exception {
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, new Intent().putExtra("cate_id", 11)).setup().get();
        // Waits for the goods page's requests to finish before its menu is used.
        ApiStandIn.settle();
        goods.findViewById(R.id.ivService).performClick();
        // The popup is held in a private field, so it is read by reflection to reach its views.
        View menu = ((PopupWindow) ReflectionHelpers.getField(goods, "servicePopup")).getContentView();
        // The service number the login saved.
        menu.findViewById(R.id.tvPhone).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打该联系人电话4008001234", ((TextView) confirm.findViewById(R.id.tvDialogContent)).getText().toString());
        // The call permission is granted before OK, so the dial intent is checked with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        confirm.findViewById(R.id.btnDialogOk).performClick();
        Intent call = shadowOf(goods).getNextStartedActivity();
        assertEquals("tel:4008001234", call.getDataString());

        // With the saved phone cleared, the same tap toasts instead of asking to dial.
        PrefsStore.saveString("phone", "");
        menu.findViewById(R.id.tvPhone).performClick();
        assertEquals("电话获取异常，无法拨号", ShadowToast.getTextOfLatestToast());
    }
}
