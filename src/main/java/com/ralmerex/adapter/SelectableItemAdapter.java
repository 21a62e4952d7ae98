/*
 * Shows an array of strings as a single-choice list, marking the row at selectedPosition with a
 * check icon and the selected text state.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;

public class SelectableItemAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	/**
	 * -1 matches no row, so nothing is marked until a position is set.
	 */
	private int selectedPosition=-1;
	public SelectableItemAdapter(Context context){
		this.context=context;
	}
	/**
	 * Neither setter calls notifyDataSetChanged, so a change shows only after the caller notifies
	 * or the list redraws.
	 */
	public void setItems(String[] items) {
		this.items = items;
		
	}
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition=selectedPosition;
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableItemHolder holder;
		if(convertView==null){
			holder=new SelectableItemHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.selected_item, null);
			holder.checkIcon=(ImageView) convertView.findViewById(R.id.ivDg);
			holder.labelView=(TextView) convertView.findViewById(R.id.tvModel);
			convertView.setTag(holder);
		}else{
			holder=(SelectableItemHolder) convertView.getTag();
		}
		holder.labelView.setText(items[position]);
		// Both branches set the text state and the icon visibility, so a recycled row does not
		// keep an earlier check mark.
		if(position==selectedPosition){
			holder.labelView.setSelected(true);
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else{
			holder.labelView.setSelected(false);
			holder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class SelectableItemHolder{
		ImageView checkIcon;
		TextView labelView;
	}
}
