/*
 * Binds product reviews with avatar, member name, optional review text and a four-column grid of
 * review images. Each bind gives the nested RecyclerView a new GridLayoutManager and a new
 * CommentImage2Adapter filled with that comment's image list.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.ProductComment2;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class ProductCommentAdapter extends ItemClickAdapter<ProductComment2> {
    private Context context;

    public ProductCommentAdapter(Context context,boolean isAnimation) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_evaluate;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductComment2 comment, int position) {
        AppUtils.logNoOp("position>>>>" + position);

        // An empty avatar skips the load, leaving ivAvatar as a reused row last showed it.
        if (!TextUtils.isEmpty(comment.getAvatar())) {
            ImageLoader.load(context, comment.getAvatar(),
                (ImageView) holder.findView(R.id.ivAvatar));
        }

        // Appending an empty string turns a null member name into the text null instead of passing
        // null to setText.
        holder.setText(R.id.tvMemberName, comment.getMemberName() + "");

        if (!TextUtils.isEmpty(comment.getReviewContent())) {
            holder.setText(R.id.tvReviewContent, comment.getReviewContent());
            holder.findView(R.id.tvReviewContent).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tvReviewContent).setVisibility(View.GONE);
        }

        RecyclerView rvPics = (RecyclerView) holder.findView(R.id.commentRecyclerview);
        rvPics.setLayoutManager(new GridLayoutManager(context, 4));
        // Nested scrolling and focus are turned off so the inner grid neither scrolls on its own
        // nor takes focus from the outer list.
        rvPics.setNestedScrollingEnabled(false);
        rvPics.setFocusable(false);

        // 每个图片列表视图只添加一次间距装饰
        if (rvPics.getItemDecorationCount() == 0) {

            int space = context.getResources().getDimensionPixelSize(R.dimen.margin_3);

            // Without the count check each rebind of a reused row would add another
            // SpaceItemDecoration and widen the gaps.
            rvPics.addItemDecoration(new SpaceItemDecoration(space));
        }

        // 显示图片列表
        CommentImage2Adapter imageAdapter = new CommentImage2Adapter(context);
        rvPics.setAdapter(imageAdapter);
        imageAdapter.prependAll(comment.getCommentImageList());
    }
}
