/*
 * Robolectric unit tests of shared widgets: the pull-to-refresh layout with its load-more list,
 * the load page that switches among its loading, error, empty and content views, a header-keeping
 * product adapter, and the delete confirm dialog. Each test builds the widgets by hand inside a
 * plain activity and records callbacks in calls, then asserts on their order. Touches are
 * synthesized, and pages and rows are read back as text through the recursive text helper.
 */
package com.ralmerex.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.online.ApiStandIn;
import com.example.online.R;
import com.ralmerex.home.adapter.ActivityProductAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules that the list screens, load pages and confirm dialogs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PageAndListRulesTest {

    private Activity activity;
    /**
     * Callback names in call order; JUnit makes a new instance per test, so it starts empty in
     * each.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MotionEvent touch(int action, float y) {
        // An event at x 10 and the given y, stamped now, with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    private void pull(PullToRefreshLayout layout, float distance) {
        // One drag: press at the top, move down by distance, release there.
        layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        layout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, distance));
        layout.onTouchEvent(touch(MotionEvent.ACTION_UP, distance));
    }

    @Test
    public void pullPastTheThresholdRefreshesAndTheEndOfTheListLoadsMore() {
        PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
        PullableListView list = new PullableListView(activity, null);
        layout.addView(list);
        layout.setOnRefreshListener(pulled -> calls.add("refresh"));
        list.setOnLoadListener(loaded -> calls.add("more"));
        activity.setContentView(layout);

        // Distances are in dp, converted to pixels for this screen.
        float density = activity.getResources().getDisplayMetrics().density;
        pull(layout, 100 * density);
        assertEquals(Collections.emptyList(), calls);
        // 100dp is too short to refresh, 130dp is far enough, so the threshold lies between them.
        pull(layout, 130 * density);
        assertEquals(Collections.singletonList("refresh"), calls);

        calls.clear();
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setHasMoreData(true);
        // Two rows in a 2000-pixel list leave the end of the list on screen.
        list.layout(0, 0, 480, 2000);
        list.onScrollChanged(0, 0, 0, 0);
        // The second scroll adds nothing: one load is in progress until finishLoading.
        list.onScrollChanged(0, 0, 0, 0);
        assertEquals(Collections.singletonList("more"), calls);
        list.finishLoading();
        list.setHasMoreData(false);
        // With no more data, reaching the end loads nothing.
        list.onScrollChanged(0, 0, 0, 0);
        assertEquals(1, calls.size());
    }

    @Test
    public void loadPageShowsThePageOfTheLoadStateAndTheErrorPageRetries() {
        // An array so the anonymous page reads the state as the test changes it.
        final LoadPageView.LoadState[] state = {LoadPageView.LoadState.ERROR};
        LoadPageView page = new LoadPageView(activity, R.layout.loadpage_loading, R.layout.loadpage_error,
                R.layout.loadpage_empty) {
            @Override
            protected LoadState loadState() {
                return state[0];
            }

            @Override
            protected View createSuccessView() {
                TextView content = new TextView(getContext());
                content.setText("content");
                return content;
            }
        };
        page.setOnClickListener(v -> calls.add("retry"));
        // Before load() the loading view is the one shown.
        assertEquals("[" + activity.getString(R.string.loading) + "]", visible(page));

        page.load();
        assertEquals("[" + activity.getString(R.string.load_error) + "]", visible(page));
        // The last child is the error view; its click reaches the page's listener.
        page.getChildAt(page.getChildCount() - 1).performClick();
        assertEquals(Collections.singletonList("retry"), calls);

        state[0] = LoadPageView.LoadState.EMPTY;
        page.load();
        assertEquals("[" + activity.getString(R.string.load_empty) + "]", visible(page));
        state[0] = LoadPageView.LoadState.SUCCESS;
        page.load();
        assertEquals("[content]", visible(page));
    }

    @Test
    public void replacingTheRowsOfAListWithAHeaderKeepsTheHeaderFirst() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ActivityProductAdapter adapter = new ActivityProductAdapter(activity, null, true);
        list.setAdapter(adapter);
        activity.setContentView(list);
        TextView header = new TextView(activity);
        header.setText("header");
        // As the flash-sale round's list: the countdown header and the first page come together.
        adapter.addHeader(header);
        // replaceAll swaps the rows but must leave the header in place.
        adapter.replaceAll(products("a", "b"));
        assertEquals("[header, a, b]", rows(list));
        adapter.replaceAll(products("c", "d", "e"));
        assertEquals("[header, c, d, e]", rows(list));
    }

    private static List<Product> products(String... names) {
        List<Product> products = new ArrayList<Product>();
        for (String name : names) {
            // A product with only its name, parsed from JSON.
            products.add(JsonUtils.fromJson("{\"productName\":\"" + name + "\"}", Product.class));
        }
        return products;
    }

    /** The texts of the laid-out rows, top to bottom, without the loading row. */
    private static String rows(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        // Stops one short of the count to skip the loading row at the end.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = ApiStandIn.row(list, i);
            View name = row.findViewById(R.id.tvGoodsName);
            // The header has no tvGoodsName, so the whole row's text is used.
            texts.add(text(name == null ? row : name));
        }
        return texts.toString();
    }

    /** The texts of the visible pages of a load page. */
    private static String visible(ViewGroup page) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                texts.add(text(child));
            }
        }
        return texts.toString();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String text = "";
        // Concatenates the texts of nested TextViews depth first; a view that is neither gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void deleteDialogConfirmCallsBackAndCancelDoesNot() {
        new DeleteDialogBuilder(activity).build().setTitle("删除地址").setOkListener(v -> calls.add("ok")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogCancel).performClick();
        // Cancel closes the dialog without calling the OK listener.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.emptyList(), calls);

        new DeleteDialogBuilder(activity).build().setTitle("删除地址").setOkListener(v -> calls.add("ok")).show();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除地址", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnDialogOk).performClick();
        // OK closes the dialog and calls the listener once.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("ok"), calls);
    }
}
