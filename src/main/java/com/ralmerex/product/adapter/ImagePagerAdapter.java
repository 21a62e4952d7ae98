/*
 * Supplies pager pages of product images, with an extra video thumbnail page first when a video
 * url is set. instantiateItem takes views from recycledViews before inflating new ones, and
 * destroyItem puts removed views back at the end of that queue. Each page's container holds its
 * current position as a tag, which the click listener attached once at inflation reads to report
 * onPageClick.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmerex.model.ProductImage;
import com.ralmerex.myview.SquareLayout;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片预览适配器
 *
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<ProductImage> images;
    // 回收利用池
    LinkedList<View> recycledViews = new LinkedList<>();
    private PageClickListener listener;
    public interface PageClickListener {
        void onPageClick(int position);
    }

    // 视频url
    private String videoUrl;

    public ImagePagerAdapter(Context context, List<ProductImage> images, PageClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    /**
     * The video url changes both getCount and the image index mapping, so it must be set before
     * the pager reads the adapter or be followed by notifyDataSetChanged.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int getCount() {
        // Example: with a video url and 3 images the count is 4, page 0 being the video and pages
        // 1 to 3 showing images 0 to 2; with a video and null images it is 1.
        if (!TextUtils.isEmpty(videoUrl)){// 判断是否有视频url，如果有，则需要展示视频缩略图
            return images == null?1:(1+images.size());
        } else {
            return images == null ? 0 : images.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        ItemHolder holder;
        // A recycled view brings its ItemHolder and click listener along, so only newly inflated
        // views need the lookups and listener setup.
        if (recycledViews.size() > 0) {
            itemView = recycledViews.getFirst();
            holder = (ItemHolder) itemView.getTag();
            recycledViews.removeFirst();
        }else{
            holder = new ItemHolder();
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_preview, null);
            holder.image = (ImageView)itemView.findViewById(R.id.ivPic);
            holder.videoIcon = (ImageView)itemView.findViewById(R.id.ivVideo);
            holder.container = (SquareLayout) itemView.findViewById(R.id.slCurrentItem);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        int index = (Integer) v.getTag();
                        listener.onPageClick(index);
                    }
                }
            });
            itemView.setTag(holder);
        }

        // The position must be rewritten on every instantiate, because a recycled container still
        // carries the position of the page it last showed.
        holder.container.setTag(position); // 设置tag，方便在事件中获取位置

        // 有视频url，优先展示视频缩略图
        if (!TextUtils.isEmpty(videoUrl) && position==0){
            holder.videoIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(context, videoUrl, holder.image);
        } else { // 商品图片
            holder.videoIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoUrl)) {
                // 第一页为视频，图片下标减一
                ImageLoader.load(context, images.get(position - 1).getImagePath(),
                        holder.image);
            } else {
                ImageLoader.load(context, images.get(position).getImagePath(),
                        holder.image);
            }
        }
        container.addView(itemView);

        return itemView;
    }

    /**
     * 缓存一张最近的View到内存中
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem; after removal it is queued for
        // reuse.
        View view = (View) object;
        container.removeView(view);

        if (object != null) {
            recycledViews.addLast(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, since instantiateItem returns its item view as the
        // page object.
        return view == object;
    }

    /**
     * Caches a page's image, video badge and clickable container, stored as the item view's tag
     * for reuse.
     */
    class ItemHolder {
        ImageView image;
        ImageView videoIcon;
        SquareLayout container;
    }
}
