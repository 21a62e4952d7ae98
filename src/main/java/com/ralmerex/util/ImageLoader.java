package com.ralmerex.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.online.MyApplication;

/**
 * Loads an image URL into an ImageView (Glide).
 */
public class ImageLoader {

	public static void load(Context context, String url, ImageView imageView) {
		Glide.with(context).load(MyApplication.rewriteUrl(url)).into(imageView);
	}

	/** Shows placeholderResId until the image arrives. */
	public static void load(String url, int placeholderResId, ImageView imageView) {
		Glide.with(imageView.getContext()).load(MyApplication.rewriteUrl(url))
				.apply(new RequestOptions().placeholder(placeholderResId)).into(imageView);
	}

	public static void load(String url, int width, int height, ImageView imageView) {
		Glide.with(imageView.getContext()).load(MyApplication.rewriteUrl(url))
				.apply(new RequestOptions().override(width, height)).into(imageView);
	}
}
