/*
 * Shows subscription categories as a two-level expandable list: each Subscribe in groups is a
 * header, and its getChildren list supplies the rows beneath it, each showing only a category
 * name. Group and child views are inflated once, their widgets are cached in a holder kept as the
 * view tag, and the holder's widgets are rebound on reuse. The header's arrow icon follows the
 * expanded state, and the edit icons in both row kinds stay hidden.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.example.online.R;

import java.util.List;

public class SubscribeAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	
	private List<Subscribe> groups;
	
	public SubscribeAdapter(Context context, List<Subscribe> groups) {
		this.context = context;
		this.groups = groups;
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so rows on screen change only when a
	 * redraw is triggered elsewhere.
	 */
	public void setGroups(List<Subscribe> groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		View view;
		
		final SubscribeChildViewHolder viewHolder;
		
		final Subscribe subscribe = groups.get(groupPosition).getChildren().get(childPosition);
		
		if(convertView == null){
			viewHolder = new SubscribeChildViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.subscribe_children_item, null);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tvCateName);
			viewHolder.editView = (ImageView) view.findViewById(R.id.ivEdit);
			// Hidden at inflation and never shown again, so a reused child row keeps the icon
			// hidden.
			viewHolder.editView.setVisibility(View.GONE);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (SubscribeChildViewHolder) view.getTag();
		}
		
		viewHolder.nameView.setText(subscribe.getCategoryName());
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null counts as having no children rather than failing.
		return groups.get(groupPosition).getChildren() == null ? 0 : groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups, so the list asks for no group or child views.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		View view;
		
		final SubscribeGroupViewHolder viewHolder;
		
		final Subscribe subscribe = groups.get(groupPosition);
		
		if(convertView == null){
			viewHolder = new SubscribeGroupViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.subscribe_group_item, null);
			viewHolder.arrowView = (ImageView) view.findViewById(R.id.ivUpDown);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tvCateName);
			viewHolder.editView = (ImageView) view.findViewById(R.id.ivEdit);
			viewHolder.editView.setVisibility(View.GONE);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (SubscribeGroupViewHolder) view.getTag();
		}
		
		viewHolder.nameView.setText(subscribe.getCategoryName());
		
		// Set on every bind because a reused header may still carry the icon from a group in the
		// other state.
		if(isExpanded){
			viewHolder.arrowView.setImageResource(R.drawable.icon_up_b);
		}else{
			viewHolder.arrowView.setImageResource(R.drawable.icon_down_b);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class SubscribeGroupViewHolder{
		ImageView editView,arrowView;
		TextView nameView;
	}
	
	private class SubscribeChildViewHolder{
		ImageView editView;
		TextView nameView;
	}

}
