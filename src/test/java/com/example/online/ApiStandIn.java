package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.PickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmerex.home.CustomGalleryActivity;
import com.ralmerex.myview.LoadingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

/** Starts the API stand-in for one test, points api.base at it, waits for the app's requests, and holds the screen helpers the tests share. */
public final class ApiStandIn {

    /** This test's queued requests not yet finished: a new counter per test, as an earlier test's requests may still end. */
    private static AtomicInteger pending = new AtomicInteger();

    /** The pay keyboard's keys for the digits 0 to 9 (the app names six "sex"). */
    private static final int[] PAY_KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
            R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
            R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};

    private ApiStandIn() {
    }

    /** A fresh stand-in from the seed data; call it in @Before, once the application exists. */
    public static ShopServer start() throws Exception {
        // Glide and FileProvider keep statics across the tests of one JVM, holding an earlier test's app directories;
        // LoadingHelper holds the loading dialog of a test that ended before its reply closed it.
        Glide.tearDown();
        ReflectionHelpers.setStaticField(LoadingHelper.class, "dialog", null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ShopServer server = new ShopServer(ShopServer.DEFAULT_DATA);
        System.setProperty("api.base", "http://127.0.0.1:" + server.start(0));
        AtomicInteger count = new AtomicInteger();
        pending = count;
        MyApplication.getSharedInstance().getRequestQueue().addRequestEventListener(
                new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                            count.incrementAndGet();
                        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                            count.decrementAndGet();
                        }
                    }
                });
        return server;
    }

    /** Logs in through the app's own login screen, as a user would; the seeded passwords are 123456. */
    public static LoginActivity logIn(String mobile) throws InterruptedException {
        return logIn(mobile, "123456");
    }

    /** Logs in with this password through the login screen and returns that screen, to read what it did. */
    public static LoginActivity logIn(String mobile, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).setIsTaskRoot(false); // opened over the screen that asks for a login
        return logIn(login, mobile, password);
    }

    /** Logs in on this login screen and returns it. */
    public static LoginActivity logIn(LoginActivity login, String mobile, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        return login;
    }

    /** Idles the main looper until every queued request has finished and delivered its reply. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (pending.get() > 0 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds: the OSS client works on its own threads. */
    public static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Copies the stand-in's first product under new ids, from 201, until it holds this many products. */
    public static void products(ShopServer server, int count) {
        JsonArray products = server.data.getAsJsonArray("products");
        for (int id = 201; products.size() < count; id++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("productId", id);
            products.add(product);
        }
    }

    /** The stand-in's record in this table whose int key has this value; null when there is none. */
    public static JsonObject record(ShopServer server, String table, String key, int id) {
        for (JsonElement record : server.data.getAsJsonArray(table)) {
            if (record.getAsJsonObject().get(key).getAsInt() == id) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the EditText with this id on the screen. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types a pay PIN on the latest dialog's password keyboard; the sixth digit sends it. */
    public static void typePin(String pin) {
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char digit : pin.toCharArray()) {
            keyboard.findViewById(PAY_KEYS[digit - '0']).performClick();
        }
    }

    /** Taps row i of the screen's recyclerview (laid out at 480x800) and returns the intent it starts. */
    public static Intent tap(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view with this id, checks that it starts that screen, builds the screen and waits for its data. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Shows the fragment in a bare FragmentActivity and waits for its data. */
    public static FragmentActivity host(Fragment fragment) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return activity;
    }

    /** The first fragment of this type that the activity holds; null when there is none. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Selects a tab of the screen's TabLayout (R.id.tl), waits, and returns the view of its fragment of this type. */
    public static View page(FragmentActivity activity, int tab, Class<? extends Fragment> type) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tl)).getTabAt(tab).select();
        settle();
        Fragment fragment = fragment(activity, type);
        return fragment == null ? null : fragment.getView();
    }

    /** The left margin that a screen's tab-width code gave tab i of the TabLayout tabs. */
    public static int tabMargin(View tabs, int i) {
        return ((ViewGroup.MarginLayoutParams) ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i).getLayoutParams()).leftMargin;
    }

    /** The row at this adapter position of the recyclerview on a tab's page. */
    public static View pageRow(View page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of a ListView laid out on a 1080x1920 screen. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** A row of a RecyclerView laid out 1080 wide and at most 3000 high. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /** A row of a RecyclerView once the whole screen is laid out at 1080x1920. */
    public static View row(Activity activity, RecyclerView list, int position) {
        layOut(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the screen out at 1080x1920, flings the list to its end and waits for the page that this asks for. */
    public static void flingToEnd(Activity activity, RecyclerView list) throws InterruptedException {
        layOut(activity);
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the one shown view of a fragment's page, such as its error view, whose tap loads again. */
    public static void tapShownPage(Fragment fragment) {
        ViewGroup page = (ViewGroup) fragment.getView();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
                page.getChildAt(i).performClick();
            }
        }
    }

    /** The list's rows, without its load-more footer. */
    public static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The view showing exactly this text, searched for from this view down; null when there is none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pictures (or videos) added to the device's MediaStore, which the media pickers list. */
    public static void media(Uri collection, String... names) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : names) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", bytes);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.SIZE, bytes.size());
            try (Cursor row = resolver.query(resolver.insert(collection, values), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes.toByteArray());
            }
        }
    }

    /** Ticks the first files in the media picker the screen opened and hands them back. */
    public static void pick(Activity screen, int count) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            ((ListView) layout.getChildAt(1)).performItemClick(null, i, i);
        }
        layout.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Ticks the pictures (all there are) in the gallery the screen opened, after its camera cell, and hands them back. */
    public static void pickFromGallery(Activity screen, int count) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(request.intent)).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        await(() -> grid.getAdapter().getCount() == count + 1);
        for (int i = 1; i <= count; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** How many files the OSS stand-in's bucket holds under this prefix. */
    public static int uploaded(ShopServer server, String prefix) {
        int count = 0;
        for (String key : server.data.getAsJsonObject("files").keySet()) {
            count += key.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }
}
