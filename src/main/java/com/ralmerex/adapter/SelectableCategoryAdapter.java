/*
 * Binds tappable category names whose selected state follows each category's select flag. A tap
 * only reports the group position and row to OnCategoryClickListener and never changes the flags
 * itself. selectPosition toggles the flags in place without redrawing, so a refresh must follow it
 * before the change shows.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.Category;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * @description 类别名称adapter
 */
public class SelectableCategoryAdapter extends ItemClickAdapter<Category> {

	private Context context;
	List<Category> categories;
	private int selectedCategoryId;
	private int groupPosition;
	//选中的位置
	private int selectedPosition;
	//默认状态
	private boolean defaultState = true;
	private OnCategoryClickListener listener;

	public SelectableCategoryAdapter(Context context,
			List<Category> categories, int selectedCategoryId,int position,OnCategoryClickListener listener) {
		super(context, categories, false);
		this.context = context;
		this.categories=categories;
		this.selectedCategoryId=selectedCategoryId;
		this.groupPosition=position;
		this.listener=listener;
	}

	//设置点击回调中的分组位置
	public void setGroupPosition(int position) {
		this.groupPosition=position;
	}
	
	//切换选中的位置
	public void selectPosition(int position) {
		// Positions at or past the end are ignored; with row 1 selected, picking 1 clears it,
		// while picking 3 instead clears row 1 and sets row 3.
		if(position>=categories.size()){
			return;
		}else{
			defaultState = false;
			if(categories.get(position).isSelect()){
				categories.get(position).setSelect(false);
			}else{
				categories.get(selectedPosition).setSelect(false);
				categories.get(position).setSelect(true);
				selectedPosition=position;
			}
		}
	}
	
	@Override
	protected void convert(BaseViewHolder helper, Category item,
			int position) {
		helper.setText(R.id.tvCateName, ""+item.getCategoryName());
		if(item.isSelect()){
			helper.findView(R.id.tvCateName).setSelected(true);
		}else{
			helper.findView(R.id.tvCateName).setSelected(false);
		}
		// A new listener on every bind so the callback carries this row's position.
		helper.setOnClickListener(R.id.tvCateName, new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
					// Reports the group position given by setGroupPosition, then the row position.
					listener.onItemClick(groupPosition, position);
			}
		});
	}

	public interface OnCategoryClickListener{
		void onItemClick(int parentPosition,int position);
	}
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.item_cate_name;
	}

}
