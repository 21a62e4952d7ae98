/*
 * Adds, edits or deletes one shipping address through authorised JSON requests, then reports the
 * outcome to the screen that opened it. The "flag" extra fixes the mode in initViews: -1 and -2
 * prefill the form from a parcelled address and show the delete button, while every other value
 * starts a blank form for a new address. Region fields come only from the stored address or from
 * extras delivered to onNewIntent, and both paths build the label by joining province, city and
 * region. After a successful save or delete, the mode decides between result code 1, a result
 * carrying the address, a broadcast or nothing, and the screen then closes.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultData;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑、添加收货地址
 */
public class AddressEditActivity extends BaseActivity2 implements View.OnClickListener{
    /**
     * Caller-chosen flag: -1 and -2 edit an existing address, -3 broadcasts after adding, -5
     * returns the new address, -6 sets no result, and any other value, such as 0, adds with result
     * code 1.
     */
    private int mode;
    private TextView regionText;
	private EditText nameEdit;//真实姓名
	private EditText mobileEdit;//手机
    private EditText addressEdit;
	private EditText zipEdit;
	private CheckBox defaultCheck;
	private Button deleteButton;
	/**
	 * In edit modes this is the caller's parcelled address, whose shipaddressId names the record
	 * to update or delete; on the add path it is replaced by a new Address built from the form.
	 */
	private Address address;
	private int isDefault;//是否设为默认 1/0
	/**
	 * Sent as regionId by both save requests; it comes from the stored address in edit modes and
	 * is otherwise 0 until onNewIntent supplies a value.
	 */
	private int regionId;
	private String provinceName;
	private String cityName;
	private String regionName;
	private RelativeLayout regionLayout;
	private final int MODE_EDIT = -1;
	private final int MODE_EDIT_LIST = -2;
	private final int MODE_BROADCAST = -3;
	private final int MODE_SELECT = -5;
	private final int MODE_NO_RESULT = -6;
	private final int RESULT_OK = 1;

