/*
 * Presents subscription categories as an expandable list in which each group header has a select
 * toggle, and all of a group's children appear as one grid of items that can each be toggled
 * through isAgented. Toggling a header sets the group and every child to the same value. Toggling
 * a grid item flips that child and recomputes the group flag from all its children. Both paths
 * then redraw the list and call onAgentChanged on the hosting context, which must implement
 * OnSubscribeChangedListener or construction fails with a ClassCastException.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.product.adapter.CategoryAgentAdapter;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

public class SubscribeExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	
	private List<Subscribe> groups;
	
	private OnSubscribeChangedListener listener;
	
	public interface OnSubscribeChangedListener{
		public void onAgentChanged();
	}
	
	public SubscribeExpandableAdapter(Context context, List<Subscribe> groups) {
		this.context = context;
		this.groups = groups;
		this.listener = (OnSubscribeChangedListener) context;
	}
	
	public void setGroups(List<Subscribe> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Caches the child row's grid, so a reused view keeps its layout manager and spacing
	 * decoration instead of gaining another.
	 */
	private class ChildRecyclerViewHolder{
		
		RecyclerView recyclerView;
		
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		View view;
		
		final ChildRecyclerViewHolder childRecyclerViewHolder;
		
		// getChildrenCount reports at most one child, so childPosition is 0 and this is the
		// group's first child; it only tags the grid and feeds the log calls, while the grid
		// itself gets the whole children list.
		final Subscribe subscribe = groups.get(groupPosition).getChildren().get(childPosition);
		
		if(convertView == null){
			
			childRecyclerViewHolder = new ChildRecyclerViewHolder();
			
			view = LayoutInflater.from(context).inflate(R.layout.subscribe_children_item, null);
			
			childRecyclerViewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerview);
			
			// Uses four columns, so six children fill one row of four and a second row of two.
			GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
			
	        childRecyclerViewHolder.recyclerView.setLayoutManager(layoutManager);  
	        
	        int space = context.getResources().getDimensionPixelSize(R.dimen.txt_margin);
	        
	        // Nested scrolling and focus are turned off so the grid scrolls with the outer list
	        // and does not take focus from it.
	        childRecyclerViewHolder.recyclerView.setNestedScrollingEnabled(false);
	        childRecyclerViewHolder.recyclerView.setFocusable(false);
	        
	        childRecyclerViewHolder.recyclerView.addItemDecoration(new SpaceItemDecoration(space));
			
			view.setTag(childRecyclerViewHolder);
		}else{
			view = convertView;
			childRecyclerViewHolder = (ChildRecyclerViewHolder) view.getTag();
		}
		
		childRecyclerViewHolder.recyclerView.setTag(subscribe);
        
		// A new CategoryAgentAdapter and click listener are made on every bind, so the listener's
		// captured groupPosition matches the group this row currently shows.
		final CategoryAgentAdapter adapter = new CategoryAgentAdapter(context);
        
        childRecyclerViewHolder.recyclerView.setAdapter(adapter); 
        
        adapter.replaceAll(groups.get(groupPosition).getChildren());
        
        adapter.setOnItemClickListener(new OnItemClickListener<Subscribe>() {
			@Override
			public void onItemClick(com.syrerix.BaseViewHolder holder, Subscribe t, int position) {
				
				// Any value other than 1 counts as not agented and becomes 1.
				int isAgented = t.getIsAgented();
				
				if(isAgented == 1){
					t.setIsAgented(0);
				}else{
					t.setIsAgented(1);
				}
				
				// the group counts as agented only when every child is
				boolean allChildrenAgented = true;
				
				for (int i = 0; i < groups.get(groupPosition).getChildren().size(); i++) {
					
					Subscribe child = groups.get(groupPosition).getChildren().get(i);
					
					if(child.getIsAgented() == 0){
						allChildrenAgented = false;
						break;
					}
				}
				
				// An empty children list leaves allChildrenAgented true, so the group is marked agented.
				if(allChildrenAgented){
					groups.get(groupPosition).setIsAgented(1);
				}else{
					groups.get(groupPosition).setIsAgented(0);
				}
				
				// Redraws the headers so the group's select icon reflects the recomputed flag.
				notifyDataSetChanged();
				
				listener.onAgentChanged();
			}
		});
		
		// Passes the first child's category name and the group's child count to AppUtils.logNoOp.
		AppUtils.logNoOp(">>>"+subscribe.getCategoryName());
		AppUtils.logNoOp("size>>>"+groups.get(groupPosition).getChildren().size());
        
		return view;
	}

	// all children of a group are shown together in a single grid row
	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren() == null || groups.get(groupPosition).getChildren().isEmpty() ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		View view;
		
		final SubscribeGroupViewHolder viewHolder;
		
		final Subscribe subscribe = groups.get(groupPosition);
		
		if(convertView == null){
			viewHolder = new SubscribeGroupViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.subscribe_group_item, null);
			viewHolder.selectView = (ImageView) view.findViewById(R.id.ivCate);
			viewHolder.arrowView = (ImageView) view.findViewById(R.id.ivUpDown);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tvCateName);
			// Made once per header view, so it reads the group from the tag, because the view may
			// since have been rebound to another group.
			viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					final Subscribe subscribe = (Subscribe) viewHolder.selectView.getTag();
					
					int isAgented = subscribe.getIsAgented();
					// Selecting a group sets every child to the same value; a null children list
					// leaves no children to set.
					if(isAgented == 0){
						// The icon is set here for immediate feedback, and the redraw below sets
						// it again from isAgented.
						viewHolder.selectView.setImageResource(R.drawable.icon_xzsa);
						subscribe.setIsAgented(1);
						for (int i = 0; subscribe.getChildren() != null && i < subscribe.getChildren().size(); i++) {
							subscribe.getChildren().get(i).setIsAgented(1);
						}
					}else{
						viewHolder.selectView.setImageResource(R.drawable.icon_xzs);
						subscribe.setIsAgented(0);
						for (int i = 0; subscribe.getChildren() != null && i < subscribe.getChildren().size(); i++) {
							subscribe.getChildren().get(i).setIsAgented(0);
						}
					}
					notifyDataSetChanged();
					listener.onAgentChanged();
				}
			});
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (SubscribeGroupViewHolder) view.getTag();
		}
		
		// Retagged on every bind so the click listener above acts on the group this header now
		// shows.
		viewHolder.selectView.setTag(subscribe);
		
		viewHolder.nameView.setText(subscribe.getCategoryName());
		
		if(isExpanded){
			viewHolder.arrowView.setImageResource(R.drawable.icon_up_b);
		}else{
			viewHolder.arrowView.setImageResource(R.drawable.icon_down_b);
		}
		
		// Only the value 1 shows the selected icon, and any other value shows the unselected one.
		if(subscribe.getIsAgented()==1){
			viewHolder.selectView.setImageResource(R.drawable.icon_xzsa);
		}else{
			viewHolder.selectView.setImageResource(R.drawable.icon_xzs);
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
		ImageView selectView,extraView,arrowView;
		TextView nameView;
	}

}
