/*
 * Shows a full-width bottom dialog that lists Specification items in a vertical RecyclerView with
 * custom dividers, plus cancel and save buttons. The constructor captures the default display, and
 * build() inflates the layout and creates the adapter and the dialog. setTitle, setCancelable,
 * setCanceledOnTouchOutside, setSpecifications, show and dismiss all need build() to have run
 * first. Item taps and the save button are forwarded to the SpecificationListener given by
 * setListener. Cancel only dismisses, and saving does not close the dialog on its own.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralmerex.model.Specification;
import com.ralmerex.model.SpecificationListener;
import com.ralmerex.product.adapter.SpecificationAdapter;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

public class SpecificationDialog {
    private Context context;
    /**
     * Read in build() to give the content a minimum width equal to the screen width.
     */
    private Display display;
    private Dialog dialog;
    private TextView titleView;
    private TextView cancelView;
    private TextView saveView;
    private List<String> labels;
    private boolean titleShown = false;
    private RecyclerView recyclerView;
    private SpecificationAdapter adapter;
    /**
     * Must be set before the user taps save or an item, since both click handlers call it without
     * a null check.
     */
    private SpecificationListener listener;

    public SpecificationDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public SpecificationDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select,
                null);
        // Forces the content to span the display, so the dialog fills the screen width.
        view.setMinimumWidth(display.getWidth());
        titleView = (TextView)view.findViewById(R.id.tvTitle);
        cancelView = (TextView)view.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        saveView = (TextView)view.findViewById(R.id.tvSave);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSave();
            }
        });
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with no data; items arrive through setSpecifications, which replaces
        // the whole list each time.
        adapter = new SpecificationAdapter(context, null, false);
        adapter.setOnItemClickListener(new OnItemClickListener<Specification>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Specification specification, int position) {
                // Passes the adapter position and the tapped item straight to the listener; this
                // dialog keeps no selection state of its own.
                listener.onItemClick(position, specification);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchoring to the left and bottom with zero x and y offsets places the window flush with
        // the bottom-left corner. With the full-width content it sits along the bottom edge of the
        // screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;
        dialogWindow.setAttributes(params);
        return this;
    }

    /**
     * Makes the title view visible before setting its text; it needs build() to have run, since
     * titleView is only assigned there.
     */
    public SpecificationDialog setTitle(String title) {
        titleShown = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public SpecificationDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    public SpecificationDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
    public void setSpecifications(List<Specification> specifications) {
        adapter.replaceAll(specifications);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Does the same as show().
     */
    public void showDialog() {dialog.show();}

    public void dismiss() {
        dialog.dismiss();
    }

    public void setListener(SpecificationListener listener) {
        this.listener = listener;
    }
}
