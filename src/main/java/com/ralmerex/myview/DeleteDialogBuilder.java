/*
 * Builds a confirm dialog from the dialog_confirm layout and shows it. build() must run before any
 * setter, disableBackCancel() or show(), since those reach the views and Dialog that build()
 * creates; calling them earlier fails on a null field. Setters return the builder so calls chain,
 * and setOkListener may come before or after build because the OK click reads okListener only when
 * tapped.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

/**
 * Confirm dialog: the OK button closes it and then calls the OK listener; cancel only closes it.
 */
public class DeleteDialogBuilder {
    private Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView contentText;
    private TextView okButton;
    private TextView cancelButton;
    private View.OnClickListener okListener;

    public DeleteDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout with no parent, takes the four text views and wraps the view in a new
     * Dialog; calling it again replaces the views and the dialog, dropping any text set before.
     */
    public DeleteDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        titleText = (TextView) view.findViewById(R.id.tvDialogTitle);
        contentText = (TextView) view.findViewById(R.id.tvDialogContent);
        okButton = (TextView) view.findViewById(R.id.btnDialogOk);
        cancelButton = (TextView) view.findViewById(R.id.btnDialogCancel);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public DeleteDialogBuilder setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public DeleteDialogBuilder setContent(String content) {
        contentText.setText(content);
        // The content view is made visible here, so content shows only where setContent is called
        // if the layout starts it hidden.
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public DeleteDialogBuilder setOkText(String text) {
        okButton.setText(text);
        return this;
    }

    public DeleteDialogBuilder setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public DeleteDialogBuilder setOkListener(View.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public DeleteDialogBuilder hideCancel() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    /** The back key no longer closes the dialog. */
    public void disableBackCancel() {
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }
}
