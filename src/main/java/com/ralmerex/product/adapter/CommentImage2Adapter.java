/*
 * Shows one comment image per row, loading getImageFile() into ivPic through ImageLoader.
 * ProductCommentAdapter creates a new instance for each review row and fills it with that review's
 * image list.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralmerex.model.ProductCommentImage2;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class CommentImage2Adapter extends
        ItemClickAdapter<ProductCommentImage2> {

    private Context context;

    public CommentImage2Adapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coment_img;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductCommentImage2 commentImage,
                           int position) {
        // An empty path skips the load and clears ivPic, so a recycled row shows no stale image.
        if (!TextUtils.isEmpty(commentImage.getImageFile())) {
            AppUtils.logNoOp("comment>>>" + commentImage.getImageFile());
            ImageLoader
                    .load(context, commentImage.getImageFile(),
                            (ImageView) holder.findView(R.id.ivPic));
        } else {
            // Glide's clear cancels any pending load into ivPic and empties it, so a request
            // started for a previous item cannot fill this row later.
            com.bumptech.glide.Glide.with(context).clear((ImageView) holder.findView(R.id.ivPic));
        }
    }

}
