package com.ralmerex.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralmerex.util.ImageShare;
import com.example.online.R;

/**
 * Long-press menu of a picture: its one item saves the picture under DCIM/Czy.
 */
public class SavePicDialog {

    public static void show(final Context context, final String url) {
        new AlertDialog.Builder(context).setItems(new String[] { context.getString(R.string.save_picture) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // shareType 0 only saves the picture.
                        new ImageShare(context).downloadAndShare(new String[] { url }, 0);
                    }
                }).show();
    }
}
