/*
 * Binds category names as text rows on a white background, with a text colour that marks the
 * selected one. selectPosition toggles: picking the selected row clears it, picking another moves
 * the flag from the remembered position. Every in-range call redraws the whole list.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class CategoryTextAdapter extends ItemClickAdapter<Category> {

	private Context context;
	List<Category> categories;
	private int columnCount;
	private int groupPosition;
	//选中的位置
	private int selectedPosition;


	/**
	 * Leaves categories null, so selectPosition must not be called on an adapter made this way.
	 */
	public CategoryTextAdapter(Context context) {
		super(context, null, false);
		this.context = context;
	}

	public CategoryTextAdapter(Context context,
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
		if(position>=categories.size()){
			return;
		}else{
			// Clearing the current row leaves selectedPosition pointing at it; with row 2
			// selected, picking 2 clears it, and picking 4 afterwards clears row 2 again and sets
			// row 4.
			if(categories.get(position).isSelect()){
				categories.get(position).setSelect(false);
			}else{
				categories.get(selectedPosition).setSelect(false);
				categories.get(position).setSelect(true);
				selectedPosition=position;
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	protected void convert(BaseViewHolder helper, Category item,
			int position) {
		helper.setText(R.id.tvName, ""+item.getCategoryName());
		// The colour is set in both branches on every bind, so a recycled row never keeps the
		// other state's colour.
		if(item.isSelect()){
			((TextView)helper.findView(R.id.tvName)).setTextColor(context.getResources().getColor(R.color.txt_red));
		}else{
			((TextView)helper.findView(R.id.tvName)).setTextColor(context.getResources().getColor(R.color.txt_title));
		}
		// The same item layout is used by CategoryLevel1Adapter; here the root always gets one
		// fixed background regardless of selection.
		helper.findView(R.id.rlRoot).setBackgroundColor(0xffffffff);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.page_discover_index_level1_vh;
	}

}
