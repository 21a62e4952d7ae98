/*
 * Lists transaction records with description, creation time and a signed amount. setTransactions
 * only swaps the list, so the caller must call notifyDataSetChanged afterwards for the list to
 * redraw. getView reuses rows through a holder kept in the row's tag.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Collection;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * 交易明细
 * 
 *
 */
public class TransactionAdapter extends BaseAdapter {
	private List<TransactionDetail> transactions;
	private Context context;
	public TransactionAdapter(Context context) {
		this.context = context;
	}
	/**
	 * Does not refresh the view by itself, unlike the category adapter's setter.
	 */
	public void setTransactions(List<TransactionDetail> transactions) {
		this.transactions = transactions;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before data arrives.
		return transactions == null ? 0 : transactions.size();
	}
	@Override
	public Object getItem(int i) {
		return transactions.get(i);
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		TransactionDetail transactionDetail = transactions.get(i);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.transaction_item, null);
			holder.introText = (TextView) convertView.findViewById(R.id.tvIntro);
			holder.createTimeText = (TextView) convertView.findViewById(R.id.tvCreateTime);
			holder.moneyText = (TextView) convertView.findViewById(R.id.tvMoney);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.introText.setText(transactionDetail.getIntro());
		holder.createTimeText.setText(transactionDetail.getCreate_time());
		// The outgoing amount wins: a nonzero explode_money is shown with a minus sign even if
		// import_money is also set. A zero amount with a plus sign is shown only when both are
		// zero.
		if(transactionDetail.getExplode_money() != 0){
			holder.moneyText.setText("-￥" + AppUtils.formatPrice(transactionDetail.getExplode_money()));
		}else if (transactionDetail.getImport_money() != 0) {
			holder.moneyText.setText("+￥" + AppUtils.formatPrice(transactionDetail.getImport_money()));
		}else{
			holder.moneyText.setText("+￥0.00");
		}
		

		return convertView;
	}
	

	class ViewHolder {
		TextView introText;
		TextView moneyText;
		TextView createTimeText;
	}


	/**
	 * Callback that takes a chosen Collection, declared alongside this adapter.
	 */
	public interface CollectionListener {

		void onCollectionSelected(Collection collection);
	}
}
