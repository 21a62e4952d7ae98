/*
 * Binds products into the same cell layout FlashSaleAdapter uses, through ItemClickAdapter: image,
 * bold current price and struck-through market price. Taps on the image go to the listener set
 * with setOnProductClickListener. Unlike FlashSaleAdapter's holder, the typeface and paint flags
 * are reapplied on every bind.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ProductListAdapter extends ItemClickAdapter<Product> {

    private Context context;
    private OnProductClickListener listener;

    public ProductListAdapter(Context context,List<Product> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Product item,final int position) {
        AppUtils.logNoOp("qiagngou>>>>"+position);
        ImageLoader.load(context, item.getImgDefault(),(ImageView) helper.findView(R.id.ivPic));
        helper.setText(R.id.tvMktPrice, "￥" + AppUtils.formatPrice(item.getMktprice()));
        helper.setText(R.id.tvPrice, "￥" + AppUtils.formatPrice(item.getCprice()));

        Typeface typeface = Typeface.create(Typeface.SANS_SERIF,
                Typeface.BOLD);
        ((TextView)helper.findView(R.id.tvPrice)).getPaint().setTypeface(typeface);
        TextView tvMktPrice = (TextView)helper.findView(R.id.tvMktPrice);
        // setFlags replaces the paint's flags with strike-through alone, so anti-aliasing is
        // enabled again on the next line.
        tvMktPrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        tvMktPrice.getPaint().setAntiAlias(true);
        // Bound each time so the click carries this row's position; the listener field is read
        // only when a tap happens, so it may be set after binding but must be set before any tap.
        helper.setOnClickListener(R.id.ivPic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(v,position);
            }
        });
    }


    public interface OnProductClickListener{
        void onProductClick(View view,int position);
    }

    /**
     * Returns this so construction and listener setup can be chained.
     */
    public ProductListAdapter setOnProductClickListener(OnProductClickListener listener){
        this.listener=listener;
        return this;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.xianshi_goods_item;
    }
}
