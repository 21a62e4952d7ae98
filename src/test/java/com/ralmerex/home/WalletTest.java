/*
 * Robolectric tests of the wallet screens: the balance and the pages it links to, the bank-card
 * list with adding, editing and deleting, and a withdrawal confirmed with the pay password. Each
 * test starts its own shop server and logs in an account, and after each step settles the app's
 * requests. Results are checked both on screen and in server.data, the server's JSON store, which
 * changes as the app's requests are handled. Screens reached by a click are built from the intent
 * the previous screen started, as the system would.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.text;
import static com.example.online.ApiStandIn.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.Address;
import com.ralmerex.model.Bank;
import com.ralmerex.util.JsonUtils;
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

/** The wallet: balance and its pages, bank cards, withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Started before and stopped after each test; its data is read directly to check what requests
     * changed.
     */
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
    public void walletShowsTheBalanceAndOpensItsPagesAsStaffPrivilegesAllow() throws Exception {
        ApiStandIn.logIn("13800000001");
        MyAssetsActivity wallet = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
        // Waits for the balance request before tvAssets is read.
        ApiStandIn.settle();
        assertEquals("500.00", text(wallet, R.id.tvAssets));
        wallet.findViewById(R.id.rlBank).performClick();
        // The rows open a web page whose address is passed as the urlStr extra.
        assertTrue(shadowOf(wallet).getNextStartedActivity().getStringExtra("urlStr").contains("/My/BankList"));
        wallet.findViewById(R.id.btnSave).performClick();
        assertTrue(shadowOf(wallet).getNextStartedActivity().getStringExtra("urlStr").contains("/My/FundsDetail"));

        // A staff account sees its employer's wallet; without the Withdraw and Platcapital01 privileges, no withdrawal rows.
        ApiStandIn.logIn("13800000004");
        // A new activity is built because the old one loaded the first account's wallet.
        wallet = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
        ApiStandIn.settle();
        // Same 500.00 as before: the staff account sees its employer's balance.
        assertEquals("500.00", text(wallet, R.id.tvAssets));
        assertEquals(View.GONE, wallet.findViewById(R.id.rlWithdrawals).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.rlTxjl).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void bankCardsListAddEditDelete() throws Exception {
        ApiStandIn.logIn("13800000001");
        // The "manage" flag opens the list in the mode where a tap opens a card for editing.
        ActivityController<BankSelectActivity> controller = Robolectric.buildActivity(BankSelectActivity.class,
                new Intent().putExtra("flag", "manage")).setup();
        BankSelectActivity cards = controller.get();
        ApiStandIn.settle();
        ListView list = cards.findViewById(R.id.lvAddress);
        // Two cards come from the server's seeded data.
        assertEquals(2, list.getAdapter().getCount());

        // Edit the first card: the holder's name.
        list.performItemClick(null, 0, 0);
        // The edit screen is built from the intent the list tap started, so it gets the tapped
        // card's extras.
        BankEditActivity edit = Robolectric.buildActivity(BankEditActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        assertEquals("工商银行", text(edit, R.id.tvBankName));
        ((EditText) edit.findViewById(R.id.etAccountName)).setText("张三丰");
        edit.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // A live reference into the server's store, so later asserts on it see later changes.
        JsonArray banks = server.data.getAsJsonArray("banks");
        assertEquals("张三丰", banks.get(0).getAsJsonObject().get("accountName").getAsString());

        // Add one: a short card number is refused before anything is sent, then a bank is picked.
        cards.findViewById(R.id.ibAdd).performClick();
        BankEditActivity add = Robolectric.buildActivity(BankEditActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etAccountName)).setText("张三");
        ((EditText) add.findViewById(R.id.etBankCardno)).setText("6217123");
        add.findViewById(R.id.btnSave).performClick();
        // Seven digits are refused; the toast is the only effect, and the store still holds two
        // cards until the later save.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etBankCardno)).setText("6217000011112222");
        // The bank picker dialog lists banks; item 1 is 中国银行.
        add.findViewById(R.id.rlBank).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, 1, 1);
        add.findViewById(R.id.btnSave).performClick();
        ApiStandIn.settle();
        // The new card is appended after the two seeded ones, at index 2.
        JsonObject added = banks.get(2).getAsJsonObject();
        assertEquals("中国银行", added.get("bankName").getAsString());
        // Worked: 6217000011112222 is stored grouped in fours as "6217 0000 1111 2222".
        assertEquals("6217 0000 1111 2222", added.get("bankAccount").getAsString());
        // Delivers the edit screen's started intent back to the list, which then reloads and shows
        // three cards.
        controller.newIntent(shadowOf(add).getNextStartedActivity());
        ApiStandIn.settle();
        assertEquals(3, list.getAdapter().getCount());

        // Delete the second card after confirming; it was the card picked for withdrawals, and the picked address,
        // its default flag and phone, and the account's phone stay.
        PrefsStore.saveAddress(JsonUtils.fromJson("{\"shipaddressId\":7,\"regionId\":3,\"isDefault\":1,\"mobile\":\"13900000009\"}", Address.class));
        // Marks the card at index 1 as the one picked for withdrawals.
        PrefsStore.saveBank((Bank) list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        BankEditActivity delete = Robolectric.buildActivity(BankEditActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        ApiStandIn.settle();
        assertEquals("已删除该银行卡", ShadowToast.getTextOfLatestToast());
        // Removing index 1 of three leaves two, so the added 中国银行 card moves from index 2 to 1.
        assertEquals(2, banks.size());
        assertEquals("中国银行", banks.get(1).getAsJsonObject().get("bankName").getAsString());
        // The picked card is cleared because it was the one deleted.
        assertNull(PrefsStore.getBank());
        // The saved address, including its default flag and phone, and the account phone are
        // untouched by the delete.
        assertEquals(3, PrefsStore.getAddress().getRegionId());
        assertEquals(1, PrefsStore.getAddress().getIsDefault());
        assertEquals("13900000009", PrefsStore.getAddress().getMobile());
        assertEquals("13800000001", PrefsStore.getMobile());
    }

    @Test
    public void withdrawToABankCardWithThePayPassword() throws Exception {
        ApiStandIn.logIn("13800000001");
        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent().putExtra("money", 500.0)).setup().get();
        ApiStandIn.settle();
        assertEquals("工商银行", text(withdraw, R.id.tvBankName));
        // Only the last four digits of the default card are shown.
        assertEquals("尾号7890", text(withdraw, R.id.tvBankCardno));

        ((EditText) withdraw.findViewById(R.id.etPrice)).setText("120");
        withdraw.findViewById(R.id.btnSave).performClick();
        // typePin enters the six digits into the pay-password input that the save button opened.
        typePin("999999");
        ApiStandIn.settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        withdraw.findViewById(R.id.btnSave).performClick();
        typePin("123456");
        ApiStandIn.settle();
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isFinishing());
        JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // Worked: 500.00 minus the 120 withdrawn leaves 380.00 on the server.
        assertEquals("380.00", user.get("balance").getAsBigDecimal().toPlainString());
    }
}
