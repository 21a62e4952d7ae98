/*
 * Binds Banner items into image rows of item_home_ad, loading each image with Glide and sizing the
 * image to the screen width. The adapter starts with no data and with load-more off.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmerex.model.Banner;
import com.ralmerex.util.ScreenConstants;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

public class BannerAdapter2 extends ItemClickAdapter<Banner>{

	public BannerAdapter2(Context context) {
		super(context, null, false);
	}

	@Override
	protected void convert(BaseViewHolder holder, Banner item, int pos) {
		if(!TextUtils.isEmpty(item.getImageFile())) {
			com.bumptech.glide.Glide.with(context)
					.load(item.getImageFile())
					.into((ImageView)holder.findView(R.id.ivPic));
		} else {
			// Clearing the view when there is no image file keeps a reused row from showing the
			// previous banner's picture.
			com.bumptech.glide.Glide.with(context).clear((ImageView)holder.findView(R.id.ivPic));
		}
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// height follows the 750:120 design ratio of the screen width
		linearParam.height=(int) (ScreenConstants.screenWidth /750f*120f);
		// Example: on a 1080-pixel-wide screen the height is (int)(1080/750*120) = (int)172.8 =
		// 172 pixels.
		holder.findView(R.id.ivPic).setLayoutParams(linearParam);
		
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_home_ad;
	}
	
}
