/*
 * Feeds a list view with one row per employee achievement record, showing the real name, the
 * mobile number and a formatted achievement amount. setAchievements swaps the backing list and
 * triggers a redraw, and getCount treats a null list as empty. getView binds each row and reuses
 * recycled rows through a holder kept in the view tag.
 */
package com.ralmerex.store.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.EmployeeAchivement;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class AchievementAdapter extends BaseAdapter {
	private List<EmployeeAchivement> achievements;

	/**
	 * Keeps the caller's list by reference, so later changes to it appear on the next redraw.
	 */
	public void setAchievements(List<EmployeeAchivement> achievements) {
		this.achievements = achievements;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return achievements == null ? 0 : achievements.size();
	}

	@Override
	public Object getItem(int position) {
		return achievements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmployeeAchivement item = (EmployeeAchivement) getItem(position);
		AchievementHolder holder = null;
		// Views are looked up and the bold sans-serif face is applied only when a row is first
		// inflated; recycled rows take them from the tag.
		if (convertView == null) {
			holder = new AchievementHolder();
			convertView = AppUtils.inflateView(R.layout.item_employee_achivement);
			holder.realNameView = (TextView) convertView
					.findViewById(R.id.tvRealName);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.tvMobile);
			holder.achieveView=(TextView) convertView.findViewById(R.id.tvAchieve);
			Typeface fontFace=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.achieveView.setTypeface(fontFace);
			convertView.setTag(holder);
		} else {
			holder = (AchievementHolder) convertView.getTag();
		}
		holder.realNameView.setText(item.getRealName());
		holder.achieveView.setText(AppUtils.formatPrice(item.getAchieve()));
		holder.mobileView.setText(item.getMobile());
		return convertView;
	}

	class AchievementHolder {
		TextView realNameView;
		TextView mobileView;
		TextView achieveView;
	}
}
