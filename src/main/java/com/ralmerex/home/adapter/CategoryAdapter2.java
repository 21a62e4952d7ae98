/*
 * Adapter for a list of category names with one highlighted row. setCategories and
 * setSelectedPosition each replace state and trigger a redraw. getView reuses rows through a
 * holder kept in the row's tag and marks the row at selectedPosition as selected.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * 商品分类适配器
 * 
 *
 */
public class CategoryAdapter2 extends BaseAdapter {
	private List<Category> categories;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public CategoryAdapter2(Context context) {
		this.context = context;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested, and getItem is not reached, before
		// categories are set.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int i) {
		return categories.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		final Category category = (Category) getItem(i);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = AppUtils.inflateView(R.layout.item_cate_name);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvCateName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the state because rows are recycled and could still carry an earlier
		// row's selection.
		if (selectedPosition == i) {
			holder.nameText.setSelected(true);
		} else {
			holder.nameText.setSelected(false);
		}

		holder.nameText.setTag(category);
		holder.nameText.setText(category.getCategoryName());
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
	}
}
