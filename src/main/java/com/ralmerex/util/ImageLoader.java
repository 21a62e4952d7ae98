package com.ralmerex.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image URL into an ImageView (Glide; RewriteGlideModule applies api.base).
 */
public class ImageLoader {

	public static void load(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	/** Loads the image at the given width in pixels (its caller passes the banner width). */
	public static void load(String url, int width, ImageView imageView) {
		load(url, width, Target.SIZE_ORIGINAL, imageView);
	}

	public static void load(String url, int width, int height, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url)
				.apply(new RequestOptions().override(width, height)).into(imageView);
	}
}
