/*
 * Lists order-status messages, each with a colored status badge and a delete button. Deleting
 * removes the entry from the list given to setMessages, which is stored as is, and then redraws.
 */
package com.ralmerex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmerex.model.MessageXt;
import com.example.online.R;

import java.util.List;

public class MessageGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<MessageXt> messages;
	public MessageGoodsAdapter(Context context){
		this.context=context;
	}

	public void setMessages(List<MessageXt> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages==null?0:messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * NewApi is suppressed for the setBackground calls below.
	 */
	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodsMessageHolder holder;
		if(convertView==null){
			holder=new GoodsMessageHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.message_goods_item, null);
			holder.statusView=(TextView) convertView.findViewById(R.id.tvStatus);
			holder.titleView=(TextView) convertView.findViewById(R.id.tvTitle);
			holder.dateView=(TextView) convertView.findViewById(R.id.tvDate);
			holder.deleteButton=(ImageButton) convertView.findViewById(R.id.ibDel);
			// Each inflated row gets only one click listener; the position it deletes comes from
			// the button's tag, which is reset on every bind below.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 复用的行按当前绑定的位置删除
					int index=(Integer) v.getTag();
					// remove(Object) drops the first element equal to the one at index, so when
					// there are equal duplicates, an earlier entry may be the one removed.
					messages.remove(messages.get(index));
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		}else{
			holder=(GoodsMessageHolder) convertView.getTag();
		}
		holder.deleteButton.setTag(position);
		holder.titleView.setText(messages.get(position).getTitle());
		// The status is taken modulo 3 to pick one of three text, color and background sets; for
		// example, status 4 gives 4 % 3 = 1, the same set as status 1.
		if(messages.get(position).getStatus()%3==0){
			holder.statusView.setText("待定");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.txt_xian_gray));
			holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_status_daid));
		}else if(messages.get(position).getStatus()%3==1){
			holder.statusView.setText("已发货");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.txt_yfh));
			holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_status_yfh));
		}else if(messages.get(position).getStatus()%3==2){
			holder.statusView.setText("待发货");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.txt_dfh));
			holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_status_dfh));
		}
		return convertView;
	}
	class GoodsMessageHolder{
		TextView statusView,titleView,dateView;
		ImageButton deleteButton;
	}
}
