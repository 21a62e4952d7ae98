/*
 * Drives the product form through creating and editing under Robolectric, against a ShopServer
 * that each test starts and stops and whose data JSON the tests inspect afterwards. Every UI step
 * that talks to the server is followed by ApiStandIn.settle() before its assertions. Uploads are
 * awaited by counting files under the product/ and video/ prefixes. Editing checks where prices
 * are saved and that saved pictures survive an added one.
 */
package com.ralmerex.product;

import static com.example.online.ApiStandIn.await;
import static com.example.online.ApiStandIn.media;
import static com.example.online.ApiStandIn.pick;
import static com.example.online.ApiStandIn.record;
import static com.example.online.ApiStandIn.row;
import static com.example.online.ApiStandIn.text;
import static com.example.online.ApiStandIn.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.internal.InternalRequestOperation;
import com.example.online.ApiStandIn;
import com.example.online.R;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddProductActivityTest {

    /** Where the OSS stand-in's bucket serves the uploads. */
    private static final String OSS = "https://czyimage.oss-cn-hangzhou.aliyuncs.com/";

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

    /**
     * The id is looked up under the given parent rather than the activity, so repeated rows that
     * share ids can be told apart.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** One SKU row of the multi-spec form: its colour, size, price and stock. */
    private static void sku(ViewGroup rows, int index, String color, String size, String price, String stock) {
        View row = rows.getChildAt(index);
        // llMultiType holds one field group per chosen spec; the test fills child 0 with the
        // colour and child 1 with the size, matching the two specs ticked in the spec dialog.
        ViewGroup specs = row.findViewById(R.id.llMultiType);
        type(specs.getChildAt(0), R.id.etValue, color);
        type(specs.getChildAt(1), R.id.etValue, size);
        type(row, R.id.etPrice, price);
        type(row, R.id.etStock, stock);
    }

    @Test
    public void publishMultiSkuProductWithPicturesAndVideo() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "front.jpg", "back.jpg");
        // Without a productId extra the form opens for a new product; the saveProduct extra
        // carries an endpoint URL.
        ActivityController<AddProductActivity> controller = Robolectric.buildActivity(AddProductActivity.class,
                new Intent().putExtra("saveProduct", "https://api.supplier.example/api/product/saveproduct")).setup();
        AddProductActivity add = controller.get();
        ApiStandIn.settle();
        // ossUploader is set some time after setup, and the picture and video uploads below need
        // it, so the test waits until the field is non-null.
        await(() -> ReflectionHelpers.getField(add, "ossUploader") != null);
        add.findViewById(R.id.btnEstablish).performClick();
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());

        // 服装 > T恤 comes back to the open form, which loads that type's brands, attributes and specs.
        add.findViewById(R.id.rlCategory).performClick();
        // Each picker page is built from the intent the previous page started.
        Activity cates = Robolectric.buildActivity(SelectCateActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        row((RecyclerView) cates.findViewById(R.id.recyclerview), 0).performClick();
        Activity children = Robolectric.buildActivity(SelectCateChildrenActivity.class, shadowOf(cates).getNextStartedActivity()).setup().get();
        row((RecyclerView) children.findViewById(R.id.recyclerview), 0).performClick();
        // The child page's started intent goes back to the still-open form through newIntent, so
        // the form receives the chosen category in onNewIntent rather than as an activity result.
        controller.newIntent(shadowOf(children).getNextStartedActivity());
        ApiStandIn.settle();
        assertEquals("服装>T恤", text(add, R.id.tvCateName));
        assertEquals("服装T恤纯棉", text(add, R.id.etProductName));

        add.findViewById(R.id.rlBrand).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelect)).performItemClick(null, 1, 1);
        assertEquals("简衣", text(add, R.id.tvBrandName));

        add.findViewById(R.id.rlSpec).performClick();
        RecyclerView specs = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        // Rows 1 and 2 of the spec dialog are ticked and saved, which gives the SKU rows two spec
        // fields each.
        row(specs, 1).performClick();
        row(specs, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        ViewGroup rows = add.findViewById(R.id.llMulti);
        sku(rows, 0, "白色", "M", "59", "10");
        // llAddSpec appends a row, so rows has a child at index 1 only after this click.
        add.findViewById(R.id.llAddSpec).performClick();
        sku(rows, 1, "黑色", "L", "69", "5");

        ((AdapterView<?>) add.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        // Both images are picked, and the test waits for both uploads under product/ before it
        // starts the video.
        pick(add, 2);
        await(() -> uploaded(server, "product/") == 2);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "show.mp4");
        add.findViewById(R.id.llAddVideo).performClick();
        pick(add, 1);
        await(() -> uploaded(server, "video/") == 1);

        add.findViewById(R.id.btnEstablish).performClick();
        ApiStandIn.settle();
        assertEquals("商品发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The newly published product is taken as the last entry of the server's products array.
        JsonObject saved = server.data.getAsJsonArray("products").get(server.data.getAsJsonArray("products").size() - 1).getAsJsonObject();
        assertEquals("服装T恤纯棉", saved.get("productName").getAsString());
        assertEquals(11, saved.get("shopid").getAsInt());
        assertEquals("简衣", saved.get("brandName").getAsString());
        // cprice is the first SKU row's price, 59; stocknum sums the rows' stock, 10 + 5 = 15.
        assertEquals(59.0, saved.get("cprice").getAsDouble(), 0);
        assertEquals(15, saved.get("stocknum").getAsInt());
        assertEquals("黑色", saved.getAsJsonArray("productskus").get(1).getAsJsonObject().get("speccolor").getAsString());
        String picture = saved.getAsJsonArray("productImages").get(0).getAsJsonObject().get("imagePath").getAsString();
        // imagePath is the full public URL; removing the bucket prefix leaves the key the server
        // stored under files.
        assertTrue(server.data.getAsJsonObject("files").has(picture.replace(OSS, "")));
        assertNotEquals(saved.getAsJsonArray("productImages").get(0).getAsJsonObject().get("pdtimageId"),
                saved.getAsJsonArray("productImages").get(1).getAsJsonObject().get("pdtimageId"));
        assertTrue(saved.get("videoPath").getAsString().startsWith(OSS + "video/"));
    }

    @Test
    public void editProductPrice() throws Exception {
        // A productId extra opens the form in edit mode for product 101, which shows in the edit
        // title and in the loaded name and category.
        AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        ApiStandIn.settle();
        assertEquals("商品编辑", text(edit, R.id.tvBarTitle));
        assertEquals("纯棉短袖T恤", text(edit, R.id.etProductName));
        assertEquals("服装>T恤", text(edit, R.id.tvCateName));
        ViewGroup rows = edit.findViewById(R.id.llMulti);
        assertEquals(4, rows.getChildCount());
        // A price begun with its decimal point.
        type(rows.getChildAt(0), R.id.etPrice, ".");
        // setText replaces the field's whole text, so row 0's price ends as 55, whatever the field
        // did with the lone point.
        type(rows.getChildAt(0), R.id.etPrice, "55");
        type(rows.getChildAt(0), R.id.etMkPrice, "89");
        edit.findViewById(R.id.btnEstablish).performClick();
        ApiStandIn.settle();

        assertEquals("商品修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = record(server, "products", "productId", 101);
        assertEquals(55.0, saved.get("cprice").getAsDouble(), 0);
        assertEquals(4, saved.getAsJsonArray("productskus").size());
        assertEquals(3, saved.getAsJsonArray("productImages").size());
        // For a multi-SKU product the market price is saved per SKU, as mktprice of productskus
        // entry 0.
        assertEquals(89.0, saved.getAsJsonArray("productskus").get(0).getAsJsonObject().get("mktprice").getAsDouble(), 0);

        // A single item (the rice, given to this shop) keeps the market price typed for it.
        record(server, "products", "productId", 103).addProperty("shopid", 11);
        AddProductActivity single = Robolectric.buildActivity(AddProductActivity.class,
                new Intent().putExtra("productId", 103)).setup().get();
        ApiStandIn.settle();
        type(single.findViewById(R.id.llMulti), R.id.etMkPrice, "66");
        single.findViewById(R.id.btnEstablish).performClick();
        ApiStandIn.settle();
        // For the single item the market price is saved on the product's own mktprice, not inside
        // productskus.
        assertEquals(66.0, record(server, "products", "productId", 103).get("mktprice").getAsDouble(), 0);
    }

    @Test
    public void editProductAddPictureKeepsSavedPictures() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "front.jpg");
        AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        ApiStandIn.settle();
        await(() -> ReflectionHelpers.getField(edit, "ossUploader") != null);
        AdapterView<?> grid = edit.findViewById(R.id.gridGallery);
        // The grid's last position is the one clicked to add a picture after the saved ones.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        pick(edit, 1);
        await(() -> uploaded(server, "product/") == 1);
        // The saved pictures were sent to the uploader again too: let their failed puts finish.
        ThreadPoolExecutor puts = ReflectionHelpers.getStaticField(InternalRequestOperation.class, "executorService");
        // Waiting until the SDK's shared upload pool has no running or queued task, then settling,
        // lets the callbacks of those puts run before publishing.
        await(() -> puts.getActiveCount() == 0 && puts.getQueue().isEmpty());
        ApiStandIn.settle();
        edit.findViewById(R.id.btnEstablish).performClick();
        ApiStandIn.settle();

        assertEquals("商品修改成功", ShadowToast.getTextOfLatestToast());
        // Three saved pictures plus the new one make four.
        assertEquals(4, record(server, "products", "productId", 101).getAsJsonArray("productImages").size());
    }
}
