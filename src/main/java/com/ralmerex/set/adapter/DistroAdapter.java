/*
 * Supplies a list view with one row per Distro, showing its real name, user name and rebate
 * percentage. setDistros replaces the backing list and triggers a redraw, and until it is called
 * getCount reports zero rows. getView inflates a row view once, caches its three text views in a
 * holder stored as the view tag, and rebinds reused rows through that holder.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Distro;
import com.example.online.R;

import java.util.List;

public class DistroAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<Distro> distros;
	
	public DistroAdapter(Context context) {
		this.context = context;
	}

	public void setDistros(List<Distro> distros) {
		this.distros = distros;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return distros == null ? 0 : distros.size();
	}

	@Override
	public Object getItem(int position) {
		return distros.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id is not tied to a particular Distro once the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		DistroViewHolder viewHolder;
		Distro distro = distros.get(position);
		if(convertView == null){
			viewHolder = new DistroViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.distro_item, null);
			viewHolder.realNameView = (TextView) view.findViewById(R.id.tvRealName);
			viewHolder.userNameView = (TextView) view.findViewById(R.id.tvUserName);
			viewHolder.addPriceView = (TextView) view.findViewById(R.id.tvAddPrice);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (DistroViewHolder) view.getTag();
		}
		viewHolder.realNameView.setText(distro.getRealname());
		viewHolder.userNameView.setText(distro.getUser_name());
		// Wraps the value in a fixed prefix and a percent sign, so an addprice of 5 shows as the
		// prefix followed by "5%".
		viewHolder.addPriceView.setText("返利"+distro.getAddprice()+"%");
		return view;
	}
	
	class DistroViewHolder{
		TextView realNameView, userNameView,addPriceView;
	}

}
