/*
 * Drives the staff screens through Robolectric against a ShopServer that is started before the
 * test and stopped after it. The menu activity opens the staff list, an edit form adds, changes
 * and deletes one account, and the performance screen searches a date range. Each later activity
 * is built from the Intent that the previous screen started, so the clicks must run in this order.
 * Server-side effects are read directly from server.data. The test calls ApiStandIn.settle() after
 * each action that makes a request and before it asserts on the result.
 */
package com.ralmerex.store;

import static com.example.online.ApiStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmerex.model.Employee;
import com.ralmerex.model.EmployeeAchivement;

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
public class MyEmployeesActivityTest {

    /**
     * Set in setUp and stopped in tearDown around the test; the assertions read and change its
     * data field directly.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        // Stopping in @After runs even when an assertion fails, so the server is stopped in every
        // case.
        server.stop();
    }

    @Test
    public void staffAccountsAndTheirPerformance() throws Exception {
        // The performance row shows for the commission level only.
        user("13800000001").addProperty("lev_id", "2187");
        // The login comes after the lev_id change in server data, and every screen below is built
        // after it, so they all see the changed level.
        ApiStandIn.logIn("13800000001");
        // setup() runs create, start and resume, so the menu's views exist and accept clicks.
        MyEmployeesActivity menu = Robolectric.buildActivity(MyEmployeesActivity.class).setup().get();

        menu.findViewById(R.id.rlMember).performClick();
        // getNextStartedActivity removes the Intent it returns from the shadow's queue, so a later
        // call on the same activity returns the next start.
        EmployeesAdminActivity admin = Robolectric.buildActivity(EmployeesAdminActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The staff list loads from the server, so its rows can only be counted after settling.
        ApiStandIn.settle();
        ListView list = admin.findViewById(R.id.content_view);
        // Three accounts come from the seeded data; index 1 is the second row.
        assertEquals(3, rows(list));
        assertEquals("钱七", ((Employee) list.getItemAtPosition(1)).getRealName());

        // Add one, with a mobile number one digit short first.
        admin.findViewById(R.id.btnSubmit).performClick();
        // A fresh form from the admin screen's submit button means "add", not "edit".
        EmployeeEditActivity add = Robolectric.buildActivity(EmployeeEditActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etUserName)).setText("zs_staff4");
        ((EditText) add.findViewById(R.id.etRealName)).setText("郑十一");
        ((EditText) add.findViewById(R.id.etMobile)).setText("1380000003");
        ((EditText) add.findViewById(R.id.etPassword)).setText("654321");
        ((ToggleButton) add.findViewById(R.id.tBtnAllowProduct)).setChecked(true);
        // "1380000003" has ten digits, one short, so the form rejects it with a toast before
        // sending anything; no settle is needed before reading the toast.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etMobile)).setText("13800000031");
        // With eleven digits the check passes and the add request is sent.
        add.findViewById(R.id.btnSubmit).performClick();
        ApiStandIn.settle();
        // Found by userName in the server's users array; the later checks reuse this same object.
        JsonObject added = user("zs_staff4");
        // The server stores this fixed value for the password, not the typed text.
        assertEquals("c3a5d5e3db1f84500ea96e43e1d80fe1", added.get("password").getAsString());
        // The checked toggle is stored as "1"; unchecking it later gives "0".
        assertEquals("1", added.get("allow_product").getAsString());
        // This is the same ListView that held 3 rows, so the admin screen has reloaded it after
        // the add.
        assertEquals(4, rows(list));

        // Edit it: no product permission any more; then delete it.
        list.performItemClick(null, 3, 3);
        EmployeeEditActivity edit = Robolectric.buildActivity(EmployeeEditActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        // The edit form is filled from the chosen account.
        assertEquals("郑十一", ((EditText) edit.findViewById(R.id.etRealName)).getText().toString());
        ((ToggleButton) edit.findViewById(R.id.tBtnAllowProduct)).setChecked(false);
        // On the edit form btnSave sends the update, while btnSubmit below starts a delete behind
        // a confirmation dialog.
        edit.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // This reads the object fetched before the edit, so it passes only if the server changes
        // that user object in place.
        assertEquals("0", added.get("allow_product").getAsString());
        edit.findViewById(R.id.btnSubmit).performClick();
        // The delete runs only after the dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        // user() returns null once no entry has that userName.
        assertNull(user("zs_staff4"));
        assertEquals(3, rows(list));

        // Performance: nothing today; from 2024-5-1 to today the two staff who ordered.
        menu.findViewById(R.id.rlCommission).performClick();
        // The performance screen is started from the menu, not from the admin screen.
        EmployeeAchivementActivity achievement = Robolectric.buildActivity(EmployeeAchivementActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // With the default range, today only, no staff row comes back and the screen shows its
        // empty toast.
        assertEquals("暂无员工业绩", ShadowToast.getTextOfLatestToast());
        achievement.findViewById(R.id.btnStartTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 selects the fifth month.
        picker.updateDate(2024, 4, 1);
        // The positive button applies the chosen start date before the search is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiStandIn.settle();
        achievement.findViewById(R.id.btnSearch).performClick();
        ApiStandIn.settle();
        ListView rows = achievement.findViewById(R.id.listView);
        assertEquals(2, rows.getCount());
        assertEquals("吴十", ((EmployeeAchivement) rows.getItemAtPosition(1)).getRealName());
        // The achievement is a double, so it is compared with a 0.001 tolerance.
        assertEquals(91.0, ((EmployeeAchivement) rows.getItemAtPosition(1)).getAchieve(), 0.001);
    }

    /**
     * Scans the users array in order and returns the first live entry with that userName, or null.
     * Each entry needs a userName, because get() returns null for a missing one and the call would
     * then throw.
     */
    private JsonObject user(String userName) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
