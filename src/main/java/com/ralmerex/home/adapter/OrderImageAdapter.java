/*
 * Shows one thumbnail per order item and binds nothing but the default image. Clicks are handled
 * by whoever sets the item click listener, as the buy-order list does for its horizontal strip.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ItemGoods;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class OrderImageAdapter extends ItemClickAdapter<ItemGoods> {
    private Context context;

    public OrderImageAdapter(Context context, List<ItemGoods> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemGoods item, int position) {
        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_order_img;
    }
}
