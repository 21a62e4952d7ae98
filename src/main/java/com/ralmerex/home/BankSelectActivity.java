/*
 * Shows the user's bank cards fetched from the server and routes a tapped card by mode. With a
 * non-empty string "flag" extra the list is for card management, and a tap opens BankEditActivity
 * in edit mode; without it, a tap hands the card to WithdrawalsActivity and closes the list. The
 * add button opens BankEditActivity in add mode. BankEditActivity comes back here after a save or
 * delete, and onNewIntent then reloads the list.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.BankAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ResultData;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankSelectActivity extends BaseActivity2 implements BankAdapter.OnBankSelectedListener {
	private ListView listView;
	private BankAdapter adapter;
	/**
	 * String "flag" extra: non-empty means management mode, where a tap edits the card; empty or
	 * missing means pick mode for a withdrawal.
	 */
	private String flag;
	/**
	 * Null until the first successful load, then the list built by JsonUtils.convertBanks; row
	 * positions index into it.
	 */
	private List<Bank> banks;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (!TextUtils.isEmpty(flag)) {
				if (AppUtils.isNetworkAvailable()) {
					Intent intent = new Intent(BankSelectActivity.this, BankEditActivity.class);
					intent.putExtra("flag", editFlag);
					intent.putExtra("bank", (Parcelable) banks.get(position));
					startActivity(intent);
				} else {
					AppUtils.showToastResource(R.string.not_network);
				}
			} else {
				// Pick mode hands the chosen card to WithdrawalsActivity and closes this list.
				Intent intent = new Intent(BankSelectActivity.this, WithdrawalsActivity.class);
				intent.putExtra("bank", (Parcelable) banks.get(position));
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Same -2 value as BankEditActivity's editFlag, which that screen reads as edit mode.
	 */
	private final int editFlag = -2;

	@Override
	protected void initViews() {
		titleView.setText("选择银行卡");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BankSelectActivity.this, BankEditActivity.class);
				intent.putExtra("flag", addFlag);
				startActivity(intent);
			}
		});
		flag = getIntent().getStringExtra("flag");
		if (!TextUtils.isEmpty(flag)) {
			titleView.setText("银行卡管理");
		}
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_bank_select);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		listView = (ListView) view.findViewById(R.id.lvAddress);
		adapter = new BankAdapter(this);
		// banks is still null before the first load; the list is filled when the request in
		// loadBanks returns.
		adapter.setBanks(banks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void reloadData() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		loadBanks();
	}

	/**
	 * Volley's URL-only StringRequest constructor issues a GET; the bearer token is added in
	 * getHeaders.
	 */
	private void loadBanks() {
		StringRequest request = new StringRequest("https://api.shop.example/api/member/getbanklist", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The content state is shown first and then replaced by the error or empty state
				// when needed.
				showContentState();
				if (TextUtils.isEmpty(response)) {
					showErrorState();
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if (resultData.isSuccess()) {
					banks = JsonUtils.convertBanks(resultData.getData());
					// A null or empty list shows the empty view, whose text retries the load when
					// tapped.
					if (banks == null || banks.size() <= 0) {
						showEmptyState();
					} else {
						adapter.setBanks(banks);
						adapter.notifyDataSetChanged();
					}
				} else {
					showErrorState();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorState();
				if (error != null && error.networkResponse != null) {
					// A 401 status starts a token refresh without a toast; every other failure
					// shows the data-fail toast.
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					} else {
						AppUtils.showToastResource(R.string.data_fail);
					}
				} else {
					AppUtils.showToastResource(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Any value other than -2 puts BankEditActivity in add mode; this is the value the add button
	 * sends.
	 */
	private final int addFlag = -3;

	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when BankEditActivity starts this activity after a save or delete; without a
		// network it only shows a toast and keeps the old list.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		AppUtils.logNoOp(">>>>onNewIntent");
		reloadData();
		super.onNewIntent(intent);
	}

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView emptyText = (TextView) view.findViewById(R.id.tvEmpty);
		emptyText.setText("银行卡未添加~");
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		return view;
	}

	@Override
	public void onBankSelected(Bank bank) {
		if (AppUtils.isNetworkAvailable()) {
			Intent intent = new Intent(this, BankEditActivity.class);
			intent.putExtra("flag", editFlag);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bank", bank);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			AppUtils.showToastResource(R.string.not_network);
		}
	}
}
