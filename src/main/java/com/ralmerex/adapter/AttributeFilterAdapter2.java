/*
 * Shows one row per filter attribute: a title, a grid of the attribute's values backed by a new
 * AttributeFilterAdapter, and, for attributes whose input type is 0, a pair of min and max number
 * fields. setAttributes replaces the list and redraws. Edits in the number fields flow back into
 * the bound Attribute through two text watchers, so the Attribute objects in the list hold the
 * current Cmin and Cmax. Each watcher is attached once, when a row is inflated, and finds its
 * target through the EditText's tag, which getView resets on every bind.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class AttributeFilterAdapter2 extends BaseAdapter {
	private Context context;
	private List<Attribute> attributes;
	/**
	 * The listener type is declared on AttributeFilterAdapter, and this adapter passes it
	 * unchanged to each row's value grid adapter.
	 */
	private AttributeFilterAdapter.OnAttributeClickListener listener;
	public AttributeFilterAdapter2(Context context ,AttributeFilterAdapter.OnAttributeClickListener listener){
		this.context=context;
		this.listener=listener;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is built before setAttributes is called.
		if(attributes==null){
			return 0;
		}else{
			return attributes.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if(attributes==null){
			return null;
		}else{
			return attributes.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppUtils.logNoOp("position>>>"+position);
		final Attribute attribute=(Attribute) getItem(position);
		final AttributeHolder holder;
		if(convertView==null){
			holder=new AttributeHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.shaixuan_pop_item, null,false);
			holder.typeView=(TextView) convertView.findViewById(R.id.tvType);
			holder.gridView=(MyGridView) convertView.findViewById(R.id.gridView);
			holder.lengthLayout=(LinearLayout) convertView.findViewById(R.id.llLength);
			holder.minLengthEdit=(EditText) convertView.findViewById(R.id.etMinLength);
			holder.maxLengthEdit=(EditText) convertView.findViewById(R.id.etMaxLength);
			// Watchers are added only here, on first inflation; adding them on each bind would
			// stack several watchers on a recycled field.
			holder.minLengthEdit.addTextChangedListener(new MinLengthWatcher(holder));
			holder.maxLengthEdit.addTextChangedListener(new MaxLengthWatcher(holder));
			convertView.setTag(holder);
		}else{
			holder=(AttributeHolder) convertView.getTag();
		}
		// When the layout has no grid, this block is skipped, and the title view is left untouched
		// as well.
		if(holder.gridView!=null){
			if(!TextUtils.isEmpty(attribute.getAttributeName())){
				holder.typeView.setText(attribute.getAttributeName());
				holder.typeView.setVisibility(View.VISIBLE);
			}else{
				holder.typeView.setVisibility(View.GONE);
			}
			List<AttributeValue> values=attribute.getAttributevalueEntitys();
			// A new value adapter is built on every bind and is given the row position and the
			// shared listener.
			AttributeFilterAdapter attrAdapter=new AttributeFilterAdapter(context,values,position,listener);
			holder.gridView.setAdapter(attrAdapter);
		}
		if(attribute.getInputtype()==0){
			holder.lengthLayout.setVisibility(View.VISIBLE);
			// The tags must be set before the setText calls below. setText fires afterTextChanged,
			// which reads the tag, so setting the tag later would write this row's numbers into
			// the attribute the recycled row showed before.
			holder.minLengthEdit.setTag(attribute);
			holder.maxLengthEdit.setTag(attribute);
			AppUtils.logNoOp("AttributeId>>>"+attribute.getAttributeId());
			AppUtils.logNoOp("Cmin>>>"+attribute.getCmin());
			AppUtils.logNoOp("Cmax>>>"+attribute.getCmax());
			// Values of zero or below show as an empty field, and the watcher stores empty text as
			// 0. For example, Cmin 15 shows "15" and is stored back as 15, while Cmin -3 shows
			// empty and becomes 0 on bind.
			if(attribute.getCmin()>0){
				holder.minLengthEdit.setText(attribute.getCmin()+"");
			}else{
				holder.minLengthEdit.setText("");
			}
			if(attribute.getCmax()>0){
				holder.maxLengthEdit.setText(attribute.getCmax()+"");
			}else{
				holder.maxLengthEdit.setText("");
			}
		}else{
			holder.lengthLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Writes the min field's text into Cmin of whichever Attribute is in the field's tag when the
	 * text changes.
	 */
	class MinLengthWatcher implements TextWatcher{
		AttributeHolder holder;
		public MinLengthWatcher(AttributeHolder holder) {
			this.holder=holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			Attribute attribute=(Attribute) holder.minLengthEdit.getTag();
			// Empty text is stored as 0, matching how 0 is displayed. Text that Integer.parseInt
			// rejects, such as a value beyond int range, keeps the previous value.
			if(TextUtils.isEmpty(text)){
				attribute.setCmin(0);
			}else{
				AppUtils.logNoOp("Cmin>>>"+text);
				try{
					attribute.setCmin(Integer.parseInt(text));
				}catch(NumberFormatException e){
					// Text that does not parse keeps the previous value.
				}
			}
		}
		
	}

	/**
	 * Mirror of MinLengthWatcher for the max field and Cmax.
	 */
	class MaxLengthWatcher implements TextWatcher{
		AttributeHolder holder;
		public MaxLengthWatcher(AttributeHolder holder) {
			this.holder=holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}
		@Override
		public void afterTextChanged(Editable s) {
			Attribute attribute=(Attribute) holder.maxLengthEdit.getTag();
			String text = s.toString();
			// Same rule as the min field: empty means 0; text that does not parse keeps the previous value.
			if(TextUtils.isEmpty(text)){
				attribute.setCmax(0);
			}else{
				try{
					attribute.setCmax(Integer.parseInt(text));
				}catch(NumberFormatException e){
					// Text that does not parse keeps the previous value.
				}
			}
		}
		
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class AttributeHolder{
		TextView typeView;
		MyGridView gridView;
		LinearLayout lengthLayout;
		EditText minLengthEdit,maxLengthEdit;
	}
}
