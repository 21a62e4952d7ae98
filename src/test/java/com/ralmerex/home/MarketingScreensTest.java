/*
 * Drives two screens that no other screen opens, building each straight from its class with
 * Robolectric: the ad gallery and the culture category strip. The gallery receives its ads as a
 * parcelable list under the "advertisements" extra. Each ad is made by ad(), which writes the
 * fields into a Parcel and reads them back through Advertisement1.CREATOR, so the activity gets
 * objects built the same way the intent would carry them.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.example.online.R;
import com.ralmerex.model.Advertisement1;
import com.ralmerex.myview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The marketing screens that no other screen opens, started from their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class MarketingScreensTest {

    @Test
    public void adGalleryRoutesATappedAd() {
        ArrayList<Advertisement1> ads = new ArrayList<Advertisement1>();
        // The two ads differ in target type, 0 and 6, and the type-6 ad has an empty target; the
        // tap below goes to the type-6 one.
        ads.add(ad(0, "https://m.shop.example/activity/spring"));
        ads.add(ad(6, ""));
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent().putParcelableArrayListExtra("advertisements", ads)).setup().get();
        Gallery gallery = activity.findViewById(R.id.pic_gallery);
        // Two ads give two gallery items and two children in the vb layout.
        assertEquals(2, gallery.getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());
        assertEquals("6跳过", ((Button) activity.findViewById(R.id.btnClose)).getText().toString());
        // Position 1 is the type-6 ad. Its tap must start FlashSaleVarietiesActivity and close the
        // gallery.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        assertEquals(FlashSaleVarietiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Without ads it closes at once.
        AdvertisementActivity empty = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent().putExtra("from", "home")).setup().get();
        // This intent has a "from" extra but no "advertisements" list, and the activity finishes
        // during setup.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void cultureGridSelectsATappedCategory() {
        AncientCultureActivity activity = Robolectric.buildActivity(AncientCultureActivity.class).setup().get();
        HorizontalListView grid = activity.findViewById(R.id.cateListView);
        ListAdapter adapter = grid.getAdapter();
        // The category strip holds three entries.
        assertEquals(3, adapter.getCount());
        // Selection is read from fresh views that the adapter builds after the click. Only entry 2
        // is selected, so the choice is kept by the adapter and not by the clicked view.
        grid.performItemClick(adapter.getView(2, null, grid), 2, 2);
        assertTrue(adapter.getView(2, null, grid).findViewById(R.id.tvCate).isSelected());
        assertFalse(adapter.getView(0, null, grid).findViewById(R.id.tvCate).isSelected());
    }

    /** An ad as it travels in the intent: id, name, picture, target type, target. */
    private static Advertisement1 ad(int type, String target) {
        // Each field is written in the order the javadoc lists: the type fills both the id and the
        // target type. For example, ad(6, "") yields id 6, name "广告6", picture .../6.jpg, target
        // type 6 and an empty target.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeString("广告" + type);
        parcel.writeString("https://img.shop.example/ad/" + type + ".jpg");
        parcel.writeInt(type);
        parcel.writeString(target);
        // The write has moved the parcel position past the data, so it is rewound to 0 before
        // CREATOR reads.
        parcel.setDataPosition(0);
        return Advertisement1.CREATOR.createFromParcel(parcel);
    }
}
