package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.online.R;

/**
 * The one progress dialog of the app: show() opens it over the given screen and dismiss() closes
 * it. Opening it again first closes the one already open.
 */
public class LoadingHelper {

    private static Dialog dialog;

    public static void show(Context context) {
        showWithMessage(null, context);
    }

    /** A null message keeps the layout's default text. */
    public static void showWithMessage(String message, Context context) {
        dismiss();
        dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(R.layout.sf_view_custom_progress_dialog);
        if (message != null) {
            ((TextView) dialog.findViewById(R.id.tvLoadingMessage)).setText(message);
        }
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }
}
