/*
 * Checks the team features that start from MyFragment2: invite codes, distributors, commission
 * orders and the income statement. Each entry is opened from a fresh host activity, and the invite
 * code list is split into used and unused fragments that are read through the list helper. Changes
 * go to the live inviteCodes and users data in server.data. The test then checks that clayer "3"
 * is refused, and that an expired token leaves the income screen on an error page whose retry
 * loads the report.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.fragment;
import static com.example.online.ApiStandIn.host;
import static com.example.online.ApiStandIn.open;
import static com.example.online.ApiStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.fragment.MyFragment2;
import com.ralmerex.model.Distro;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.EditAddpriceActivty;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.set.InviteCodeEditActivity;
import com.ralmerex.set.invite.UnusedInviteCodeFragment;
import com.ralmerex.set.invite.UsedInviteCodeFragment;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyTeamActivityTest {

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
    public void inviteCodesDistributorsOrdersAndIncome() throws Exception {
        // The live invite code array, checked for size and for rebate changes after each save.
        JsonArray codes = server.data.getAsJsonArray("inviteCodes");
        // The fourth reward is moved to the current time before any screen loads; the income
        // figures asserted below read it.
        server.data.getAsJsonArray("rewards").get(3).getAsJsonObject()
                .addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ApiStandIn.logIn("13800000001");
        // The "me" page opens invite codes, and the team for a member whose "team" is "true".
        InviteCodeAdminActivity admin = open(host(new MyFragment2()), R.id.rlYqm, InviteCodeAdminActivity.class);
        MyTeamActivity team = open(host(new MyFragment2()), R.id.llGeneralize, MyTeamActivity.class);
        // The used codes page is the default one shown by the admin screen.
        ListView used = list(admin, UsedInviteCodeFragment.class);
        assertEquals(2, rows(used));
        assertEquals("K7P2QM", ((InviteCode) used.getItemAtPosition(0)).getInvite_code());
        // Switching to the unused page loads its list, so the test settles before reading it.
        admin.findViewById(R.id.btnUnUsed).performClick();
        ApiStandIn.settle();
        ListView unused = list(admin, UnusedInviteCodeFragment.class);
        assertEquals(2, rows(unused));

        // A new code: without a rebate the server refuses it.
        InviteCodeEditActivity add = open(admin, R.id.btnSave, InviteCodeEditActivity.class);
        // Here the refusal comes from the server, so the toast can only be read after settling.
        add.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        assertEquals("请输入0到100之间的返利比例", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etAddPrice)).setText("12");
        add.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // Worked number: 2 used and 2 unused codes plus the new one make 5.
        assertEquals(5, codes.size());
        // The new code appears on the unused page, which grows from 2 to 3 rows.
        assertEquals(3, rows(unused));

        // An unused code: share its QR link, set its rebate.
        unused.performItemClick(null, 0, 0);
        InviteCodeEditActivity edit = Robolectric.buildActivity(InviteCodeEditActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // The first unused row is the code at index 2 of the server array.
        assertEquals("W9X4ZC", ((TextView) edit.findViewById(R.id.tvCode)).getText().toString());
        edit.findViewById(R.id.btnShare).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is a register link with the code as its inviteCode parameter.
        assertEquals("示例商城注册邀请！\nhttps://m.shop.example/Home/Register?inviteCode=W9X4ZC",
                send.getStringExtra(Intent.EXTRA_TEXT));
        ((EditText) edit.findViewById(R.id.etAddPrice)).setText("7");
        edit.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // The edited code is the element at index 2 of the array.
        assertEquals(7.0, codes.get(2).getAsJsonObject().get("addprice").getAsDouble(), 0.001);

        // The distributors, who joined with the used codes, and one's rebate.
        DistrosActivity distroList = open(team, R.id.rlMember, DistrosActivity.class);
        ListView distros = distroList.findViewById(R.id.content_view);
        assertEquals(2, rows(distros));
        // Index 1 is the second of the two distributors.
        assertEquals("周九", ((Distro) distros.getItemAtPosition(1)).getRealname());
        distros.performItemClick(null, 1, 1);
        EditAddpriceActivty rebate = Robolectric.buildActivity(EditAddpriceActivty.class,
                shadowOf(distroList).getNextStartedActivity()).setup().get();
        // The rebate form opens with the distributor's current rebate, 8.
        assertEquals("8", ((EditText) rebate.findViewById(R.id.etAddPrice)).getText().toString());
        ((EditText) rebate.findViewById(R.id.etAddPrice)).setText("9");
        rebate.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // The distributor's rebate is stored on the invite code it joined with, here index 1.
        assertEquals(9.0, codes.get(1).getAsJsonObject().get("addprice").getAsDouble(), 0.001);

        ListView orders = open(team, R.id.rlCommission, ProfitsOrderActivity.class).findViewById(R.id.content_view);
        assertEquals(2, rows(orders));
        // The newest profit order is first.
        assertEquals("不锈钢保温杯 500ml", ((ProfitsOrder) orders.getItemAtPosition(0)).getProductName());
        IncomeStatementActivity income = open(team, R.id.rlIncome, IncomeStatementActivity.class);
        assertEquals("11.90元", ((TextView) income.findViewById(R.id.tvTMoney)).getText().toString());
        // Both income figures print with two decimals and a yuan suffix.
        assertEquals("8.90元", ((TextView) income.findViewById(R.id.tvCdMoney)).getText().toString());

        // Invite codes and distributors are refused to clayer "3".
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("clayer", "3");
        // clayer is changed in server data before logging in again, and a fresh host is built
        // after the login.
        ApiStandIn.logIn("13800000001");
        FragmentActivity me = host(new MyFragment2());
        // This clears the queue first, so the null below reflects only the distributor tap.
        shadowOf(me).clearNextStartedActivities();
        me.findViewById(R.id.rlDistro).performClick();
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());
        // The refused tap starts no activity.
        assertNull(shadowOf(me).getNextStartedActivity());
    }

    @Test
    public void anExpiredTokenLeavesTheIncomeReportOnItsErrorPageWhoseRetryShowsIt() throws Exception {
        ApiStandIn.logIn("13800000001");
        // The current token is removed from the server, so the next request with it is refused.
        server.data.getAsJsonObject("tokens").remove(PrefsStore.getAccessToken());
        IncomeStatementActivity income = Robolectric.buildActivity(IncomeStatementActivity.class).setup().get();
        ApiStandIn.settle();
        // The load failure does not close the screen.
        assertFalse(income.isFinishing());
        // The error view is found by its text, the load_error string.
        View error = ApiStandIn.find(income.getWindow().getDecorView(), income.getString(R.string.load_error));
        assertTrue(error.isShown());

        // The 401 refreshed the token: a tap on the error page loads the report.
        error.performClick();
        ApiStandIn.settle();
        assertEquals("11.90元", ((TextView) income.findViewById(R.id.tvTMoney)).getText().toString());
    }

    /**
     * The fragment must already be attached with its view created; otherwise getView() returns
     * null and the call throws.
     */
    private static ListView list(FragmentActivity activity, Class<? extends Fragment> page) {
        return fragment(activity, page).getView().findViewById(R.id.content_view);
    }
}
