/*
 * Lets the user add a bank card, or edit one passed in from the card list, and sends the result to
 * the server. The int "flag" extra picks the mode: with editFlag, fillBankInfo fills the form from
 * a parcelled Bank; any other value leaves the form empty and hides the delete button. A text
 * watcher regroups the card number into blocks of four as it is typed. The bank name comes from a
 * picker dialog, and the region comes from SelectRegionActivity through onNewIntent. Saving posts
 * the form as JSON, and deleting posts the card id after a confirm dialog; on success either one
 * opens BankSelectActivity and finishes.
 */
package com.ralmerex.home;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.set.SelectRegionActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡设置
 */
public class BankEditActivity extends BaseActivity2 implements OnClickListener {
	/**
	 * Value of the int "flag" extra that puts the screen in edit mode; BankSelectActivity sends
	 * the same -2 when a card is tapped in management mode.
	 */
	private final int editFlag = -2;
	/**
	 * Value sent by BankSelectActivity's add button; any flag other than editFlag, this one
	 * included, is handled as add mode.
	 */
	private final int addFlag = -3;
	private final int placeholderFlag = -6;
	/**
	 * Sent as the "flag" extra to SelectRegionActivity when the region row is tapped.
	 */
	private final int regionRequestCode = -111;

	/**
	 * Mode read from the intent in initViews; a missing extra gives 0, which is handled as add
	 * mode.
	 */
	private int requestFlag;
	private EditText cardNoEdit;
	private EditText accountNameEdit;
	private TextView bankNameView;
	private CheckBox defaultCheckBox;
	private TextView regionNameView;

	private RelativeLayout regionLayout;
	private RelativeLayout bankLayout;
	private Button deleteButton;

	/**
	 * Region sent with the save request; it stays 0 until set from the edited bank in fillBankInfo
	 * or from the region picker's extras in onNewIntent.
	 */
	private int regionId;

	/**
	 * Card being edited; in edit mode it is replaced by the parcelled bank, and its id feeds the
	 * save and delete requests.
	 */
	private Bank bank = new Bank();
	/**
	 * 1 when the default checkbox is ticked and 0 otherwise; the checkbox listener keeps it in
	 * step, and it is sent on save.
	 */
	private int isDefault;

