/*
 * Feeds up to four photo thumbnails into a grid, loading each photo's zoom URL through
 * ImageLoader.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.model.PhotoXpace;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<PhotoXpace> photos;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replacing the list refreshes the grid at once.
     */
    public void setPhotos(List<PhotoXpace> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Caps the count at four: six photos give 4 cells, three give 3 and null gives 0. getItem and
     * getView therefore read no index past 3.
     */
    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        } else if (photos.size() > 4) {
            return 4;
        }
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder viewHolder;
        PhotoXpace item = (PhotoXpace) getItem(position);
        if (convertView == null) {
            viewHolder = new GalleryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgQueue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GalleryViewHolder) convertView.getTag();
        }
        // An empty or null zoom URL loads nothing, so a recycled cell keeps whatever image it had
        // before.
        if (!TextUtils.isEmpty(item.getPhotoZoom())) {
            ImageLoader.load(context, item.getPhotoZoom(), viewHolder.imageView);
            AppUtils.logNoOp(">>>" + item.getPhotoZoom());
        }
        return convertView;
    }

    class GalleryViewHolder {
        ImageView imageView;
    }
}
