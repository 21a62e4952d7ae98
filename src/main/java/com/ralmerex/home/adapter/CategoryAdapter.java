/*
 * Shows category names as selectable tabs, sizing each tab from the screen width and the number of
 * categories. setSelectedPosition redraws so that only the row at that position reports selected,
 * while setCategories only stores the list. The context must be an Activity, since it is cast to
 * one to measure the screen.
 */
package com.ralmerex.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ScreenMetrics;
import com.example.online.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter
{

	class ViewHolder
	{
		TextView label;
	}

	private Context context;

	private List<Category> categories;

	/**
	 * Defaults to 0, so the first category shows as selected until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public CategoryAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setCategories(List<Category> categories)
	{
		this.categories = categories;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position)
	{
		return categories.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Category item = (Category) getItem(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = AppUtils.inflateView(R.layout.ancient_culture_item);
			holder.label = (TextView) convertView.findViewById(R.id.tvCate);
			ViewGroup.LayoutParams lp = holder.label.getLayoutParams();
			// The cast throws ClassCastException if the adapter was built with a context that is
			// not an Activity.
			ScreenMetrics metrics = new ScreenMetrics((Activity) context);

			// Up to five categories share the screen width; more become scrollable
			if (categories.size() < 6)
			{
				// Example: a 1080-pixel-wide screen with 4 categories gives 270 pixels per tab,
				// while 8 categories take the else branch, 1080 / 5 + 20 = 236, so the tabs
				// overflow the width. Width is set only when a row is inflated, so recycled rows
				// keep the width computed then.
				lp.width = metrics.getScreenWidth() / categories.size();
			}
			else
			{
				lp.width = metrics.getScreenWidth() / 5 + 20;
			}

			lp.height = AppUtils.getResources().getDimensionPixelSize(R.dimen.item_for_hight);

			holder.label.setLayoutParams(lp);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(item.getCategoryName()))
		{
			holder.label.setText(item.getCategoryName());
		}
		else
		{
			// Placeholder text shown when the name is null or empty.
			holder.label.setText("无类别名称");
		}

		if (selectedPosition == position)
		{
			holder.label.setSelected(true);
		}
		else
		{
			holder.label.setSelected(false);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

}
