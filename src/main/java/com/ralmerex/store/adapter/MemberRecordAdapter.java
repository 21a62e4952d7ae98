/*
 * Shows promoted members as rows with the registration time, user name and accumulated order
 * amount. The list is set with setMembers and read by getCount, which treats null as empty.
 * getView reuses recycled rows through a holder kept in the view tag.
 */
package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.MemberRecord;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class MemberRecordAdapter extends BaseAdapter {
	private List<MemberRecord> members;
	private Context context;

	public MemberRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the reference only and sends no change notification, so the list view redraws once
	 * notifyDataSetChanged is called.
	 */
	public void setMembers(List<MemberRecord> members) {
		this.members = members;
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberRecord item = (MemberRecord) getItem(position);
		MemberRecordHolder holder = null;
		if (convertView == null) {
			holder = new MemberRecordHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_promotion_member, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvMemberName);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (MemberRecordHolder) convertView.getTag();
		}
		holder.timeView.setText("注册时间：" + item.getRegtime());
		holder.nameView.setText(item.getUserName());
		// The total order amount goes through AppUtils.formatPrice and is appended after a fixed
		// label and the ￥ sign.
		holder.priceView.setText("累计消费金额：￥"
				+ AppUtils.formatPrice(item.getTotalOrderAmount()));
		return convertView;
	}

	class MemberRecordHolder {
		TextView timeView;
		TextView nameView;
		TextView priceView;
	}

}
