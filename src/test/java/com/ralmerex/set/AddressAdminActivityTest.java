/*
 * Exercises the address book in AddressAdminActivity for a logged-in member through one long
 * scenario. It edits the first address, adds one whose region comes from three chained pickers,
 * and deletes another after a confirmation dialog, checking both the server's addresses array and
 * the adapter count each time. It then opens the book in picking mode and finally fills an empty
 * book for a second member. The editor and the pickers are built from the intents the previous
 * screen started. back hands each editor's result to the list by hand, because Robolectric does
 * not deliver it between separately built activities.
 */
package com.ralmerex.set;

import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.Address;
import com.ralmerex.set.adapter.AddressAdapter;
import com.ralmerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AddressAdminActivityTest {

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

    /** Hands the editor's result back to the list (request code 1), as the system does when the editor closes. */
    private static void back(AddressAdminActivity admin, Activity edit) throws InterruptedException {
        // Request code 1 is fixed here. The result code and data are whatever the editor set
        // before closing, and settle lets the list's reload finish.
        admin.onActivityResult(1, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ApiStandIn.settle();
    }

    @Test
    public void addressBookAddEditDeleteAndPickForAnOrder() throws Exception {
        AddressAdminActivity admin = Robolectric.buildActivity(AddressAdminActivity.class).setup().get();
        ApiStandIn.settle();
        RecyclerView list = admin.findViewById(R.id.recyclerview);
        // The logged-in member starts with two addresses in the server data.
        assertEquals(2, ((AddressAdapter) list.getAdapter()).getDataCount());
        JsonArray addresses = server.data.getAsJsonArray("addresses");

        // Edit the first one.
        Activity edit = Robolectric.buildActivity(AddressEditActivity.class, tap(admin, 0)).setup().get();
        ((EditText) edit.findViewById(R.id.etRealName)).setText("李雷");
        edit.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        back(admin, edit);
        assertEquals("李雷", addresses.get(0).getAsJsonObject().get("shipName").getAsString());
        // The zip code, not retyped, is kept.
        assertEquals("100022", addresses.get(0).getAsJsonObject().get("zipcode").getAsString());

        // Add one: a short mobile number is refused, then the region comes from the three pickers.
        admin.findViewById(R.id.btnAddress).performClick();
        ActivityController<AddressEditActivity> add = Robolectric.buildActivity(AddressEditActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup();
        ((EditText) add.get().findViewById(R.id.etRealName)).setText("韩梅梅");
        ((EditText) add.get().findViewById(R.id.etMobile)).setText("1391234567");
        ((EditText) add.get().findViewById(R.id.etAddr)).setText("江南大道1号");
        add.get().findViewById(R.id.btnSave).performClick();
        // A ten-digit mobile number is refused before any region is chosen or anything is saved.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.get().findViewById(R.id.etMobile)).setText("13912345678");
        add.get().findViewById(R.id.rlAddress).performClick();
        Activity province = Robolectric.buildActivity(SelectRegionActivity.class,
                shadowOf(add.get()).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // Takes province 2, then city 0, then area 1. The area screen's started intent goes back
        // into the same editor through the controller's newIntent.
        Activity city = Robolectric.buildActivity(SelectCityActivity.class, tap(province, 2)).setup().get();
        Activity area = Robolectric.buildActivity(SelectAreaActivity.class, tap(city, 0)).setup().get();
        add.newIntent(tap(area, 1));
        assertEquals("浙江省杭州市滨江区", ((TextView) add.get().findViewById(R.id.tvAddress)).getText().toString());
        add.get().findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        back(admin, add.get());
        JsonObject added = addresses.get(2).getAsJsonObject();
        assertEquals("滨江区", added.get("regionName").getAsString());
        // The added address stores the chosen area's name and id, and it is appended as the third
        // entry.
        assertEquals(330108, added.get("regionId").getAsInt());
        assertEquals(3, ((AddressAdapter) list.getAdapter()).getDataCount());

        // Delete the second one after confirming. It was the address kept for orders, which goes too; the
        // account's phone stays.
        PrefsStore.saveAddress(((AddressAdapter) list.getAdapter()).getItem(1));
        edit = Robolectric.buildActivity(AddressEditActivity.class, tap(admin, 1)).setup().get();
        edit.findViewById(R.id.btnDelete).performClick();
        // Deletion waits for the OK button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        back(admin, edit);
        assertEquals(2, addresses.size());
        assertEquals(2, ((AddressAdapter) list.getAdapter()).getDataCount());
        assertNull(PrefsStore.getAddress());
        assertEquals("13800000001", PrefsStore.getMobile());

        // Picking one for an order hands it back to the caller.
        Activity pick = Robolectric.buildActivity(AddressAdminActivity.class, new Intent().putExtra("flag", -5)).setup().get();
        ApiStandIn.settle();
        assertEquals("选择收货地址", ((TextView) pick.findViewById(R.id.tvBarTitle)).getText().toString());
        // After the deletion, position 1 holds the address added above.
        tap(pick, 1);
        Address picked = shadowOf(pick).getResultIntent().getParcelableExtra("address");
        assertEquals("韩梅梅", picked.getShipName());

        // A member with an empty book adds a first one: its row takes the empty page's place.
        ApiStandIn.logIn("13800000004");
        AddressAdminActivity empty = Robolectric.buildActivity(AddressAdminActivity.class).setup().get();
        ApiStandIn.settle();
        empty.findViewById(R.id.btnAddress).performClick();
        ActivityController<AddressEditActivity> first = Robolectric.buildActivity(AddressEditActivity.class,
                shadowOf(empty).getNextStartedActivity()).setup();
        ((EditText) first.get().findViewById(R.id.etRealName)).setText("赵六");
        ((EditText) first.get().findViewById(R.id.etMobile)).setText("13800000004");
        ((EditText) first.get().findViewById(R.id.etAddr)).setText("江南大道2号");
        first.get().findViewById(R.id.rlAddress).performClick();
        province = Robolectric.buildActivity(SelectRegionActivity.class, shadowOf(first.get()).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        city = Robolectric.buildActivity(SelectCityActivity.class, tap(province, 2)).setup().get();
        area = Robolectric.buildActivity(SelectAreaActivity.class, tap(city, 0)).setup().get();
        first.newIntent(tap(area, 1));
        first.get().findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        back(empty, first.get());
        RecyclerView book = empty.findViewById(R.id.recyclerview);
        // The first row now shows the new address's name in place of the empty page.
        assertEquals("赵六", ((TextView) row(book, 0).findViewById(R.id.tvRealName)).getText().toString());
    }
}
