/*
 * Shows cart rows, each with a checkbox that mirrors the Cart's isOk flag and a quantity label
 * that opens an edit dialog. The list comes in through setCarts and is read by index in getItem
 * and getView. Tapping the quantity records the row position and opens a dialog whose OK button
 * writes the typed text into that label.
 */
package com.ralmerex.set.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.model.Cart;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CartAdapter extends BaseAdapter {
    private Context context;
    private List<Cart> carts;
    /**
     * Position of the row whose quantity label was last tapped; it is set in the click handler.
     */
    private int clickedPosition;

    public CartAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the list; it does not call notifyDataSetChanged.
     */
    public void setCarts(List<Cart> carts) {
        this.carts = carts;
    }

    /**
     * The row count is fixed at five, independent of the size of carts; getItem and getView read
     * carts at each of those positions.
     */
    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return carts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppUtils.logNoOp("position>>>" + position);
        CartViewHolder viewHolder = null;
        Cart cart = carts.get(position);
        if (convertView == null) {
            viewHolder = new CartViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbOk);
            // The dialog is handed the tapped label itself, so OK updates that view directly.
            viewHolder.numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    showEditNumberDialog((TextView) v);
                }
            });

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CartViewHolder) convertView.getTag();
        }
        // Every bind sets the checkbox from isOk, where 0 is unchecked and any other value is
        // checked, and keeps the Cart as the checkbox's tag.
        viewHolder.checkBox.setTag(cart);
        if (cart.getIsOk() == 0) {//1 选中 0 不选中
            viewHolder.checkBox.setChecked(false);
        } else {
            viewHolder.checkBox.setChecked(true);
        }
        return convertView;
    }

    class CartViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView stockView;
        TextView specView;
        TextView priceView;
        TextView numberView;
        Button editButton;
        Button deleteButton;
    }

    /**
     * Requires the context to be an Activity, because the dialog width comes from its default
     * display: display width minus 100 pixels, so 1080 becomes 980.
     */
    private void showEditNumberDialog(final TextView numberView) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.edit_number_dialog, null);
        final EditText editText = (EditText) layout.findViewById(R.id.etNumber);

        // The window size is adjusted after show(), and the inflated layout is then set as its
        // content.
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth() - 100;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setContentView(layout);

        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the label text changes; the typed value is not checked and is not stored
                // into the Cart.
                numberView.setText(editText.getText().toString());
            }
        });
        layout.findViewById(R.id.btnCanl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
