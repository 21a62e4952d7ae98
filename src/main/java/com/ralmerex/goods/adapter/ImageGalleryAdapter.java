/*
 * Supplies images to a Gallery from an array of URLs, one view per URL. Each image is loaded
 * through Glide with a placeholder. setUrls replaces the array and redraws at once.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ralmerex.myview.MyImageView;
import com.example.online.R;

public class ImageGalleryAdapter extends BaseAdapter {

    private Context context;

    private String[] urls;

    public ImageGalleryAdapter(Context context) {
        this.context = context;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives zero items, so getUrl is not reached before URLs are set.
        return urls != null ? urls.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getUrl(int position) {
        // There is no bounds check, so position must be below urls.length.
        return urls[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is created on every call and convertView is ignored, so an image from an
        // earlier item never stays on a reused view.
        MyImageView iv = new MyImageView(context);
        // The image takes its content width and fills the gallery's height.
        iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String url = getUrl(position);

        // An empty or null URL returns the bare view with nothing loaded.
        if (!TextUtils.isEmpty(url)) {

            // load the image from the url into the view
            com.bumptech.glide.Glide.with(context).asBitmap().load(url).apply(new com.bumptech.glide.request.RequestOptions()
                    .fitCenter().placeholder(R.drawable.icon_jiazai))
                    .into(iv);
        }
        return iv;
    }

    class ImageGalleryViewHolder {
        MyImageView image;
    }

}
