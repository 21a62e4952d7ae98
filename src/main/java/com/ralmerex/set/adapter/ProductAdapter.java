/*
 * Binds product rows with a picture, name, product code, formatted price and a delete button.
 * Delete taps go to the hosting context, which must implement CancelListener because the
 * constructor casts it.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class ProductAdapter extends ItemClickAdapter<Product> {
    private Context context;
    private CancelListener listener;

    public ProductAdapter(Context context, List<Product> data, boolean isLoad) {
        super(context, data, isLoad);
        this.context = context;
        this.listener = (CancelListener) context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Product item, final int position) {
        // The price text comes from AppUtils.formatPrice of cprice and is drawn in a bold
        // sans-serif face that is created on each bind.
        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        holder.setText(R.id.tvGoodsName, item.getProductName());
        holder.setText(R.id.tvProductSn, "编码：" + item.getProductSn());
        holder.setText(R.id.tvPrice, AppUtils.formatPrice(item.getCprice()));

        // price设置为粗体
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        ((TextView) holder.findView(R.id.tvPrice)).getPaint().setTypeface(typeface);

        // The delete handler reports only the position passed to this bind, not the Product
        // itself.
        holder.setOnClickListener(R.id.btnDel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logNoOp(">>>点击了" + position);
                listener.onCancel(position);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_collection;
    }

    /**
     * onCancel receives the adapter position of the row whose delete button was tapped.
     */
    public interface CancelListener {
        public void onCancel(int position);
    }

}
