/*
 * Binds category rows whose root shows a selected background drawable when the category's select
 * flag is set, and a fixed colour otherwise. selectPosition moves the selected flag from the
 * remembered position to a new one and redraws the list, while convert only reads the flags.
 */
package com.ralmerex.adapter;

import android.content.Context;

import com.ralmerex.model.Category;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class CategoryLevel1Adapter extends ItemClickAdapter<Category> {

	private Context context;
	List<Category> categories;
	private int columnCount;
	private int groupPosition;
	//选中的位置
	private int selectedPosition=-1;

	public CategoryLevel1Adapter(Context context,
			List<Category> categories, int columnCount,int position) {
		super(context, categories, false);
		this.context = context;
		this.categories=categories;
		this.columnCount=columnCount;
		this.groupPosition=position;
	}

	//设置分组位置
	public void setGroupPosition(int position) {
		this.groupPosition=position;
	}

	//切换选中的位置并刷新
	public void selectPosition(int position) {
		// Positions at or beyond the list size are ignored.
		if(categories!=null){
		if(position>=categories.size()){
			return;
		}
		}
		if(position==selectedPosition){
			return;
		}
		// Before the first call the old position is unknown, so index 0 is assumed to hold the
		// initial selection; selecting 3 first clears item 0 and sets item 3.
		if(selectedPosition==-1){
			selectedPosition=0;
		}
		// When the target already carries the flag, the flags are left as they are and only the
		// redraw happens.
		if(!categories.get(position).isSelect()){
			categories.get(selectedPosition).setSelect(false);
			categories.get(position).setSelect(true);
			selectedPosition=position;
		}
		this.notifyDataSetChanged();
	}

	@Override
	protected void convert(BaseViewHolder helper, Category item,
			int position) {
		helper.setText(R.id.tvName, ""+item.getCategoryName());
		if(item.isSelect()){
			helper.findView(R.id.rlRoot).setSelected(true);
			helper.findView(R.id.rlRoot).setBackgroundResource(R.drawable.itemselect_bg);
		}else{
			helper.findView(R.id.rlRoot).setSelected(false);
			helper.findView(R.id.rlRoot).setBackgroundColor(0xfff7f7f7);
		}
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.page_discover_index_level1_vh;
	}

}
