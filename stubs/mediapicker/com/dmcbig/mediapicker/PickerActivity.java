// Stand-in for the dmcbig MediaPicker's com.dmcbig.mediapicker.PickerActivity (not served by any
// registry). It lists the images (select_mode 100) or videos (select_mode 102) of the shared
// storage from MediaStore, newest first and at most max_select_size bytes each, lets the user
// tick up to max_select_count of them, and returns them as the Media list "select_result" with
// result code 19901026.
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the matching files by name only, in a plain checkable list under a confirm button, and any
 * mode other than 102 lists images. A tick that would pass max_select_count is undone at once, so
 * with a count of 3 a fourth tap leaves three checked. Confirming returns the ticked Media in list
 * order.
 */
public class PickerActivity extends Activity {
    private final ArrayList<Media> media = new ArrayList<Media>();
    private ListView list;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("max_select_count", Integer.MAX_VALUE);
        long maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        Uri uri = getIntent().getIntExtra("select_mode", 100) == 102
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                MediaStore.MediaColumns.SIZE + " <= ?", new String[] { String.valueOf(maxSize) },
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                media.add(new Media(cursor.getString(0)));
                names.add(new File(cursor.getString(0)).getName());
            }
            cursor.close();
        }

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > maxCount) {
                    list.setItemChecked(position, false);
                }
            }
        });
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Media> selected = new ArrayList<Media>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < media.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(media.get(i));
                    }
                }
                setResult(19901026, new Intent().putParcelableArrayListExtra("select_result", selected));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
