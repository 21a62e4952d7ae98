/*
 * Lists categories as single-line menu entries and highlights the selected one; setCategories
 * replaces the list and the selected id together and redraws.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CategoryMenuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * A value of 0 means no explicit choice, in which case the first row is highlighted.
	 */
	private int selectedCategoryId;
	private List<Category> categories;
	public CategoryMenuAdapter(Context context){
		this.context=context;
	}
	
	public void setCategories(List<Category> categories,int selectedCategoryId) {
		this.selectedCategoryId=selectedCategoryId;
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories==null?0:categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Category category=(Category) getItem(position);
		CategoryHolder holder;
		if(convertView==null){
			holder=new CategoryHolder();
			convertView=AppUtils.inflateView(R.layout.menu_item);
			holder.nameView=(TextView) convertView.findViewById(R.id.tvModel);
			convertView.setTag(holder);
		}else{
			holder=(CategoryHolder) convertView.getTag();
		}
		if(!TextUtils.isEmpty(category.getCategoryName())){
			holder.nameView.setText(category.getCategoryName());
		}else{
			// Empty or null names show a fixed placeholder label instead.
			holder.nameView.setText("无类别名称");
		}
		// Example: with selectedCategoryId 0, row 0 lights up; with 7, the row whose category id
		// is 7 does. Every branch sets both the selected state and the background, so a recycled
		// row drops its old highlight.
		if(selectedCategoryId==0 && position==0){
			holder.nameView.setSelected(true);
			holder.nameView.setBackgroundResource(R.drawable.itemselect_bg);
		}else if(selectedCategoryId==category.getCategoryId()){
			holder.nameView.setSelected(true);
			holder.nameView.setBackgroundResource(R.drawable.itemselect_bg);
		}else{
			holder.nameView.setSelected(false);
			holder.nameView.setBackgroundResource(R.color.bg_default);
		}
		return convertView;
	}
	class CategoryHolder{
		TextView nameView;
	}
}
