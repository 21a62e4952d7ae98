/*
 * Lists the images of one custom order, loading each row's image path through ImageLoader into a
 * recycled ImageView. CustomOrderAdapter builds one of these per order row and hands it that
 * order's image list. setImages only stores the list without notifying, and a null list counts as
 * empty.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.model.CustomImage;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class CustomImageAdapter extends BaseAdapter
{
	private Context context;
	private List<CustomImage> images;

	public CustomImageAdapter(Context context)
	{
		super();
		this.context = context;
	}
	
	public void setImages(List<CustomImage> images)
	{
		this.images = images;
	}

	@Override
	public int getCount()
	{
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position)
	{
		return images.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Holds the single image view found when gallery_item is inflated, kept in the row tag for
	 * reuse.
	 */
	class ViewHolder
	{
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// getItem does no range check and relies on the list view passing positions below
		// getCount.
		CustomImage item = (CustomImage) getItem(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		AppUtils.logNoOp(">>" + item.getImgpath());
		 // An empty or null path skips loading and clears the image a recycled row showed
		 // before.
		 if (!TextUtils.isEmpty(images.get(position).getImgpath()))
	        {
	           ImageLoader.load(context, images.get(position).getImgpath(), holder.image);
	        }
	        else
	        {
	           com.bumptech.glide.Glide.with(context).clear(holder.image);
	        }
		return convertView;
	}

}