	@Override
	protected void initViews() {
		requestFlag = getIntent().getIntExtra("flag", 0);
		saveButton.setText("保存");
		if (requestFlag == editFlag) {
			titleView.setText("编辑银行卡");
		} else {
			titleView.setText("新增银行卡");
		}
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_bank_edit);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		bankLayout = (RelativeLayout) view.findViewById(R.id.rlBank);
		bankNameView = (TextView) view.findViewById(R.id.tvBankName);
		accountNameEdit = (EditText) view.findViewById(R.id.etAccountName);
		cardNoEdit = (EditText) view.findViewById(R.id.etBankCardno);
		cardNoEdit.setFocusable(true);
		defaultCheckBox = (CheckBox) view.findViewById(R.id.cbDefault);
		deleteButton = (Button) view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		regionLayout = (RelativeLayout) view.findViewById(R.id.rlRegion);
		regionLayout.setOnClickListener(this);
		regionNameView = (TextView) view.findViewById(R.id.tvRegionName);
		// Mirrors the checkbox into isDefault, so the setChecked(true) call in fillBankInfo also
		// leaves it at 1.
		defaultCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					isDefault = 1;
				} else {
					isDefault = 0;
				}
			}
		});
		// Regroups the card number into blocks of four digits separated by spaces as the user
		// types, and keeps the cursor after the character just typed.
		cardNoEdit.addTextChangedListener(new TextWatcher() {
			private char[] chars;
			int length_before = 0;
			int length = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			// Copy of the new text: cleared in beforeTextChanged, refilled in onTextChanged and
			// reformatted in afterTextChanged.
			private StringBuffer buffer = new StringBuffer();
			// Number of spaces before the edit, compared with the count after reformatting to
			// shift the cursor.
			int oldSpaceCount = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				length = s.length();
				buffer.append(s.toString());
				// Only a length change on text longer than three characters asks for reformatting,
				// because no space is due before the fifth character.
				if (length != length_before) {
					if (length > 3) {
						// Toggled rather than set. On the user's edit it goes from false to true.
						// During the nested pass caused by setText in afterTextChanged it is still
						// true, so it flips back to false and that pass does not reformat again.
						if (!isChanged) {
							isChanged = true;
						} else {
							isChanged = false;
						}
					} else {
						isChanged = false;
					}
				} else {
					isChanged = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				length_before = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				oldSpaceCount = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						oldSpaceCount++;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// Cursor position is read before setText replaces the text and resets it.
					location = cardNoEdit.getSelectionEnd();
					int index = 0;
					// Removes every existing space so the groups are rebuilt from the digits
					// alone, for example after a deletion in the middle.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ')
							buffer.deleteCharAt(index);
						else
							index++;
					}

					index = 0;
					int spaceCount = 0;
					while (index < buffer.length()) {
						// These indexes already count the spaces inserted before them, so a space
						// lands after every fourth digit, and digits after the sixteenth stay in
						// one block; "12345" becomes "1234 5" with one space.
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, ' ');
							spaceCount++;
						}
						index++;
					}

					// Moves the cursor past newly added spaces. Typing a fifth digit after "1234"
					// reads selection end 5, old count 0 and new count 1, so the cursor goes to 6,
					// after "1234 5"; with fewer spaces the cursor is left unchanged.
					if (spaceCount > oldSpaceCount) {
						location += (spaceCount - oldSpaceCount);
					}

					chars = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), chars, 0);
					String str = buffer.toString();
					// Clamps the cursor to the new text so setSelection gets an index within
					// range.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// Replacing the text re-enters this watcher; the isChanged toggle keeps that
					// pass from formatting.
					cardNoEdit.setText(str);
					Selection.setSelection(cardNoEdit.getText(), location);
					isChanged = false;
					// The cursor ends at the computed location.
					cardNoEdit.setSelection(location);
				}
			}
		});
	}

	@Override
	protected void reloadData() {
		// Nothing is fetched here; the form is filled from intent data.
		showContentState();
		fillBankInfo();
	}

	/**
	 * In edit mode copies the parcelled bank into the form; in add mode the fields stay empty and
	 * the delete button is hidden.
	 */
	private void fillBankInfo() {
		if (requestFlag == editFlag) {
			bank = getIntent().getExtras().getParcelable("bank");
			isDefault = bank.getIsDefault();
			if (isDefault == 1) {
				defaultCheckBox.setChecked(true);
			}
			accountNameEdit.setText(bank.getAccountName());
			cardNoEdit.setText(bank.getBankAccount());
			bankNameView.setText(bank.getBankName());
			// The region label joins the province, city and region names with no separator.
			regionNameView.setText(bank.getProvinceName() + bank.getCityName() + bank.getRegionName());
			regionId = bank.getRegionId();
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		// 直接弹出键盘
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) cardNoEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(cardNoEdit, 0);
			}
		}, 600);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlRegion:
			// 选择地区
			startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", regionRequestCode));
			break;
		case R.id.rlBank:
			showBankPicker();
			break;
		case R.id.btnSave:
			// 保存
			submitBank();
			break;
		case R.id.btnDelete:
			// Deletion runs only after the user confirms in the dialog.
			new DeleteDialogBuilder(context).build().setTitle("确定删除该银行卡？").setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteBank();
				}
			}).show();
			break;

		default:
			break;
		}
	}

	/***
	 * 保存银行卡
	 */
	private void submitBank() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		if (TextUtils.isEmpty(accountNameEdit.getText())) {
			AppUtils.showToast("持卡人不能为空");
			return;
		}

		if (TextUtils.isEmpty(cardNoEdit.getText().toString())) {
			AppUtils.showToast("银行卡号不能为空");
			return;
		}
		// Spaces added by the watcher are not counted, so "1234 5678 9012 345" has 15 digits and
		// is rejected.
		if (cardNoEdit.getText().toString().replace(" ", "").length() < 16) {
			AppUtils.showToast("请输入正确的银行卡号");
			return;
		}
		JSONObject object = new JSONObject();
		try {
			if (requestFlag == editFlag) {
				object.put("bankId", bank.getBankId());
			}
			object.put("accountname", accountNameEdit.getText().toString());
			// The card number is sent as shown in the field, grouping spaces included.
			object.put("bankaccount", cardNoEdit.getText().toString());
			object.put("bankname", bankNameView.getText().toString());
			object.put("regionid", regionId);
			object.put("isDefault", isDefault);
			AppUtils.logNoOp(">>>" + object.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Both listeners dismiss this loading dialog.
		LoadingHelper.show(context);
		final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/member/addbank", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(jsonObject.toString())) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}

				ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
				// On success opens the card list, which reloads in its onNewIntent, and closes
				// this screen; the server message is shown as a toast in either case.
				if (resultData.isSuccess()) {
					Intent intent = new Intent(BankEditActivity.this, BankSelectActivity.class);
					startActivity(intent);
					finish();
				}
				AppUtils.showToast(resultData.getMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				// A 401 status starts a token refresh; the failure toast is shown in every case.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley builds the request headers.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/****
	 * 提交银行设置
	 */
	private void submitBankEdit() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		if (TextUtils.isEmpty(accountNameEdit.getText())) {
			AppUtils.showToast("持卡人不能为空");
			return;
		}
		if (cardNoEdit.getText().toString().replace(" ", "").length() < 16) {
			AppUtils.showToast("请输入正确的银行卡号");
			return;
		}
		LoadingHelper.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/UsersBank/Edit", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					return;
				}
				ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
				if ("Success".equals(resultMessage.getType())) {
					AppUtils.showToast("银行卡保存成功");
					Intent intent = new Intent(BankEditActivity.this, BankSelectActivity.class);
					startActivity(intent);
					finish();
				} else {
					AppUtils.showToast("银行卡保存失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Numbers are turned into strings by concatenation, because form parameters are
				// all strings.
				params.put("bank_id", "" + bank.getBankId());
				params.put("realname", accountNameEdit.getText().toString());
				params.put("bank_name", "" + bankNameView.getText().toString());
				// Spaces are removed here, so only digits are sent in this form.
				params.put("bank_cardno", "" + cardNoEdit.getText().toString().replaceAll(" ", ""));
				params.put("is_default", "" + isDefault);
				return params;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/***
	 * 删除银行卡号
	 */
	private void deleteBank() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		LoadingHelper.show(context);
		String query = "?bankId=" + bank.getBankId();
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/member/delbank" + query, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
				if ("Success".equals(resultMessage.getType())) {
					AppUtils.showToast("已删除该银行卡");
					// clearBank is called only when the deleted card has the same id as the
					// card stored in PrefsStore.
					if (PrefsStore.getBank() != null && bank.getBankId() == PrefsStore.getBank().getBankId()) {
						PrefsStore.clearBank();
					}
					Intent intent = new Intent(BankEditActivity.this, BankSelectActivity.class);
					startActivity(intent);
					finish();
				} else {
					AppUtils.showToast(resultMessage.getContent());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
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

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	/***
	 * 选择银行
	 */
	public void showBankPicker() {
		final String[] bankNames = AppUtils.getStringArray(R.array.bank_names);
		final SelectDialog selectDialog = new SelectDialog(context).build().setTitle("请选择银行");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < bankNames.length; i++) {
			list.add(bankNames[i]);
		}
		selectDialog.setItems(list);
		selectDialog.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectDialog.dismiss();
				bankNameView.setText(bankNames[position]);
				selectDialog.dismiss();
			}
		});
		selectDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		regionNameView.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
		regionId = intent.getIntExtra("regionId", 0);
	}
}
