/*
 * Shows home-screen category tiles, each a name and a drawable resource image, on the base click
 * adapter with load-more turned off.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.HomeCate;
import com.example.online.R;

import java.util.List;

public class HomeCateAdapter2 extends com.syrerix.adapter.ItemClickAdapter<HomeCate> {
	private Context context;
	public HomeCateAdapter2(Context context, List<HomeCate> data) {
		super(context, data, false);
		this.context = context;
		this.cates = data;
	}
	List<HomeCate> cates;
	@Override
	protected int getItemLayoutId() {
		return R.layout.home_cate_item;
	}
	@Override
	protected void convert(com.syrerix.BaseViewHolder holder, HomeCate itemData, int position) {
		holder.setText(R.id.tvCateName, itemData.getCateName() + "");
		ImageView cateImageView = (ImageView) holder.findView(R.id.ivCateImg);//通过view来初始化组件
		// The image is a local resource id, so it is set directly, without an image loader.
		cateImageView.setImageResource(itemData.getRourceId());
	}
	private int spacing;
	private int padding;
}
