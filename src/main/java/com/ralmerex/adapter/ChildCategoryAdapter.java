/*
 * Supplies grid cells for child categories, each with a name and an icon. setCategories swaps the
 * list and redraws; an empty name shows a fixed fallback text and an empty icon URL shows a colour
 * resource. When the parent is a MyGridView that reports it is measuring, an existing view is
 * returned unbound, so measure passes skip binding and image loading.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

/**
 * @description  二级类别adapter
 */
public class ChildCategoryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setCategories runs; getCount reports 0 then.
	 */
	private List<Category> categories;

	public ChildCategoryAdapter(Context context) {
		this.context = context;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories==null?0:categories.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check, since it is only reached for positions below getCount.
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ChildCategoryHolder holder = null;
		AppUtils.logNoOp("position>>>>"+position);
		AppUtils.logNoOp("Cposition>>>>"+parent.getChildCount());
		Category category = (Category) getItem(position);
		// MyGridView处于测量状态时直接复用已有的view
		if(parent instanceof MyGridView){
			MyGridView mGrid=((MyGridView)parent);
			// Only a non-null convertView can be returned early, so the first cell is still built
			// and bound in full during measurement.
			if(convertView!=null&&mGrid.isOnMeasure){
				return convertView;
			}
		}
		if (convertView == null) {
			holder = new ChildCategoryHolder();
			view = AppUtils.inflateView(R.layout.chilcate_item);
			holder.name = (TextView) view.findViewById(R.id.tvCate);
			holder.icon=(ImageView) view.findViewById(R.id.ivPic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildCategoryHolder) view.getTag();
		}
		// TextUtils.isEmpty is true for null as well as empty, so both get the fallback label and
		// a recycled cell never keeps an old name.
		if (!TextUtils.isEmpty(category.getCategoryName())) {
			holder.name.setText(category.getCategoryName());
		}else {
			holder.name.setText("无类别名称");
		}

		if (!TextUtils.isEmpty(category.getCategoryIcon())) {
			ImageLoader.load(context,category.getCategoryIcon(),holder.icon);
		}else {
			// Setting the colour resource also replaces any image a recycled cell still showed.
			holder.icon.setImageResource(R.color.gray_pressed);
		}

		return view;
	}

	class ChildCategoryHolder {
		TextView name;
		ImageView icon;
	}

}
