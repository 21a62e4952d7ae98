/*
 * Publishes a goods item through the add-goods screen, reached from the goods admin screen's add
 * button, and checks the product saved on the server. Pickers the screen starts for a result, the
 * scanner and the category list, go through answered. It builds the requested activity, lets a
 * lambda act inside it and hands its result back. Attributes, warehouse and unit are picked from
 * the latest dialog's list on the screen itself. The first full submit fails because barcode P101
 * already exists, so a second scan with a new barcode is needed before the save goes through.
 */
package com.ralmerex.home;

import static com.example.online.ApiStandIn.media;
import static com.example.online.ApiStandIn.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import shopserver.ShopServer;

/**
 * The h2000dp qualifier runs the tests on a screen 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddGoodsActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        // Every test here acts as this logged-in member, so the login happens once in setUp.
        ApiStandIn.logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the screen the activity asked a result of, lets it answer and hands the answer back. */
    private static void answered(Activity from, Class<? extends Activity> type, Consumer<Activity> user) throws Exception {
        // Takes the next recorded request, so answered must follow the click that started the
        // picker.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity to = Robolectric.buildActivity(type, request.intent).setup().get();
        ApiStandIn.settle();
        // The lambda acts before the result is read, so whatever it clicks can set the result
        // handed back.
        user.accept(to);
        shadowOf(from).receiveResult(request.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        // The second settle lets the screen finish any request it makes after getting the answer,
        // before the caller checks.
        ApiStandIn.settle();
    }

    private static void scan(Activity goods, String barcode) throws Exception {
        // The scanner is answered with an empty lambda, so the barcode must already be in
        // scan.result when it starts.
        System.setProperty("scan.result", barcode);
        goods.findViewById(R.id.ivSys).performClick();
        answered(goods, MipcaActivityCapture.class, scanner -> { });
    }

    @Test
    public void publishGoodsWithBarcodeWarehouseAttributesAndPhotos() throws Exception {
        // Two images are placed in the media store for the gallery pick later on.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "goods1.jpg", "goods2.jpg");
        Activity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
        admin.findViewById(R.id.ibAdd).performClick();
        AddGoodsActivity goods = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        // The warehouse row is filled in when the screen loads.
        assertEquals("杭州分拨库", ((TextView) goods.findViewById(R.id.tvWarehouse)).getText().toString());
        goods.findViewById(R.id.btnAdd).performClick();
        // Submitting with no photo is refused first with a toast.
        assertEquals("请添加至少一张图片", ShadowToast.getTextOfLatestToast());

        // P101 is a barcode the server already has, which makes the first full submit fail.
        scan(goods, "P101");
        goods.findViewById(R.id.rlCategory).performClick();
        // 服装 > T恤, whose 材质 attribute starts at 纯棉.
        answered(goods, CategoryActivity.class, cates -> ((ListView) cates.findViewById(R.id.childrenList)).performItemClick(null, 0, 0));
        assertEquals("T恤", ((TextView) goods.findViewById(R.id.tvCategory)).getText().toString());
        // The goods name is built from the category name plus its attribute's first value: T恤 +
        // 纯棉.
        assertEquals("T恤纯棉", ((EditText) goods.findViewById(R.id.etGoodsName)).getText().toString());
        // The 材质 row opens its values; 涤纶 renames the goods.
        goods.findViewById(R.id.rlAttrs).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Picking 涤纶 at index 1 swaps the value part of the name.
        assertEquals("T恤涤纶", ((EditText) goods.findViewById(R.id.etGoodsName)).getText().toString());

        ((AdapterView<?>) goods.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        // Opens the gallery from the grid's first cell and picks the two images added above.
        pickFromGallery(goods, 2);
        // The grid shows both; the first is deleted there and not sent.
        AdapterView<?> grid = goods.findViewById(R.id.gridGallery);
        // The grid has one more cell than the two photos picked, and deleting the one at position
        // 0 leaves 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDel).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) goods.findViewById(R.id.etPrice)).setText("39");
        ((EditText) goods.findViewById(R.id.etStore)).setText("20");
        ((EditText) goods.findViewById(R.id.etWeight)).setText("0.3");
        // Warehouse index 1 is saved as store_id 2.
        goods.findViewById(R.id.rlWarehouse).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Unit index 8 is saved as 米.
        goods.findViewById(R.id.rlUnit).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 8, 8);
        goods.findViewById(R.id.rbYq).performClick();
        ((EditText) goods.findViewById(R.id.etStorePlace)).setText("A-01");
        goods.findViewById(R.id.btnAdd).performClick();
        ApiStandIn.settle();
        // The duplicate barcode is refused by the server with 该条形码的商品已存在, and the form stays as
        // filled in.
        assertEquals("该条形码的商品已存在", ShadowToast.getTextOfLatestToast());

        // Only the barcode changes; every other field from the failed attempt is sent again.
        scan(goods, "6901234567892");
        goods.findViewById(R.id.btnAdd).performClick();
        ApiStandIn.settle();
        assertEquals("商品发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(goods.isFinishing());
        // The newly saved product is the last products entry.
        JsonObject saved = server.data.getAsJsonArray("products").get(server.data.getAsJsonArray("products").size() - 1).getAsJsonObject();
        assertEquals("T恤涤纶", saved.get("productName").getAsString());
        assertEquals("6901234567892", saved.get("productsn").getAsString());
        assertEquals("米", saved.get("unit").getAsString());
        assertEquals(1, saved.get("saleState").getAsInt());
        assertEquals(2, saved.get("store_id").getAsInt());
        // Only the one photo left in the grid is saved.
        assertEquals(1, saved.getAsJsonArray("productImages").size());
        String picture = saved.getAsJsonArray("productImages").get(0).getAsJsonObject().get("imagePath").getAsString();
        // The image path is cut from goods/ onward to match a key in the server's files; a path
        // without goods/ would make substring throw.
        assertTrue(server.data.getAsJsonObject("files").has(picture.substring(picture.indexOf("goods/"))));
    }
}
