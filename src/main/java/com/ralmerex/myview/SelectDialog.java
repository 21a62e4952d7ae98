/*
 * A builder for a list-choice dialog. build() inflates the layout, finds the title and list and
 * creates the Dialog. setTitle, setItems, setItemClickListener and show follow on the same object.
 * A tap on a row passes its position to the ItemClickListener. build(View) instead wraps a view
 * from the caller.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.ItemClickListener;
import com.example.online.R;

import java.util.List;

/**
 * List-choice dialog: a tap on an item passes its position to the ItemClickListener. The listener
 * closes the dialog itself. build(View) shows a caller's own list instead.
 */
public class SelectDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleText;
    private ListView listView;
    private ItemClickListener listener;

    public SelectDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before setTitle, setItems, show or dismiss, which use the fields it sets.
     */
    public SelectDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        titleText = (TextView) view.findViewById(R.id.tvSelectTitle);
        listView = (ListView) view.findViewById(R.id.lvSelect);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row's index in the list given to setItems; the listener must
                // be set before the first tap.
                listener.onItemClick(position);
            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    /** A dialog that shows the caller's own view in place of the titled list. */
    public SelectDialog build(View view) {
        // titleText and listView stay unset on this path, so setTitle and setItems work only after
        // build().
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public SelectDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public void setItems(List<String> items) {
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
