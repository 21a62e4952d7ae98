/*
 * Feeds banner images to a Gallery: each getView builds a fresh full-size ImageView and has Glide
 * load the banner's image file into it, stretched to fill. The list comes from the two-argument
 * constructor or setBanners, neither of which notifies the view, and a null list counts as empty.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralmerex.model.Banner;

import java.util.List;

public class BannerAdapter extends BaseAdapter
{

	class ViewHolder
	{
		ImageView image;
	}
	
	private Context context;
	private List<Banner> banners;
	
	public BannerAdapter(List<Banner> banners, Context context)
	{
		super();
		this.banners = banners;
		this.context = context;
	}
	
	public BannerAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setBanners(List<Banner> banners)
	{
		this.banners = banners;
	}

	@Override
	public int getCount()
	{
		return banners == null ? 0 : banners.size();
	}

	@Override
	public Object getItem(int position)
	{
		return banners.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Banner item = (Banner) getItem(position);
		// A new view is built on every call; the view argument passed in is not reused.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		com.bumptech.glide.Glide.with(context).load(item.getImageFile()).into(imageView);
		return imageView;
	}

}
