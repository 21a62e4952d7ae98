/*
 * Runs a withdrawal form. The amount the user may withdraw arrives as an intent extra, the user's
 * bank cards are fetched from the server and one is shown, and each edit of the amount field is
 * trimmed, capped and priced for a fee. Saving checks the card and amount, then opens a bottom
 * payment-password keypad whose confirmation posts the withdrawal. Shared fields carry the chosen
 * bank, its id and the cap between these callbacks, and a card picked on another screen comes back
 * through onNewIntent. Both requests send a bearer token and answer a 401 by refreshing it.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BottomDialog;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MoneyUtil;
import com.ralmerex.util.PayPasswordKeyboard;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import org.apache.http.HttpStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalsActivity extends BaseActivity2 implements
		View.OnClickListener {

	/**
	 * Upper bound for the amount, read from the "money" extra in initContentView; with no extra it
	 * is 0, so every typed amount above 0 is pulled back down.
	 */
	private double maxMoney;
	/**
	 * Two-decimal text of maxMoney, used as the hint, in the cap toast and as the replacement text
	 * when the input exceeds the cap.
	 */
	private String maxMoneyText;

	private Bank bank;// 银行卡

	private TextView newCardText;
	private ImageView bankLogo;
	private TextView bankNameText;
	private TextView bankCardNoText;
	private RelativeLayout bankCardLayout;
	private EditText priceInput;
	private LinearLayout feeLayout;
	private TextView feeText;
	private BottomDialog payPwdDialog;
	private List<Bank> bankList;

	/**
	 * Set by refreshBankCard; decides whether tapping the card row adds a new card or picks an
	 * existing one.
	 */
	private boolean noBank;
	/**
	 * Sent as the "flag" extra when opening BankEditActivity from this screen.
	 */
	private final int bankEditFlag = -6;
	/**
	 * Copied from the bank in refreshBankCard and posted as bank_id, so it must be refreshed
	 * whenever bank changes.
	 */
	private int bankId;
	/**
	 * Fee rate text from PrefsStore; left null when nothing is stored, which turns off fee pricing
	 * in the watcher.
	 */
	private String feeRate;

	@Override
	protected View createContentView() {
		// The withdrawal form is inflated here and wired by initContentView.
		final View view = AppUtils.inflateView(R.layout.aty_withdrawals);
		initContentView(view);
		return view;
	}

	@Override
	protected void initViews() {
		titleView.setText("提现");
		// Clicks on this title-bar button go to onClick, where the withdrawal is checked and the
		// password keypad opened.
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void initContentView(View view) {
		if (!TextUtils.isEmpty(PrefsStore.loadString("feerate"))) {
			feeRate = PrefsStore.loadString("feerate");
		}
		newCardText = (TextView) view.findViewById(R.id.tvNewCard);
		bankLogo = (ImageView) view.findViewById(R.id.ivBankLogo);
		bankNameText = (TextView) view.findViewById(R.id.tvBankName);
		bankCardNoText = (TextView) view.findViewById(R.id.tvBankCardno);
		bankCardLayout = (RelativeLayout) view.findViewById(R.id.rlBankCard);
		bankCardLayout.setOnClickListener(this);
		priceInput = (EditText) view.findViewById(R.id.etPrice);
		feeLayout = (LinearLayout) view.findViewById(R.id.llFee);
		feeText = (TextView) view.findViewById(R.id.tvFee);

		// Fee row starts hidden; the watcher still writes feeText whether or not the row is shown.
		feeLayout.setVisibility(View.GONE);

		// Every setText inside this callback fires onTextChanged again with the new text before
		// the outer call goes on with its own local value.
		priceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppUtils.logNoOp(">>>" + s);
				AppUtils.logNoOp(">>>" + start);
				AppUtils.logNoOp(">>>" + before);
				AppUtils.logNoOp(">>>" + count);
				// Clearing the field resets the fee to 0.00 and skips parsing, since parseDouble
				// would throw on empty text.
				if (TextUtils.isEmpty(s)) {
					feeText.setText("0.00");
					return;
				}
				String value = s.toString();
				// 只输入了. 则前面加上0
				if (value.equals(".")) {
					value = "0.";
					priceInput.setText(value);
					priceInput.setSelection(value.length());
				}
				// 最多输入两位小数
				if (value.contains(".")) {
					// index points two characters past the dot; for "12.345" the dot is at 2,
					// index is 4, and since 5 < 6 the text is cut to "12.34".
					int index = value.indexOf(".") + 2;
					if (index + 1 < value.length()) {
						value = value.substring(0, index + 1);
						priceInput.setText(value);
						priceInput.setSelection(value.length());

					}
				}
				// Over the cap the field is replaced by maxMoneyText, which re-enters this watcher
				// with a value equal to the cap.
				if (Double.parseDouble(value) > maxMoney) {
					AppUtils.showToast("最多只能提现￥" + maxMoneyText);
					priceInput.setText(maxMoneyText);
					priceInput.setSelection(maxMoneyText.length());
				}
				// 如果费率为空，或者费率为0，则不计算费率
				if (TextUtils.isEmpty(feeRate)
						|| Double.parseDouble(feeRate) == 0) {
					return;
				}
				// "0" and "0." give a zero fee directly, with no multiplication.
				if (value.equals("0") || value.equals("0.")) {
					feeText.setText("0.00");
					return;
				}

				// 手续费按分向上取整
				double fee = MoneyUtil.multiply(
						Double.parseDouble(priceInput.getText().toString()),
						Double.parseDouble(feeRate));
				// Rounds up to the cent: if formatPrice turns a raw fee of 0.603 into 0.60, that
				// is below the raw fee and 0.01 is added to give 0.61; an exact 0.60 stays as is.
				if (Double.parseDouble(AppUtils.formatPrice(fee)) < fee) {
					fee = MoneyUtil.add(
							Double.parseDouble(AppUtils.formatPrice(fee)), 0.01);
				} else {
					fee = Double.parseDouble(AppUtils.formatPrice(fee));
				}

				// The shown fee is capped at 50; below the cap it is the double's own text, so 0.6
				// shows as "0.6" rather than "0.60".
				if (fee > 50) {
					feeText.setText("50");
				} else {
					feeText.setText("" + fee);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The cap is read after the watcher is attached, so the hint set below shows the formatted
		// cap.
		maxMoney = getIntent().getDoubleExtra("money", 0);
		maxMoneyText = AppUtils.formatPrice(maxMoney);
		priceInput.setHint("可转出金额：￥" + maxMoneyText);

	}

	private void refreshBankCard() {
		// Fills the card row from bank and records bankId and noBank; with no bank, only the
		// add-card text stays visible.
		if (bank != null) {
			bankId = bank.getBankId();
			bankNameText.setText(bank.getBankName());
			String bankAccount = bank.getBankAccount();
			// Shows the last four characters of the account, so the account must have at least
			// four characters or substring throws.
			String cardNoInfo = bankAccount.substring(bankAccount.length() - 4,
					bankAccount.length());
			bankCardNoText.setText("尾号" + cardNoInfo);
			newCardText.setVisibility(View.GONE);
			bankLogo.setVisibility(View.VISIBLE);
			bankNameText.setVisibility(View.VISIBLE);
			bankCardNoText.setVisibility(View.VISIBLE);

			// 银行 icon_bank_*
			if (bank.getBankName().equals("工商银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_gsyh);
			} else if (bank.getBankName().equals("中国银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_zgyh);
			} else if (bank.getBankName().equals("建设银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_jsyh);
			} else if (bank.getBankName().equals("农业银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_nyyh);
			} else if (bank.getBankName().equals("招商银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_zsyh);
			} else if (bank.getBankName().equals("交通银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_jtyh);
			} else if (bank.getBankName().equals("中信银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_zxyh);
			} else if (bank.getBankName().equals("光大银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_gdyh);
			} else if (bank.getBankName().equals("华夏银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_hxyh);
			} else if (bank.getBankName().equals("民生银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_msyh);
			} else if (bank.getBankName().equals("广发银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_gfyh);
			} else if (bank.getBankName().equals("兴业银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_xyyh);
			} else if (bank.getBankName().equals("平安银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_payh);
			} else if (bank.getBankName().equals("浦东发展银行银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_pdfzyh);
			} else if (bank.getBankName().equals("邮政储蓄银行")) {
				bankLogo.setBackgroundResource(R.drawable.icon_bank_yzcxyh);
			}
			noBank = false;
		} else {
			newCardText.setVisibility(View.VISIBLE);
			bankCardNoText.setVisibility(View.GONE);
			bankNameText.setVisibility(View.GONE);
			bankLogo.setVisibility(View.GONE);
			noBank = true;
		}
	}

	@Override
	protected void reloadData() {
		// Loading state stays until loadBankList's response or error callback switches it.
		showLoadingState();

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		// 获取银行卡列表
		loadBankList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Checks run in order: network, a selected card, a non-empty amount, then an amount
			// above 0 and no more than maxMoney; the first failure shows a toast and stops.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}

			// 检验
			if (bank == null) {
				AppUtils.showToast("请先添加银行卡");
				return;
			}

			if (TextUtils.isEmpty(priceInput.getText().toString())) {
				AppUtils.showToast("请输入提现金额");
				return;
			}

			if (Double.parseDouble(priceInput.getText().toString()) <= 0
					|| Double.parseDouble(priceInput.getText().toString()) > maxMoney) {
				AppUtils.showToast("输入的金额不在可提现范围内");
				return;
			}

			// The keypad dialog is kept in payPwdDialog so the keypad callbacks can dismiss it.
			payPwdDialog = new BottomDialog(WithdrawalsActivity.this,
					createPayPasswordView());
			payPwdDialog.show();

			break;

		case R.id.rlBankCard:
			if (noBank) {// 无卡
				// With no card on file the user goes straight to adding one; otherwise to picking
				// from the list, whose result returns via onNewIntent.
				Intent intent = new Intent(WithdrawalsActivity.this,
						BankEditActivity.class);
				intent.putExtra("flag", bankEditFlag);
				startActivity(intent);
			} else {
				startActivity(new Intent(WithdrawalsActivity.this,
						BankSelectActivity.class));
			}
			break;
		}
	}

	/**
	 * Posts the withdrawal with the password from the keypad; on a "Success" result type it
	 * broadcasts the assets action and closes this screen, otherwise only the server's message is
	 * shown.
	 */
	public void submitWithdraw(final String payPassword) {
		LoadingHelper.show(context);

		String url = "https://api.app.example/api/Profitcash/Add";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any response text, success or not, ends the loading indicator before
						// parsing.
						LoadingHelper.dismiss();

						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);

							// 解析提交结果
							ResultMessage rm = JsonUtils.fromJson(response,
									ResultMessage.class);
							AppUtils.showToast(rm.getContent());

							if ("Success".equals(rm.getType())) {
								sendBroadcast(new Intent(
										"czy.ACTION_ASSETS"));
								finish();
							}

						} else {
							AppUtils.showToast("提交失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null) {
							// A 401 only starts a token refresh; the withdrawal is not resent
							// here.
							if (error.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
								// token失效，刷新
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
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", "" + PrefsStore.getUserId());
				params.put("bank_id", "" + bankId);
				params.put("money", "" + priceInput.getText().toString());
				params.put("cashpwd", payPassword + "");
				return params;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(postRequest);
	}

	/**
	 * Fetches the card list and chooses the first card with isDefault equal to 1, else the first
	 * card; an empty or failed list leaves bank as it was before refreshBankCard runs.
	 */
	private void loadBankList() {
		String url = "https://api.app.example/api/member/getbanklist";

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Content state is shown first so an empty body can switch straight to the
						// error state.
						showContentState();
						if (TextUtils.isEmpty(response)) {
							showErrorState();
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}

						AppUtils.logNoOp("返回结果：" + response);

						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							bankList = JsonUtils.convertBanks(rd.getData());
							if (bankList != null && bankList.size() != 0) {
								for (int i = 0; i < bankList.size(); i++) {
									if (bankList.get(i).getIsDefault() == 1) {
										bank = bankList.get(i);
										break;
									}
								}
								// Reached also when no card is marked default, so a non-empty list
								// always yields a bank.
								if (bank == null) {
									bank = bankList.get(0);
								}
								AppUtils.logNoOp("返回：" + bankList.size());
							}
						}
						refreshBankCard();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorState();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
								// token失效，刷新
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
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Builds the keypad view; onSure and onCancel both dismiss and clear payPwdDialog, while
	 * onForget opens PaymentPwdActivity and leaves the keypad open.
	 */
	protected View createPayPasswordView() {
		final PayPasswordKeyboard dialog = PayPasswordKeyboard.create(this,
				new PayPasswordKeyboard.KeyboardCallback() {
					@Override
					public void onSure(String value) {
						payPwdDialog.dismiss();
						payPwdDialog = null;
						submitWithdraw(value);
					}

					@Override
					public void onCancel() {
						payPwdDialog.dismiss();
						payPwdDialog = null;
					}

					@Override
					public void onForget() {
						startActivity(new Intent(context,
								PaymentPwdActivity.class));
					}
				});
		return dialog.getView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Expects the returning intent to carry extras; a non-null "bank" is stored in PrefsStore
		// and redrawn, updating bankId too.
		bank = intent.getExtras().getParcelable("bank");
		if (bank != null) {
			PrefsStore.saveBank(bank);
			refreshBankCard();
		}
		super.onNewIntent(intent);
	}

	/******************************* 空视图 ************************************/
	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}
}
