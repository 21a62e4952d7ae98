/*
 * Lists bank cards in a list view, each row showing a logo and an image picked from the card's
 * bank name, plus the name itself and a masked card number. Rows reuse a ViewHolder stored in the
 * view tag. setBanks only stores the list, so the caller has to trigger a redraw. The constructor
 * casts the context to OnBankSelectedListener, so the hosting context must implement that
 * interface.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Bank;
import com.ralmerex.util.PrefsStore;
import com.example.online.R;

import java.util.List;

public class BankAdapter extends BaseAdapter
{

	/**
	 * Callback that a host context implements to receive a chosen Bank.
	 */
	public interface OnBankSelectedListener
	{
		public void onBankSelected(Bank bank);
	}

	/**
	 * Holds the four row views found at inflation: two images for the bank's artwork and two
	 * texts.
	 */
	class ViewHolder
	{
		ImageView logo;
		ImageView bankIcon;
		TextView name;
		TextView cardNumber;
	}

	private Context context;
	/**
	 * Assigned as given by setBanks, so the adapter reads the caller's list directly.
	 */
	private List<Bank> banks;
	private OnBankSelectedListener listener;

	public BankAdapter(Context context)
	{
		super();
		this.context = context;
		// Throws ClassCastException at construction if the context does not implement
		// OnBankSelectedListener.
		this.listener = (OnBankSelectedListener) context;
	}

	public void setBanks(List<Bank> banks)
	{
		this.banks = banks;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows before setBanks is called.
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position)
	{
		return banks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// getItem does no range check and relies on the list view passing positions below
		// getCount.
		final Bank bank = (Bank) getItem(position);

		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_select_item, null);
			holder = new ViewHolder();
			holder.logo = ((ImageView) convertView.findViewById(R.id.ivBankLogo));
			holder.bankIcon = ((ImageView) convertView.findViewById(R.id.ivBank));
			holder.name = ((TextView) convertView.findViewById(R.id.tvBankName));
			holder.cardNumber = ((TextView) convertView.findViewById(R.id.tvBankCardno));
			convertView.setTag(holder);
		}

		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (PrefsStore.getBank() != null)
		{
			PrefsStore.getBank().getBankId();
			bank.getBankId();
		}

		// Names are matched as exact strings. A name matching none of them clears both image
		// backgrounds, so a recycled row does not keep what it last showed.
		if (bank.getBankName().equals("工商银行"))
		{
			// getBankName must not return null here, because equals is called on it; each matched
			// name sets the logo and the bank image together.
			holder.logo.setBackgroundResource(R.drawable.icon_bank_gsyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_gsyh);
		}
		else if (bank.getBankName().equals("中国银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_zgyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_zgyh);
		}
		else if (bank.getBankName().equals("建设银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_jsyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_jsyh);
		}
		else if (bank.getBankName().equals("农业银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_nyyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_nyyh);
		}
		else if (bank.getBankName().equals("招商银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_zsyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_zsyh);
		}
		else if (bank.getBankName().equals("交通银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_jtyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_jtyh);
		}
		else if (bank.getBankName().equals("中信银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_zxyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_zxyh);
		}
		else if (bank.getBankName().equals("光大银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_gdyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_gdyh);
		}
		else if (bank.getBankName().equals("华夏银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_hxyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_hxyh);
		}
		else if (bank.getBankName().equals("民生银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_msyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_msyh);
		}
		else if (bank.getBankName().equals("广发银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_gfyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_gfyh);
		}
		else if (bank.getBankName().equals("兴业银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_xyyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_xyyh);
		}
		else if (bank.getBankName().equals("平安银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_payh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_payh);
		}
		else if (bank.getBankName().equals("浦东发展银行银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_pdfzyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_pdfzyh);
		}
		else if (bank.getBankName().equals("邮政储蓄银行"))
		{
			holder.logo.setBackgroundResource(R.drawable.icon_bank_yzcxyh);
			holder.bankIcon.setBackgroundResource(R.drawable.bank_yzcxyh);
		}
		else
		{
			holder.logo.setBackgroundResource(0);
			holder.bankIcon.setBackgroundResource(0);
		}

		// An empty or null name leaves the name view as it was, so a recycled row keeps the text
		// it last showed.
		if (!TextUtils.isEmpty(bank.getBankName()))
		{
			holder.name.setText(bank.getBankName());
		}

		// Mask the card number, showing only its last four digits
		if (!TextUtils.isEmpty(bank.getBankAccount()) && bank.getBankAccount().length() > 4)
		{
			String account = bank.getBankAccount();
			// substring keeps the last four characters: an account of "6222021234567890" shows as
			// "**** **** **** 7890".
			String tail = account.substring(account.length() - 4, account.length());
			holder.cardNumber.setText("**** **** **** " + tail);
		}
		else if (!TextUtils.isEmpty(bank.getBankAccount()))
		{
			// Accounts of one to four characters are appended whole after the mask, e.g. "123"
			// shows as "**** **** **** 123"; a null or empty account leaves the text unchanged.
			String account = bank.getBankAccount();
			holder.cardNumber.setText("**** **** **** " + account);
		}

		return convertView;
	}

}
