/*
 * Binds first-level category rows in a multi-type list, marking the row at selectedPosition as
 * selected. Changing the selection sends payload notifications for just the old and new rows, so
 * bindItemViewWithPayloads restyles those two holders without a full rebind, while full binds
 * compare against selectedPosition directly.
 */
package com.ralmerex.adapter;

import android.view.ViewGroup;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.adapter2.MultiTypeListAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.vh.DiscoverIndexLevel1ViewHolder;

import java.util.List;

public class DiscoverLevel1Adapter extends MultiTypeListAdapter {

	/**
	 * Compared ignoring case in bindLevel1HolderPartial, so only these values, not the constant
	 * names, decide the match.
	 */
	public static final String PAYLOAD_SELECT = "SELECT";
	public static final String PAYLOAD_NORMAL = "NOMAL";

	/**
	 * Starts at 0, so the first row is treated as selected before any call.
	 */
	private int selectedPosition;
	@Override
	public void bindItemView(BaseItemViewHolder holder, int position) {
		bindLevel1Holder((DiscoverIndexLevel1ViewHolder) holder, position);
	}

	@Override
	public void bindItemViewWithPayloads(BaseItemViewHolder holder,
										 int position, List payloads) {
		bindLevel1HolderPartial((DiscoverIndexLevel1ViewHolder) holder, position, payloads);
	}

	@Override
	public BaseItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
		return createLevel1Holder(parent, viewType);
	}

	public void setSelectedPosition(int position) {
		// Out-of-range positions and picking the current row do nothing; moving from 2 to 5
		// notifies row 2 with the normal token and row 5 with the select token, then stores 5.
		if(position >= 0 && position < getDataCount() && selectedPosition != position){
			notifyItemRangeChanged(selectedPosition, 1, PAYLOAD_NORMAL);
			notifyItemRangeChanged(position, 1, PAYLOAD_SELECT);
			selectedPosition = position;
		}
	}

	public DiscoverIndexLevel1ViewHolder createLevel1Holder(ViewGroup parent, int viewType){
		return new DiscoverIndexLevel1ViewHolder(parent);
	}

	public void bindLevel1Holder(DiscoverIndexLevel1ViewHolder h, int pos){
		final Category category = (Category) getItem(pos);
		h.bindCategory(category, pos == selectedPosition);
	}

	/**
	 * 选中状态和非选中状态的更新使用局部更新
	 * @param h
	 * @param pos
	 * @param payloads
	 */
	public void bindLevel1HolderPartial(DiscoverIndexLevel1ViewHolder h,
											  int pos,
											  List<Object> payloads){
		// Empty or null payloads leave the holder as it is; only the first payload is read, and it
		// is cast to String.
		if(payloads != null && !payloads.isEmpty()){
			String action = (String) payloads.get(0);
			if(PAYLOAD_SELECT.equalsIgnoreCase(action)){
				h.applySelectedStyle();
			}else if(PAYLOAD_NORMAL.equalsIgnoreCase(action)){
				h.applyNormalStyle();
			}
		}
	}

}
