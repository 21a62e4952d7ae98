/*
 * Shows one comment image per row, loading getImagefile() into ivPic through ImageLoader, using
 * the same item_coment_img layout as CommentImage2Adapter but for ProductCommentImage items.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralmerex.model.ProductCommentImage;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class CommentImageAdapter extends
        ItemClickAdapter<ProductCommentImage> {

    private Context context;

    public CommentImageAdapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coment_img;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductCommentImage commentImage,
                           int position) {
        // An empty path leaves ivPic untouched, so a reused row keeps the image it showed before.
        if (!TextUtils.isEmpty(commentImage.getImagefile())) {
            AppUtils.logNoOp("comment>>>" + commentImage.getImagefile());
            ImageLoader
                    .load(context, commentImage.getImagefile(),
                            (ImageView) holder.findView(R.id.ivPic));
        }
    }

}
