/*
 * Lets the user apply for after-sales service on an order item. reloadData reads order, item and
 * state ids from the intent and fetches the item's refundable amount. The response sets maxRefund,
 * fills and disables the amount field, and switches to return-and-refund when the state is 2. A
 * text watcher limits a typed amount to two decimals and to no more than maxRefund. submitApply
 * checks the explanation and amount, then POSTs the form; on a "Success" result it sends four
 * order-list broadcasts, closes the screen and shows the server's message.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Returned;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class AfterSalesActivity extends BaseActivity2 implements OnClickListener {
	private TextView saleMatterView, refundHintView;
	private EditText refundInput, contentInput;
	private Button submitButton;
	/**
	 * itemId and orderId come from the "item_id" and "order_id" extras, and saleState from
	 * "cstate", where 2 selects return-and-refund.
	 */
	private int itemId, orderId, saleState;
	/**
	 * Sent as ctype: 0 by default, 1 for return-and-refund.
	 */
	private int refundType = 0;// 1退货退款
	/**
	 * Upper limit for the refund amount, taken from the money value the server returns.
	 */
	private double maxRefund;
	private Returned returnedData;

	@Override
	protected void initViews() {
		titleView.setText("申请售后");
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_after_sales);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		saleMatterView = (TextView) view.findViewById(R.id.tvSaleMatter);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		refundHintView = (TextView) view.findViewById(R.id.tvRefund);
		refundInput = (EditText) view.findViewById(R.id.etRefund);
		contentInput = (EditText) view.findViewById(R.id.etContent);

		saleMatterView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		refundInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppUtils.logNoOp(">>>" + s);
				AppUtils.logNoOp(">>>" + start);
				AppUtils.logNoOp(">>>" + before);
				AppUtils.logNoOp(">>>" + count);

				// Empty text is allowed so the user can clear the field.
				if (TextUtils.isEmpty(s))
					return;
				String text = s.toString();
				// A lone "." becomes "0." so parseDouble below gets a number; setText calls this
				// watcher again with the new text.
				if (text.equals(".")) {
					text = "0.";
					refundInput.setText(text);
					refundInput.setSelection(text.length());
				}

				if (text.contains(".")) {
					int posDot = text.indexOf(".");
					// Keeps at most two digits after the dot, e.g. in "12.345" the dot is at 2 and
					// 2+3 < 6, so it becomes "12.34".
					if (posDot + 3 < text.length()) {
						text = text.substring(0, posDot + 3);
						refundInput.setText(text);
						refundInput.setSelection(text.length());
					}
				}

				// An amount above maxRefund is replaced by the formatted maximum, e.g. typing 80
				// with maxRefund 50 shows a toast and sets the field back to 50.
				if (Double.parseDouble(text) > maxRefund) {
					AppUtils.showToast("最多只能退款￥" + maxRefund);
					refundInput.setText(AppUtils.formatPrice(maxRefund) + "");
					refundInput.setSelection(refundInput.length());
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
	}

	@Override
	protected void reloadData() {
		orderId = getIntent().getIntExtra("order_id", 0);
		itemId = getIntent().getIntExtra("item_id", 0);
		saleState = getIntent().getIntExtra("cstate", 0);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
		} else {
			loadRefundInfo();
		}
	}

	// 订单数据结果
	private void loadRefundInfo() {
		String paramStr = "?item_id=" + itemId;
		AppUtils.logNoOp("paramStr>>>" + paramStr);
		String urlStr = "https://api.shop.example/api/Returned/Apply" + paramStr;

		StringRequest stringRequest = new StringRequest(
				urlStr, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The content state is shown first; the empty-body and null branches below
						// then replace it.
						showContentState();

						if (TextUtils.isEmpty(response)) {
							showErrorState();
							AppUtils.showToastResource(R.string.data_fail);
							return;
						}
						AppUtils.logNoOp("返回结果：" + response);
						returnedData = JsonUtils.fromJson(response,
								Returned.class);

						if (returnedData == null) {
							showEmptyState();
						} else {
							maxRefund = returnedData.getMoney();
							// State 2 switches the form to return-and-refund; in both cases the
							// amount field is disabled and prefilled with the full refundable
							// amount.
							if (saleState == 2) {
								refundType = 1;
								saleMatterView.setText("退货退款");
							} 
							refundInput.setEnabled(false);
							refundInput
									.setText(AppUtils.formatPrice(maxRefund));
							refundHintView.setText("最多可退￥"
									+ AppUtils.formatPrice(maxRefund));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorState();

						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							TokenRefresher.refreshToken(context);
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			} else {
				submitApply();
			}

			break;

		default:
			break;
		}
	}

	// 提交申请
	private void submitApply() {
		if (TextUtils.isEmpty(contentInput.getText().toString())) {
			AppUtils.showToast("请输入退款说明");
			return;
		}

		// The amount checks apply except for return-and-refund, where getParams sends maxRefund
		// instead of the field's text.
		if (saleState != 2 || refundType != 1) {
			if (TextUtils.isEmpty(refundInput.getText())) {
				AppUtils.showToast("请输入退款金额");
				return;
			}
			
			if (refundInput.getText().toString().equals(0.0)) {
				AppUtils.showToast("退款金额必须大于0");
				return;
			}
			
			// Rejects zero amounts such as "0" or "0.00"; parseDouble runs only after the empty
			// check above.
			if (Double.parseDouble(refundInput.getText().toString()) == 0) {
				AppUtils.showToast("退款金额必须大于0");
				return;
			}
			
		}

		LoadingHelper.show(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/api/NOrders/Aftersales",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);
							ResultMessage resultMessage = JsonUtils.fromJson(
									response, ResultMessage.class);
							// Only the type "Success" counts as accepted; any other type shows the
							// server's content as the message.
							if (resultMessage.getType().equals("Success")) {
								// Sends four order-list broadcasts before closing the screen.
								Intent intentOrder = new Intent(
										"czy.ACTION_ORDER_ALL");
								sendBroadcast(intentOrder);
								Intent intentReceived = new Intent(
										"czy.ACTION_DELIVER_WAIT");
								sendBroadcast(intentReceived);
								Intent intentSearch = new Intent(
										"czy.ACTION_ORDER_SEARCH");
								sendBroadcast(intentSearch);
								Intent intentSending = new Intent(
										"czy.ACTION_RECEIVED_WAIT");
								sendBroadcast(intentSending);
								finish();
								AppUtils.showToast(resultMessage.getContent());
							} else {
								AppUtils.showToast("" + resultMessage.getContent());
							}
						} else {
							AppUtils.showToast("申请售后失败");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// With a status the server answered, so a data-failure toast is shown (and
						// a 401 also refreshes the token); with no response at all a
						// network-problem toast is shown.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
								TokenRefresher.refreshToken(context);
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							AppUtils.showToastResource(R.string.abnormal_network);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}

			// Volley sends these as form fields in the POST body, reading the inputs at send time
			// rather than when the request was built.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", PrefsStore.getUserId() + "");
				params.put("order_id", orderId + "");
				params.put("item_id", itemId + "");
				params.put("ctype", refundType + "");
				params.put("content", contentInput.getText().toString());
				// Return-and-refund sends the full maxRefund; other cases send the typed text,
				// already checked to be non-empty and non-zero.
				if (saleState == 2 && refundType == 1) {
					params.put("money", maxRefund + "");
				} else {
					params.put("money", refundInput.getText().toString());
				}
				return params;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}
}
