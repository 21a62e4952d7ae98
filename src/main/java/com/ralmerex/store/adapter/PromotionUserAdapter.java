/*
 * Shows promoted users as rows with the registration time, real name and mobile number. setUsers
 * stores the list, and getCount treats a missing list as empty. getView inflates a row once, keeps
 * its three text views in a holder stored as the view tag, and refills them from the item at each
 * position.
 */
package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.PromotionUser;
import com.example.online.R;

import java.util.List;

public class PromotionUserAdapter extends BaseAdapter {
	private List<PromotionUser> users;
	private Context context;

	public PromotionUserAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only the reference changes and no notification is sent, so rows update once
	 * notifyDataSetChanged is called.
	 */
	public void setUsers(List<PromotionUser> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionUser item = (PromotionUser) getItem(position);
		PromotionUserHolder holder = null;
		if (convertView == null) {
			holder = new PromotionUserHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_promotion_user, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvMemberName);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.tvMobile);
			convertView.setTag(holder);
		} else {
			holder = (PromotionUserHolder) convertView.getTag();
		}
		// Time and mobile get fixed labels; the name is shown as received.
		holder.timeView.setText("注册时间：" + item.getRegTime());
		holder.nameView.setText(item.getRealName());
		holder.mobileView.setText("手机号码：" + item.getMobile());
		return convertView;
	}

	class PromotionUserHolder {
		TextView nameView;
		TextView timeView;
		TextView mobileView;
	}

}
