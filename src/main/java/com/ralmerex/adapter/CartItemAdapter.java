/*
 * Binds each ShopCart of one shop into a cart row showing its name, code, quantity, price, image,
 * verify badge, spec and selection icon. Click handlers change the ShopCart directly: they toggle
 * its selection or move its count between 1 and the stock count. They then report to the shared
 * CartChangeListener, with onItemChanged for each real count change and onTotalChanged after every
 * selection or plus/minus click. Tapping the quantity opens a dialog whose text a TextWatcher
 * keeps in range, and only OK writes the new count back. Each clickable view carries its item in
 * its tag, so handlers act on the item bound when the click happens.
 */
package com.ralmerex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.model.ShopCart;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class CartItemAdapter extends ItemClickAdapter<ShopCart> {

    /**
     * Used to inflate views, load images, start activities and build the dialog; showNumberDialog
     * casts it to Activity.
     */
    private Context context;
    List<ShopCart> items;

    /**
     * Called from every click handler without a null check, so it must be non-null before any row
     * is clicked.
     */
    private CartChangeListener listener;

    public CartItemAdapter(Context context, List<ShopCart> mData, CartChangeListener mListener) {
        super(context, mData, false);
        this.context = context;
        this.items = mData;
        listener = mListener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_cart_chiren;
    }

    /**
     * Runs each time a row is bound; rows are recycled, so each visibility and enabled state is
     * set in both branches so that nothing carries over from the previous item.
     */
    @Override
    protected void convert(BaseViewHolder holder, final ShopCart item, final int position) {
        holder.setOnClickListener(R.id.rlProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Concatenation turns a null name into the text "null" rather than throwing.
        holder.setText(R.id.tvName, item.getProductName() + "");
        holder.setText(R.id.tvGoodsSn, "编码：" + item.getProductSn() + "");
        holder.setText(R.id.tvNumber, item.getNums() + "");
        holder.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(item.getCprice()) + "");
        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        holder.findView(R.id.tvName).setTag(item);
        holder.setOnClickListener(R.id.tvName, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", item.getProductId()));
            }
        });
        // Only the value 1 shows the badge.
        if (item.getIsSupportVerify() == 1) {
            holder.findView(R.id.tvSupportVerify).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tvSupportVerify).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getSpecDesc())) {
            holder.setText(R.id.tvSpec, "规格：" + item.getSpecDesc());
            holder.findView(R.id.tvSpec).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tvSpec).setVisibility(View.GONE);
        }

        if (item.isSelect()) {
            ((ImageView) holder.findView(R.id.ivCart)).setImageResource(R.drawable.icon_xzsa);
        } else {
            ((ImageView) holder.findView(R.id.ivCart)).setImageResource(R.drawable.icon_xzs);
        }
        // The handler reads the item back from the tag instead of the captured parameter.
        holder.findView(R.id.ivCart).setTag(item);
        // Flips the item's own flag and reports the total; the checkbox image itself is not
        // redrawn here.
        holder.setOnClickListener(R.id.ivCart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCart cart = (ShopCart) v.getTag();
                if (cart.isSelect()) {
                    cart.setSelect(false);
                } else {
                    cart.setSelect(true);
                }
                listener.onTotalChanged();
            }
        });

        // This check disables plus only when the count equals stock exactly; a count above stock
        // leaves it enabled, but the handler's nums < stock check then blocks any increase.
        if (item.getStockNum() == item.getNums()) {
            holder.findView(R.id.ivAdd).setEnabled(false);
        } else {
            holder.findView(R.id.ivAdd).setEnabled(true);
        }


        holder.findView(R.id.ivAdd).setTag(item);
        holder.setOnClickListener(R.id.ivAdd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCart cart = (ShopCart) v.getTag();
                // Example: with stock 5 and count 4, the count becomes 5, onItemChanged fires and
                // the button disables; at count 5 a click changes nothing but still calls
                // onTotalChanged.
                int nums = cart.getNums();
                if (nums < cart.getStockNum()) {
                    // The plus and minus handlers change the count and the button state but do not
                    // rewrite the tvNumber text.
                    cart.setNums(++nums);
                    listener.onItemChanged(cart);
                }
                if (cart.getNums() == cart.getStockNum()) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
                listener.onTotalChanged();
            }
        });

        // A count of 1 disables minus, so this button never takes the count below 1.
        if (1 == item.getNums()) {
            holder.findView(R.id.ivReduce).setEnabled(false);
        } else {
            holder.findView(R.id.ivReduce).setEnabled(true);
        }
        holder.findView(R.id.ivReduce).setTag(item);
        holder.setOnClickListener(R.id.ivReduce, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCart cart = (ShopCart) v.getTag();
                int nums = cart.getNums();
                // Example: count 2 becomes 1 and the button disables; a count already at 1 or
                // below is left unchanged.
                if (nums > 1) {
                    cart.setNums(--nums);
                    listener.onItemChanged(cart);
                }
                if (cart.getNums() == 1) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
                listener.onTotalChanged();
            }
        });

        holder.findView(R.id.tvNumber).setTag(item);
        holder.setOnClickListener(R.id.tvNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCart cart = (ShopCart) v.getTag();
                // The dialog opens only when more than one is in stock; with a stock of 1 the only
                // valid count is 1.
                if (cart.getStockNum() > 1) {
                    showNumberDialog((TextView) v, cart);
                }
            }
        });

    }

    /**
     * 修改数量对话框
     */
    private void showNumberDialog(final TextView textView, final ShopCart item) {
        // Builds the quantity dialog from edit_number_dialog, with the field starting from the
        // row's current text; nothing reaches the item until OK.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.edit_number_dialog, null);
        final EditText editText = (EditText) layout.findViewById(R.id.etNumber);
        Button reduce = (Button) layout.findViewById(R.id.btnReduce);
        Button add = (Button) layout.findViewById(R.id.btnAdd);
        editText.setText(textView.getText().toString());

        // Kept in a field so that the OK and cancel handlers can hide the keyboard.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed while typing; OK ignores it.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }
                try {
                    // Text that does not parse as an int, such as more digits than an int holds,
                    // is replaced by the stock count with a toast.
                    Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    editText.setText(item.getStockNum() + "");
                    AppUtils.showToast("库存紧张，最多只能买" + item.getStockNum() + "件哦~");
                    return;
                }
                // Zero becomes 1, and values above stock are cut to stock: with stock 3, typing 7
                // gives 3 and a toast. Each setText here re-enters this watcher, and because the
                // dialog only opens for a stock above 1, the replacement passes every check on
                // that second pass.
                if (Integer.valueOf(editText.getText().toString()) == 0) {
                    editText.setText("1");
                }
                if (Integer.valueOf(editText.getText().toString()) > item.getStockNum()) {
                    editText.setText(item.getStockNum() + "");
                    AppUtils.showToast("库存紧张，最多只能买" + item.getStockNum() + "件哦~");
                }

                AppUtils.logNoOp("et>>>" + editText.getText().toString());

            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    return;
                }
                // Minus in the dialog stops at 1.
                int i = Integer.valueOf(editText.getText().toString());
                if (i > 1) {
                    editText.setText(--i + "");
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    return;
                }
                int i = Integer.valueOf(editText.getText().toString());
                // For any positive stock, canBuyNum is above i, so this always increments. The watcher
                // then clamps: stock 3 and i 3 gives 4, reset to 3 with a toast.
                int canBuyNum = item.getStockNum() + i;
                if (canBuyNum > i) {
                    editText.setText(++i + "");
                } else {
                    AppUtils.showToast("库存紧张，最多只能买" + canBuyNum + "件哦~");
                }

            }
        });

        // Touching outside the dialog does not close it.
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // context must be an Activity here, or the cast throws.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: a display 1080 pixels wide gives a dialog 918 pixels wide.
        p.width = (int) (d.getWidth() * 0.85);    //宽度设置为屏幕的0.85
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setContentView(layout);
        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text leaves the dialog open.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
                // Only a value that differs from the current count is written to the item and the
                // row text, followed by both listener calls.
                int i = Integer.valueOf(editText.getText().toString());
                if (i != item.getNums()) {
                    item.setNums(i);
                    textView.setText(i + "");
                    listener.onItemChanged(item);
                    listener.onTotalChanged();
                }
            }
        });

        layout.findViewById(R.id.btnCanl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
            }
        });

        editText.requestFocus();
        editText.setFocusable(true);
    }

    private boolean isCheck = true;

    /**
     * Callbacks from the cart rows and shop headers: onTotalChanged after selection or quantity
     * clicks, onItemChanged when a count actually changes; onChildChanged is not called in this
     * class.
     */
    public interface CartChangeListener {

        void onTotalChanged();

        void onItemChanged(ShopCart shopCart);

        void onChildChanged(int groupPosition, int childPosition);
    }
    /**
     * Set each time showNumberDialog runs and read only by that dialog's buttons.
     */
    private InputMethodManager inputMethodManager;
}
