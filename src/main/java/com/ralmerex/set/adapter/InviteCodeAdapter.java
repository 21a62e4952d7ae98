/*
 * Lists invite codes, each row showing the code, its rebate percentage and a copy button whose
 * clicks are reported to the hosting fragment. The constructor casts the fragment to
 * InviteCodeCopyListener, so a fragment that does not implement it fails there with a
 * ClassCastException. setInviteCodes swaps the list and redraws. getView builds each row view once
 * with a single click listener, and on every bind it retags the copy button with the current
 * InviteCode, which the listener reads at click time.
 */
package com.ralmerex.set.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.InviteCode;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class InviteCodeAdapter extends BaseAdapter {
	
	public interface InviteCodeCopyListener{
		public void onCopy(InviteCode inviteCode);
	}
	
	private InviteCodeCopyListener listener;
	
	private List<InviteCode> inviteCodes;
	
	public InviteCodeAdapter(Fragment fragment) {
		listener = (InviteCodeCopyListener) fragment;
	}
	
	public void setInviteCodes(List<InviteCode> inviteCodes){
		this.inviteCodes = inviteCodes;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return inviteCodes == null ? 0 : inviteCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		final InviteCode inviteCode = (InviteCode) getItem(position);
		
		final InviteCodeViewHolder viewHolder;
		
		if(convertView == null){
			view = AppUtils.inflateView(R.layout.invite_code_item);
			viewHolder = new InviteCodeViewHolder();
			viewHolder.codeView = (TextView) view.findViewById(R.id.tvInvitecode);
			viewHolder.addPriceView = (TextView) view.findViewById(R.id.tvAddPrice);
			viewHolder.copyView = (TextView) view.findViewById(R.id.tvCopy);
			viewHolder.copyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the tag rather than the captured inviteCode because this listener is
					// made once per row view, while that view is reused for other positions.
					InviteCode inviteCode = (InviteCode) viewHolder.copyView.getTag();
					listener.onCopy(inviteCode);
				}
			});
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (InviteCodeViewHolder) view.getTag();
		}
		
		viewHolder.copyView.setTag(inviteCode);
		
		viewHolder.codeView.setText(inviteCode.getInvite_code());
		viewHolder.addPriceView.setText("返利"+inviteCode.getAddprice()+"%");
		
		return view;
	}
	
	class InviteCodeViewHolder{
		
		TextView codeView,addPriceView,copyView;
		
	}

}
