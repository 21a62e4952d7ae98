/*
 * Shows posts in a list, each with the poster's mobile, vote count, text, a like icon and a small
 * photo grid filled by GalleryAdapter. The hosting context must implement DisplayPicListener,
 * because the constructor casts it, and like taps are forwarded to its onLike with the bound post.
 * setItems replaces the list and refreshes the view.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Xspace;
import com.ralmerex.myview.MyGridView;
import com.example.online.R;

import java.util.List;

public class DisplayPicAdapter extends BaseAdapter {
    private Context context;
    private List<Xspace> items;
    private DisplayPicListener listener;

    public DisplayPicAdapter(Context context) {
        this.context = context;
        this.listener = (DisplayPicListener) context;
    }

    /**
     * Replacing the list refreshes the view at once; null is accepted and shows no rows.
     */
    public void setItems(List<Xspace> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DisplayPicViewHolder viewHolder;
        final Xspace item = (Xspace) getItem(position);
        if (convertView == null) {
            viewHolder = new DisplayPicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_display_pics, null);
            viewHolder.likeView = (ImageView) convertView.findViewById(R.id.ivDianzan);
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
            viewHolder.voteCountView = (TextView) convertView.findViewById(R.id.tvVoteCount);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.myGridView);
            // The grid is made inert and has no item listener, so it only displays photos.
            viewHolder.gridView.setClickable(false);
            viewHolder.gridView.setPressed(false);
            viewHolder.gridView.setEnabled(false);
            viewHolder.gridView.setOnItemClickListener(null);
            // The like icon reports the post its tag holds, set again on every bind.
            viewHolder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLike((Xspace) v.getTag());
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DisplayPicViewHolder) convertView.getTag();
        }
        viewHolder.likeView.setTag(item);
        viewHolder.mobileView.setText(item.getMobile());
        // Prefixing an empty string passes a String, because TextView.setText with a bare int
        // would look the number up as a string resource.
        viewHolder.voteCountView.setText("" + item.getVoteCount());
        // A null content shows as empty text.
        viewHolder.contentView.setText(item.getContent() == null ? "" : "" + item.getContent());
        // A new GalleryAdapter is made on each bind. When the list is null the grid is
        // cleared, so a recycled row does not keep its old photos.
        if (item.getModelphotoList() != null) {
            // GalleryAdapter shows at most four of the photos.
            GalleryAdapter adapter = new GalleryAdapter(context);
            viewHolder.gridView.setAdapter(adapter);
            adapter.setPhotos(item.getModelphotoList());
        } else {
            viewHolder.gridView.setAdapter(null);
        }
        return convertView;
    }

    class DisplayPicViewHolder {
        ImageView likeView;
        TextView mobileView;
        TextView voteCountView;
        TextView contentView;
        MyGridView gridView;
    }

    /**
     * Receives the Xspace whose like icon was tapped; the adapter itself does not change the vote
     * count.
     */
    public interface DisplayPicListener {
        public void onLike(Xspace item);
    }

}
