/*
 * Binds each string of a list to the single text view of a dialog item row; the list and the
 * load-more flag go straight to ItemClickAdapter, and convert only sets the text.
 */
package com.ralmerex.adapter;

import android.content.Context;

import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class DialogSelectAdapter extends ItemClickAdapter<String> {

	private Context context;

	public DialogSelectAdapter(Context context, List<String> datas, boolean isOpenLoadMore) {
		super(context, datas, isOpenLoadMore);
		this.context=context;
	}

	@Override
	protected void convert(BaseViewHolder helper, String item,
			int position) {
		helper.setText(R.id.tvItem, item);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_dialog_select;
	}

}
