/*
 * A builder for an AlertDialog list of share choices. build() must come first, because it creates
 * the builder that the other setters use. setListener maps the tapped row to a share type. show()
 * applies the outside-touch setting to the dialog it creates.
 */
package com.ralmerex.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.online.R;

/**
 * Asks where to share: the listener gets the ImageShare share type of the choice (-1 WeChat chat,
 * -2 WeChat timeline, 0 save only).
 */
public class ShareDialog {
    /**
     * Row i of R.array.share_choices maps to SHARE_TYPES[i], so that array must list its choices
     * in the same order.
     */
    private static final int[] SHARE_TYPES = { -1, -2, 0 };

    private Context context;
    private AlertDialog.Builder builder;
    private boolean canceledOnTouchOutside;

    public ShareDialog(Context context) {
        this.context = context;
    }

    public ShareDialog build() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public ShareDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
        // Kept until show(), because this setting belongs to the dialog, not the builder.
        canceledOnTouchOutside = cancel;
        return this;
    }

    public ShareDialog setListener(final ShareChoiceListener listener) {
        builder.setItems(R.array.share_choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, tapping row 1 passes -2.
                listener.onClick(SHARE_TYPES[which]);
            }
        });
        return this;
    }

    public void show() {
        builder.show().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public interface ShareChoiceListener {
        void onClick(int shareType);
    }
}
