/*
 * Lets the user enter a payment amount and a note, then POSTs an order. On a "Success" reply it
 * stores a pay flag, parses the returned Order, opens OrderPayActivity with the order's amount and
 * id, and closes itself. A TextWatcher limits the amount field to two decimal places. reloadData
 * only shows the content state, so nothing loads when the screen opens.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.Order;
import com.ralmerex.model.ResultMessage;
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

public class MyPayActivity extends BaseActivity2 implements OnClickListener {
	
	private EditText priceEdit, introEdit;
	
	private Button payButton;

	@Override
	protected void initViews() {
		titleView.setText("我要付款");
	}
	
	@Override
	protected View createContentView() {
		View rootView = AppUtils.inflateView(R.layout.aty_my_pay);
		initContentView(rootView);
		return rootView;
	}
	
	@Override
	protected void initContentView(View rootView) {
		priceEdit = (EditText) rootView.findViewById(R.id.etPrice);
		priceEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppUtils.logNoOp(">>>" + s);
				AppUtils.logNoOp(">>>" + start);
				AppUtils.logNoOp(">>>" + before);
				AppUtils.logNoOp(">>>" + count);
				
				if (TextUtils.isEmpty(s)) {
					return;
				}
				
				String text = s.toString();
				// A lone "." becomes "0.". setText fires this watcher again with "0.", which
				// passes the later checks unchanged.
				if (text.equals(".")) {
					text = "0.";
					priceEdit.setText("0.");
					priceEdit.setSelection("0.".length());
				}
			
				// 最多保留两位小数
				if(text.contains(".")) {
					// For example, "12.345" has its dot at index 2, so end is 5, which is less
					// than the length 6, and the text becomes "12.34". For "12.34", end equals the
					// length, so it is left alone. The re-entrant call after setText finds nothing
					// to trim.
					int end = text.indexOf(".") + 3;
					if(end < text.length())  {
						String trimmed = text.substring(0, end);
						priceEdit.setText(trimmed);
						priceEdit.setSelection(trimmed.length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		introEdit = (EditText) rootView.findViewById(R.id.etIntro);
		payButton = (Button) rootView.findViewById(R.id.btnPay);
		payButton.setOnClickListener(this);
	}

	@Override
	protected void reloadData() {
		showContentState();
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnPay) {
			
			saveOrder();
		}
	}
	
	private void saveOrder() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		
		if (TextUtils.isEmpty(priceEdit.getText().toString())) {
			AppUtils.showToast("付款金额不能为空");
			return;
		}
		
		// Zero and negative amounts are rejected before any loading indicator or request.
		if (Double.parseDouble(priceEdit.getText().toString()) <= 0.0) {
			AppUtils.showToast("请输入正确的付款金额");
			return;
		}
		
		LoadingHelper.show(context);
		
		// Money is sent as typed, while Intro goes through Uri.encode so characters such as spaces
		// or "&" cannot break the query: "a&b" becomes "a%26b".
		final String queryString = "?UserId=" + PrefsStore.getUserId()
				+ "&Money=" + priceEdit.getText().toString()
				+ "&Intro=" + Uri.encode(introEdit.getText().toString());
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.store.example/api/order/save" + queryString,
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						
						LoadingHelper.dismiss();
						
						
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						
						AppUtils.logNoOp("返回结果：" + response);
						
						ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
						// Success is decided by comparing the reply's type to the exact string
						// "Success"; any other type shows the reply's content.
						if (result.getType().equals("Success")) {
							//订单添加成功跳转至支付页面
							final Intent intent = new Intent(MyPayActivity.this, OrderPayActivity.class);
							// The flag is saved to preferences before the payment screen starts,
							// so it is already stored when that screen opens.
							PrefsStore.saveString("payFlag", "mypay");//支付标志
							Order order = JsonUtils.fromJson(result.getData(), Order.class);
							intent.putExtra("orderAmount", order.getOrder_amount());//商品订单参数
							intent.putExtra("orderId", order.getOrder_id());//商品订单参数
							startActivity(intent);
							// Finishing here means pressing back from the payment screen does not
							// return to this form.
							finish();
						} else {
							AppUtils.showToast(result.getContent());
						}
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
						LoadingHelper.dismiss();
						
						if (error == null || error.networkResponse == null) {
							AppUtils.showToast("数据异常");
							return;
						}
						
						// A 401 refreshes the token and returns without resending, so the user
						// must press pay again.
						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							//令牌过期
							TokenRefresher.refreshToken(context);
							return;
						}
						
						AppUtils.showToast("数据异常");
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headerMap;
			}
		};
		
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}
	
	@Override
	protected View createEmptyView() {
		
		// Supplies the shared empty-page layout to the base class.
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}
}
