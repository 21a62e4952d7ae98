/*
 * Checks the promotion screens that MyPromotionActivity opens. These are the share page with its
 * referral code, QR image, clipboard copy and share Intent, plus the referred users, the
 * commissions and the income report. What the screens show depends on the logged-in user's lev_id,
 * which the test changes in server data and then logs in again, so each change is followed by a
 * new login and freshly built screens. The second test seeds a small reward in the current month
 * to check how the report prints it.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.open;
import static com.example.online.ApiStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.fragment.MyFragment2;
import com.ralmerex.model.Commission;
import com.ralmerex.model.MemberRecord;
import com.ralmerex.model.PromotionUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyPromotionActivityTest {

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
    public void shareThePromotionAndSeeMembersCommissionsAndReport() throws Exception {
        // Index 0 is the account that logs in below; setting lev_id on this live object changes
        // what the server returns.
        JsonObject owner = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        owner.addProperty("lev_id", "2187");
        ApiStandIn.logIn("13800000001");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment2()).commitNow();
        MyPromotionActivity menu = open(me, R.id.rlStorePreview, MyPromotionActivity.class);

        PromotionActivity share = open(menu, R.id.rlPromotion, PromotionActivity.class);
        // The referral code comes from the server for the logged-in account.
        assertEquals("ZS1001", text(share, R.id.tvCode));
        assertEquals("邀请好友注册", text(share, R.id.tvReferralName));
        // A non-null drawable shows that the QR image was made for the code.
        assertNotNull(((ImageView) share.findViewById(R.id.ivQRcode)).getDrawable());
        share.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the code itself on the clipboard.
        assertEquals("ZS1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.btnShare).performClick();
        // Item 0 of the share dialog starts a chooser, which carries the real send Intent in
        // EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = shadowOf(share).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("示例商城邀你开店", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("下载示例商城APP，注册即可开店\nhttps://www.hemu.example/download/app-3.6.2.apk",
                send.getStringExtra(Intent.EXTRA_TEXT));

        ListView users = open(menu, R.id.rlMember, PromotionUserActivity.class).findViewById(R.id.content_view);
        assertEquals(3, users.getCount());
        assertEquals("周九", ((PromotionUser) users.getItemAtPosition(0)).getRealName());
        ListView commissions = open(menu, R.id.rlCommission, PromotionComActivity.class).findViewById(R.id.content_view);
        // There are three commissions, newest first, so index 0 is the latest one.
        assertEquals(3, commissions.getCount());
        Commission newest = (Commission) commissions.getItemAtPosition(0);
        assertEquals("不锈钢保温杯 500ml", newest.getProductName());
        // The newest commission is still unsettled.
        assertEquals("未结算", newest.getSettlementState());
        // The report prints the total with two decimals and a yuan suffix.
        assertEquals("23.70元", text(open(menu, R.id.rlIncome, PromotionReportActivity.class), R.id.tvTMoney));

        // Other levels see the referred members with what they ordered.
        owner.addProperty("lev_id", "1");
        // A new login follows the lev_id change, and the menu is built directly instead of through
        // MyFragment2.
        ApiStandIn.logIn("13800000001");
        menu = Robolectric.buildActivity(MyPromotionActivity.class).setup().get();
        ListView members = open(menu, R.id.rlMember, PromotionMemberActivity.class).findViewById(R.id.content_view);
        // For this level the members entry opens PromotionMemberActivity, and its first member has
        // ordered 178.0 in total.
        assertEquals(178.0, ((MemberRecord) members.getItemAtPosition(0)).getTotalOrderAmount(), 0.001);

        // A member without a referral code.
        ApiStandIn.logIn("13800000004");
        // Another account, built without any menu, shows the no-code text once its request
        // settles.
        share = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        ApiStandIn.settle();
        assertEquals("暂无邀请码", text(share, R.id.tvCode));
    }

    @Test
    public void aMonthUnderOneYuanShowsInTheReportAsOneDigit() throws Exception {
        // The first reward becomes 0.4 yuan, created now.
        JsonObject reward = server.data.getAsJsonArray("rewards").get(0).getAsJsonObject();
        reward.addProperty("money", 0.4);
        // The time uses the same pattern as the server data and is the current moment, so the
        // reward falls in the current month.
        reward.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("lev_id", "2187");
        ApiStandIn.logIn("13800000001");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment2()).commitNow();
        MyPromotionActivity menu = open(me, R.id.rlStorePreview, MyPromotionActivity.class);

        // Worked number: 0.4 yuan this month prints as "0", a single digit with no decimals.
        assertEquals("0", text(open(menu, R.id.rlIncome, PromotionReportActivity.class), R.id.tvCmMoney));
    }
}
