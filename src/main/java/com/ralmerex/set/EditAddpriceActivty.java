/*
 * Edits the markup price that the signed-in user sets for one distributor. The distributor id and
 * current price arrive as intent extras and fill the form in initContentView. The Save button
 * posts the new value; on a success reply the distributor list is started again and this page
 * closes. There is no data to load, so reloadData only shows the form.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置返利价格
 */
public class EditAddpriceActivty extends BaseActivity2 implements OnClickListener{
	private EditText priceInput;
	private TextView priceLabel;
	private ImageView coinIcon;
	private String distroId;     //分销商id
	/**
	 * Holds the current price from the extra, which is used only to prefill the input.
	 */
	private String addPrice;

	@Override
	protected void initViews() {
		titleView.setText("返利设置");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createContentView() {
		View errorView = AppUtils.inflateView(R.layout.aty_subscribe_edit);
		initContentView(errorView);
		return errorView;
	}


	@Override
	protected void initContentView(View container) {
		// The extras are read while the content view is built, so they are in place before any
		// Save click.
		distroId = getIntent().getStringExtra("distro_id");
		addPrice = getIntent().getStringExtra("addprice");

		priceInput = (EditText) container.findViewById(R.id.etAddPrice);
		priceLabel = (TextView) container.findViewById(R.id.tvAddPrice);
		priceLabel.setOnClickListener(this);
		coinIcon = (ImageView) container.findViewById(R.id.ivXjb);
		// The coin icon in this layout is hidden for this form.
		coinIcon.setVisibility(View.GONE);
		priceInput.setText(""+addPrice);
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	protected void reloadData() {
		// No request is needed, so a reload just brings back the form.
		showContentState();
	}
	@Override
	public void onClick(View v) {
		// Only the btnSave id starts a save. Any other id, including the label's, falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.btnSave:
			saveAddPrice();
			break;
		default:
			break;
		}
	}
	private void saveAddPrice(){
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// An empty field stops the save with a prompt. Otherwise the text is sent as typed, with
		// no number check.
		if (TextUtils.isEmpty(priceInput.getText().toString())) {
			AppUtils.showToast("请设置返利比例");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("distro_id", "" + distroId);
		params.put("user_id", "" + PrefsStore.getUserId());
		params.put("addprice", "" + priceInput.getText().toString());
		AppUtils.logNoOp(">>>"+params.toString());
		// The parameters go in the query string of a POST rather than the body, and getHeaders
		// adds the token.
		StringRequest sr = new StringRequest(Method.POST, "https://api.shop.example/api/Users/EditAddprice?" + params.toString(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body is ignored without a toast.
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);
							ResultMessage result = JsonUtils
									.fromJson(response, ResultMessage.class);
							// A body that does not map to a ResultMessage gives a generic failure
							// toast.
							if (result == null) {
								AppUtils.showToast("修改失败~");
								return;
							}
							// Only the exact type Success returns to DistrosActivity and finishes
							// this page. The server's content text is shown as a toast in either
							// case.
							if ("Success".equals(result.getType())) {
								Intent it = new Intent(EditAddpriceActivty.this,
										DistrosActivity.class);
								startActivity(it);
								EditAddpriceActivty.this.finish();
							}
							AppUtils.showToast(result.getContent());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A 401 asks TokenRefresher to renew the token; anything else shows the
						// generic failure text.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // 为token失效,
								TokenRefresher
										.refreshToken(context);
							} else {
								AppUtils.showToastResource(R.string.data_fail);
							}
						} else {
							AppUtils.showToastResource(R.string.data_fail);
						}
					}
				}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
				return headers;
			}
		};;
		MyApplication.getSharedInstance().addToRequestQueue(sr);

	}
}
