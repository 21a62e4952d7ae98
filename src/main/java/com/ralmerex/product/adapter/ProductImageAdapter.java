/*
 * Shows a product's gallery images through Glide, first as a 0.1 thumbnail, then the full image
 * resized to the image's own width and height or to a fallback of 800 by 1300.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralmerex.model.ProductImage;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * 商品图集
 *
 */
public class ProductImageAdapter extends ItemClickAdapter<ProductImage> {

    private Context context;

    public ProductImageAdapter(Context context, List<ProductImage> images, boolean isAnimation) {
        super(context, images, isAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.image_list_item;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductImage image, int position) {
        // An empty path returns before any load, so a reused row keeps the image it had.
        if (TextUtils.isEmpty(image.getImagePath())) {
            return;
        }

        // 有宽高时按图片自身尺寸加载
        if (image.getImageWidth() > 0 && image.getImageHeight() > 0) {
            AppUtils.logNoOp("getImagePath>>>" + image.getImagePath());
            // frame(5000000L) asks Glide for the frame at 5 seconds (the value is in microseconds)
            // when the path is a video.
            Glide.with(context).load(image.getImagePath())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().frame(5000000L)
                            .override(image.getImageWidth(), image.getImageHeight()))
                    .into((ImageView) holder.findView(R.id.ivPic));
        } else {
            Glide.with(context).load(image.getImagePath())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().frame(5000000L).override(800, 1300))
                    .into((ImageView) holder.findView(R.id.ivPic));
        }
    }
}