	@Override
	protected void initViews() {
		// Read here, before the content view is built, because initContentView branches on it.
		mode = getIntent().getIntExtra("flag", 0);
		saveButton.setText("保存");
		if (mode == MODE_EDIT || mode == MODE_EDIT_LIST) {
			titleView.setText("编辑收货地址");
		} else {
			titleView.setText("新增收货地址");
		}
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_address_edit);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		regionLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
		regionText = (TextView) view.findViewById(R.id.tvAddress);
		nameEdit = (EditText) view.findViewById(R.id.etRealName);
		mobileEdit = (EditText) view.findViewById(R.id.etMobile);
		addressEdit = (EditText) view.findViewById(R.id.etAddr);
		zipEdit = (EditText) view.findViewById(R.id.etZip);
		defaultCheck = (CheckBox) view.findViewById(R.id.cbDefault);
		deleteButton = (Button) view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		if (mode == MODE_EDIT || mode == MODE_EDIT_LIST) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		if (mode == MODE_EDIT || mode == MODE_EDIT_LIST) {
			// Edit modes need the caller to put an "address" parcelable in the extras; the address
			// list does so with flag -1.
			address = getIntent().getExtras().getParcelable("address");
			isDefault = address.getIsDefault();
			regionId = address.getRegionId();
			// Only the value 1 ticks the box; isDefault already holds the stored value, so the
			// listener attached later does not need to fire for it.
			if (isDefault == 1) {
				defaultCheck.setChecked(true);
			}
			nameEdit.setText(address.getShipName());
			mobileEdit.setText(address.getMobile());
			addressEdit.setText(address.getAddress());
			zipEdit.setText(address.getZipcode());
			// Missing parts are skipped: province "A", no city and region "C" give "AC", and with
			// no parts the label stays empty, which later fails the address check.
			String regionStr = "";
			if (!TextUtils.isEmpty(address.getProvinceName())) {
				regionStr = address.getProvinceName();
				provinceName = address.getProvinceName();
			}
			if (!TextUtils.isEmpty(address.getCityName())) {
				cityName = address.getCityName();
				regionStr += cityName;
			}
			if (!TextUtils.isEmpty(address.getRegionName())) {
				regionName = address.getRegionName();
				regionStr += regionName;
			}
			regionText.setText(regionStr);
		}
		regionLayout.setOnClickListener(this);
		// Keeps isDefault at 1 or 0 in step with the box, which is the value both save requests
		// send.
		defaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (compoundButton.isChecked()) {
					isDefault = 1;
				} else {
					isDefault = 0;
				}
			}
		});
	}

	@Override
	protected void reloadData() {
		// Nothing is fetched; the form is shown straight away.
		showContentState();
	}

	/**
	 * Rebuilds the region label from the fields onNewIntent just set, with the same joining rule
	 * as initContentView.
	 */
	private void updateRegionText() {
		String regionStr = "";
		if (!TextUtils.isEmpty(provinceName)) {
			regionStr = provinceName;
		}
		if (!TextUtils.isEmpty(cityName)) {
			regionStr += cityName;
		}
		if (!TextUtils.isEmpty(regionName)) {
			regionStr += regionName;
		}
		regionText.setText(regionStr);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlAddress:
				// Started without asking for a result; the region fields are filled only when
				// extras reach onNewIntent.
				startActivity(new Intent(context, SelectRegionActivity.class));
				break;
			case R.id.btnDelete:
				// The delete request is sent only after the dialog's OK button is pressed.
				new DeleteDialogBuilder(context).build().setTitle("确定删除该地址？")
				.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteAddress();
					}
				}).show();
				break;
			case R.id.btnSave:
				// Uses the same mode test as the form setup, so a form prefilled for editing is
				// saved as an edit.
				if (mode == MODE_EDIT || mode == MODE_EDIT_LIST) {
					saveEditedAddress();
				} else {//标题为新增收货地址
					submitNewAddress();
				}
				break;
			default:
				break;
		}
	}

	private void submitNewAddress() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		//收货人为空
		if (TextUtils.isEmpty(nameEdit.getText())) {
			AppUtils.showToast("收货人不能为空");
			return;
		}
		//手机号格式
		if (mobileEdit.getText().toString().length() != 11) {
			AppUtils.showToast("请输入正确的手机号码");
			return;
		}
		//地址为空
		if (TextUtils.isEmpty(regionText.getText())) {
			AppUtils.showToast("地址不能为空");
			return;
		}
		//详细地址为空
		if (TextUtils.isEmpty(addressEdit.getText())) {
			AppUtils.showToast("详细地址不能为空");
			return;
		}
		// This copy carries no id and is used only as the result payload in select mode; the
		// request body below is built separately from the form fields.
		address = new Address();
		address.setCityName(cityName);
		address.setShipName(nameEdit.getText().toString());
		address.setProvinceName(provinceName);
		address.setRegionName(regionName);
		address.setAddress(addressEdit.getText().toString());
		address.setMobile(mobileEdit.getText().toString());
		address.setIsDefault(isDefault);
		address.setZipcode(zipEdit.getText().toString());
		JSONObject jsonObject = new JSONObject();
        try {
			// The last region set by onNewIntent.
			jsonObject.put("regionId", regionId);
			jsonObject.put("shipName", nameEdit.getText().toString());
			jsonObject.put("address", addressEdit.getText().toString());
			jsonObject.put("zipcode", zipEdit.getText().toString());
			jsonObject.put("mobile", mobileEdit.getText().toString());
			jsonObject.put("isDefault", isDefault);
			AppUtils.logNoOp(">>>" + jsonObject.toString());
		} catch (JSONException e) {
			// A failed put is only logged; the request still goes out with whatever keys were
			// added.
			e.printStackTrace();
		}
		// Both listeners below dismiss this indicator before doing anything else.
		LoadingHelper.show(context);
		String url = "https://api.shop.example/api/member/addshippingaddress";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(jsonObject.toString())) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
						// The object is serialised again so that the shared ResultData parser can
						// read its success flag and message.
						ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
						if (resultData.isSuccess()) {
							// -3 broadcasts the address action, -5 returns the new address with
							// code 1, -6 sets no result, and other add modes set code 1 alone; the
							// screen closes in each case.
							if (mode == MODE_BROADCAST) {
								sendBroadcast(new Intent("czy.ACTION_ADDRESS"));
							} else if (mode == MODE_SELECT) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putParcelable("address", address);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
							} else if (mode != MODE_NO_RESULT) {
								setResult(RESULT_OK);
							}
							finish();
						}
						// Shown on success and on failure alike, so the user sees the server's
						// message either way.
						AppUtils.showToast(resultData.getMessage());
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LoadingHelper.dismiss();
				// A 401 starts a token refresh; the failure toast follows for every error.
				if (volleyError != null && volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					//令牌失效，调用自动刷新机制
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//请求头
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
        MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
	}

	private void saveEditedAddress() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		//收货人为空
		if (TextUtils.isEmpty(nameEdit.getText())) {
			AppUtils.showToast("收货人不能为空");
			return;
		}
		//手机号格式
		if (mobileEdit.getText().toString().length() != 11) {
			AppUtils.showToast("请输入正确的手机号码");
			return;
		}
		//地址为空
		if (TextUtils.isEmpty(regionText.getText())) {
			AppUtils.showToast("地址不能为空");
			return;
		}
		//详细地址为空
		if (TextUtils.isEmpty(addressEdit.getText())) {
			AppUtils.showToast("详细地址不能为空");
			return;
		}
		LoadingHelper.show(context);
		JSONObject jsonObject = new JSONObject();
		try {
			// The record id is sent as a string, while regionId and isDefault are sent as numbers.
			jsonObject.put("shipaddressId", "" + address.getShipaddressId());
			jsonObject.put("regionId", regionId);
			jsonObject.put("shipName", nameEdit.getText().toString());
			jsonObject.put("address", addressEdit.getText().toString());
			jsonObject.put("zipcode", zipEdit.getText().toString());
			jsonObject.put("mobile", mobileEdit.getText().toString());
			jsonObject.put("isDefault", isDefault);
            AppUtils.logNoOp(">>>" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "https://api.shop.example/api/member/addshippingaddress";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(jsonObject.toString())) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
				if (resultData.isSuccess()) {
					// An edit sets code 1 in every mode, including -2, which the delete path
					// handles differently.
					setResult(RESULT_OK);
					finish();
				}
				AppUtils.showToast(resultData.getMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LoadingHelper.dismiss();
				if (volleyError != null && volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					//令牌失效，调用自动刷新机制
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//请求头
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
	}

	private void deleteAddress() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		LoadingHelper.show(context);
		// The id travels as a query parameter on a POST with no body; for example, id 27 gives
		// "?shipaddressId=27".
		String params = "?shipaddressId=" + address.getShipaddressId();
		String url = "https://api.shop.example/api/member/delshippingaddress" +  params;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				LoadingHelper.dismiss();
				if (TextUtils.isEmpty(string)) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				ResultData resultData = JsonUtils.fromJson(string, ResultData.class);
				if (resultData.isSuccess()) {
					// If the address stored in preferences is the one just deleted, it is cleared
					// so preferences no longer hold a deleted address.
					if (PrefsStore.getAddress() != null && address.getShipaddressId() == PrefsStore.getAddress().getShipaddressId()) {
						PrefsStore.clearAddress();
					}
					// Mode -2 answers with the address broadcast instead of a result; every other
					// mode sets code 1.
					if (mode != MODE_EDIT_LIST) {
						setResult(RESULT_OK);
					} else {
						sendBroadcast(new Intent("czy.ACTION_ADDRESS"));
					}
					finish();
				}
				AppUtils.showToast(resultData.getMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LoadingHelper.dismiss();
				if (volleyError != null && volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					//令牌失效，调用自动刷新机制
					TokenRefresher.refreshToken(context);
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//请求头
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		// Queued with this class's name as the request tag, unlike the two save requests.
		MyApplication.getSharedInstance().addToRequestQueue(request, "AddressEditActivity");
	}

	@Override
	protected View createEmptyView() {
		// Plain empty layout with no tap handler.
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Absent extras leave the names null and regionId at 0, and updateRegionText then skips
		// the null parts.
		provinceName = intent.getStringExtra("provinceName");
		cityName = intent.getStringExtra("cityName");
		regionName = intent.getStringExtra("regionName");
		regionId = intent.getIntExtra("regionId", 0);
		AppUtils.logNoOp("provinceName>>>" + provinceName);
		updateRegionText();
	}
}
