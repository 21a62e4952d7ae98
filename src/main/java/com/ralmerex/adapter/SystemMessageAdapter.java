/*
 * Binds system messages into rows with subject, content, send time and an optional picture loaded
 * through Glide; setMessages replaces the list and redraws.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.MessageEntity;
import com.example.online.R;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntity> messages;
	public SystemMessageAdapter(Context context){
		this.context=context;
	}

	public void setMessages(List<MessageEntity> messages) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageEntity message=(MessageEntity) getItem(position);
		SystemMessageHolder holder;
		if(convertView==null){
			holder=new SystemMessageHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.message_xtxx_item, null);
			holder.subjectView=(TextView) convertView.findViewById(R.id.tvTitle);
			holder.contentView=(TextView) convertView.findViewById(R.id.tvContent);
			holder.dateView=(TextView) convertView.findViewById(R.id.tvDate);
			holder.picView=(ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		}else{
			holder=(SystemMessageHolder) convertView.getTag();
		}
		holder.subjectView.setText(message.getSubject());
		holder.contentView.setText(message.getContent()+"");
		holder.dateView.setText(message.getSendTime());
		// A picture is loaded only for a non-empty image address. Otherwise Glide clears the view,
		// which cancels any pending load and removes an image a recycled row may still show.
		if(!TextUtils.isEmpty(message.getImgDefault())){
			com.bumptech.glide.Glide.with(context).load(message.getImgDefault()).into(holder.picView);
		}else{
			com.bumptech.glide.Glide.with(context).clear(holder.picView);
		}
		return convertView;
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class SystemMessageHolder{
		TextView subjectView,contentView,dateView;
		ImageView picView;
	}
}
