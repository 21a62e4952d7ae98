/*
 * Feeds a list view with one row per employee, showing the real name and mobile number.
 * setEmployees stores the list and requests a redraw, and getCount reports zero while no list is
 * set. getView reuses recycled rows through a holder kept in the view tag, so the two text views
 * are looked up only once per inflated row.
 */
package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Employee;
import com.example.online.R;

import java.util.List;

public class EmployeeAdapter extends BaseAdapter {
	private List<Employee> employees;
	private Context context;

	public EmployeeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setEmployees(List<Employee> employees) {
		this.employees = employees;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return employees == null ? 0 : employees.size();
	}

	@Override
	public Object getItem(int position) {
		return employees.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Employee item = (Employee) getItem(position);
		EmployeeHolder holder = null;
		if (convertView == null) {
			holder = new EmployeeHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_employee, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvRealName);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.tvMobile);
			convertView.setTag(holder);
		} else {
			holder = (EmployeeHolder) convertView.getTag();
		}
		holder.nameView.setText(item.getRealName());
		holder.mobileView.setText(item.getMobile());
		return convertView;
	}

	class EmployeeHolder {
		TextView nameView;
		TextView mobileView;
	}
}
