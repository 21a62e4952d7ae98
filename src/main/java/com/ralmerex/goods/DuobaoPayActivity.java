/*
 * Pays for a join record identified by the intent's joinId, offering balance payment with a
 * password, WeChat and Alipay, with the amount from the price extra shown at the top. Each method
 * sends an authorized Volley request with the joinId. Balance pay finishes directly on server
 * success, WeChat pay hands a signed PayReq to the WeChat app, and Alipay runs the returned order
 * string through PayTask on a worker thread and reports back through the handler. Successful paths
 * go through onPaySuccess, which clears the payFlag preference set in initTitleBar, closes the
 * screen and broadcasts a reload action.
 */
package com.ralmerex.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.AlipayModel;
import com.ralmerex.model.ConfigParams;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.WxModel;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadPageView.LoadState;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.pay.alipay.AlipayResult;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BottomDialog;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PayPasswordKeyboard;
import com.ralmerex.util.PayPasswordKeyboard.KeyboardCallback;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class DuobaoPayActivity extends BaseActivity implements OnClickListener {

	private BottomDialog payDialog;

	private TextView priceView;
	private RelativeLayout wxPayLayout;
	private RelativeLayout upPayLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout otherPayLayout;
	private RelativeLayout yuePayLayout;

	/**
	 * Sent from the Alipay worker thread with the raw result string as obj.
	 */
	private static final int MSG_ALIPAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;
	/**
	 * Used in the title of the leave-confirmation dialog.
	 */
	private String payTitle = "付款";

	/**
	 * Read from the intent in initContentView, defaulting to 0, and sent as the joinId query
	 * parameter by each request.
	 */
	private int joinId;
	private ConfigParams configParams;
	private final String payType = "01";
	/**
	 * Created anew on each WeChat attempt and kept so the response callback registers and sends
	 * through the same instance.
	 */
	private IWXAPI wxApi;

	@Override
	protected void initTitleBar() {
		// The flag stays set while this screen is open and is removed on successful payment or on
		// a confirmed exit.
		PrefsStore.saveString("payFlag", "web");
		titleView.setText("夺宝成功");
	}

	@Override
	protected View createContentView() {
		// The payment layout is built here and then bound through initContentView.
		// loadState reports SUCCESS straight away.
		View view = AppUtils.inflateView(R.layout.aty_order_pay);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		// Resets the stored type to -1 each time the content view is bound.
		PrefsStore.saveInt("type", -1);
		priceView = (TextView) view.findViewById(R.id.tvPrice);
		// A missing price extra falls back to 0 before formatting.
		priceView.setText("￥"
				+ AppUtils.formatPrice(
						getIntent().getDoubleExtra("price", 0D)));

		wxPayLayout = (RelativeLayout) view.findViewById(R.id.rlWxPay);
		upPayLayout = (RelativeLayout) view.findViewById(R.id.rlUPPay);
		alipayLayout = (RelativeLayout) view.findViewById(R.id.rlAlipay);
		otherPayLayout = (RelativeLayout) view.findViewById(R.id.rlOtherPay);
		otherPayLayout.setVisibility(View.GONE);
		yuePayLayout = (RelativeLayout) view.findViewById(R.id.rlYuePay);

		wxPayLayout.setOnClickListener(this);
		upPayLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		otherPayLayout.setOnClickListener(this);
		yuePayLayout.setOnClickListener(this);
		
		joinId = getIntent().getIntExtra("joinId", 0);
		AppUtils.logNoOp("joinId>>>>"+joinId);

		// The title-bar back button goes through the same confirmation as the hardware back key.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected LoadState loadState() {
		return LoadState.SUCCESS;
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlWxPay:
				payByWeChat();
				break;
			case R.id.rlUPPay:
				onPayCancel();
				break;
			case R.id.rlAlipay:
				payByAlipay();
				break;
			case R.id.rlYuePay:
				// A fresh BottomDialog holding the password keyboard is built on each tap; the
				// keyboard callbacks dismiss it and clear the field.
				payDialog = new BottomDialog(this, createPasswordView());
				payDialog.show();
			default:
				break;
		}

	}

	protected View createPasswordView() {
		PayPasswordKeyboard passwordKeyboard = PayPasswordKeyboard.create(DuobaoPayActivity.this,
				new KeyboardCallback() {

					@Override
					public void onSure(String value) {
						// The dialog is closed and dropped before the password is sent, so a later
						// tap builds a new one.
						payDialog.dismiss();
						payDialog = null;
						payWithPassword(value);
					}

					@Override
					public void onCancel() {
						payDialog.dismiss();
						payDialog = null;
					}

					@Override
					public void onForget() {
						// Opens the payment password screen while the dialog stays open.
						Intent passwordIntent = new Intent(context, PaymentPwdActivity.class);
						startActivity(passwordIntent);
					}
				});

		return passwordKeyboard.getView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the leave dialog; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	private void back() {
		new DeleteDialogBuilder(this).build()
				.setTitle("是否放弃" + payTitle)
				.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing payFlag before finishing mirrors what onPaySuccess does.
						PrefsStore.removeKey("payFlag");
						finish();
					}
				})
				.show();
	}
	
	private void payWithPassword(String password) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		LoadingHelper.show(context);

		// The password is URI-encoded so characters such as & or = cannot split the query string.
		String uri = "?joinId=" + joinId
				+ "&cashPwd=" + Uri.encode(password);
		StringRequest stringRequest = new StringRequest("https://api.mall.example/api/activityonejoins/moneypay" + uri, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						// Only the success flag and message of the parsed result are used here;
						// success goes straight to onPaySuccess.
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
						AppUtils.logNoOp("response>>>" + resultData.getData());
						if (resultData.isSuccess()) {
							onPaySuccess();
						} else {
							AppUtils.showToast(resultData.getMessage());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// A 401 triggers a token refresh, but the error dialog is still shown and
						// its OK button finishes the screen, so the payment is not resent from
						// here.
						if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
								.setTitle("数据异常").setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
						builder.hideCancel();
						builder.show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Headers are built when the request is sent, so the access token current at that
				// moment is used.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		// Starts with a 30 s timeout and allows 3 retries; with multiplier 1.0 Volley adds the
		// current timeout on each retry, giving 30, 60, 120 and 240 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				3, 1.0F));
		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ALIPAY_RESULT: {
					AlipayResult result = new AlipayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					result.getResult();
					// 解析支付状态码，状态码含义参考支付宝开发文档
					String resultStatus = result.getResultStatus();
					// Status 9000 ends as success, 8000 shows that the result is still being
					// confirmed, and any other status shows a failure toast.
					if (TextUtils.equals(resultStatus, "9000")) {
						onPaySuccess();
					} else {
						if (TextUtils.equals(resultStatus, "8000")) {
							AppUtils.showToast("支付结果确认中");
						} else {
							AppUtils.showToast("支付失败");
						}
					}
					break;
				}
				case MSG_CHECK_RESULT:
					// Shows the message object as part of a toast.
					Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};
	
	private void payByAlipay() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		LoadingHelper.show(context);

		String uri = "?joinId=" + joinId
				+ "&payType=" + "ali";
		// Same endpoint as the WeChat path, told apart by payType ali.
		StringRequest stringRequest = new StringRequest(
				"https://api.mall.example/api/activityonejoins/activityonejoinspay" + uri,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
						AppUtils.logNoOp("response>>>" + resultData.getData());
						if (resultData.isSuccess()) {
							AlipayModel data = JsonUtils.fromJson(resultData.getData(), AlipayModel.class);
							if (data != null) {
								// Appends the signature and a fixed RSA sign_type to the server's
								// order spec in the quoted key="value" form.
								final String orderInfo = data.getOrderSpec() + "&sign=\""
										+ data.getSign() + "\"&" + "sign_type=\"RSA\"";
								// PayTask.pay blocks until the Alipay flow returns, so it is run
								// on a separate thread.
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(DuobaoPayActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(orderInfo, true);

										Message msg = new Message();
										msg.what = MSG_ALIPAY_RESULT;
										msg.obj = result;
										// The handler brings the result back to the main thread
										// for the status check.
										handler.sendMessage(msg);
									}
								};

								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								AppUtils.showToast("支付失败！");
							}
						} else {
							AppUtils.showToast(resultData.getMessage());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
								.setTitle("数据异常").setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
						builder.hideCancel();
						builder.show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}
	
	private void payByWeChat() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// Checks the installed WeChat app's API level before any server call; if it is too low, no
		// request is made.
		wxApi = WXAPIFactory.createWXAPI(getBaseContext(), null);
		boolean isPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
		if (!isPaySupported) {
			AppUtils.showToast("该设备不支持微信支付！");
			return;
		}
		
		LoadingHelper.show(context);

		// The device's local IP is sent along with joinId and payType wx.
		String uri = "?ip=" + AppUtils.getLocalIpAddress()
				+ "&joinId=" + joinId
				+ "&payType=" + "wx";
		StringRequest stringRequest = new StringRequest(
				"https://api.mall.example/api/activityonejoins/activityonejoinspay" + uri, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
						AppUtils.logNoOp("response>>>" + resultData.getData());
						if (resultData.isSuccess()) {
							// The data payload is parsed into the fields PayReq needs; a null
							// parse shows a failure toast.
							WxModel wxModel = JsonUtils.fromJson(resultData.getData(), WxModel.class);
							if (wxModel != null) {
								PayReq req = new PayReq();
								req.appId = wxModel.getAppid();
								req.partnerId = wxModel.getPartnerid();
								req.prepayId = wxModel.getPrepayid();
								req.nonceStr = wxModel.getNoncestr();
								req.packageValue = wxModel.getPackageValue();
								req.timeStamp = wxModel.getTimestamp();
								req.sign = wxModel.getSign();
								AppUtils.logNoOp(">>>" + req.appId);
								AppUtils.logNoOp(">>>" + req.partnerId);
								AppUtils.logNoOp(">>>" + req.prepayId);
								AppUtils.logNoOp(">>>" + req.nonceStr);
								AppUtils.logNoOp(">>>" + req.packageValue);
								AppUtils.logNoOp(">>>" + req.timeStamp);
								AppUtils.logNoOp(">>>" + req.sign);
								// 注册appid appid可以在开发平台获取
								wxApi.registerApp("YOUR_WX_APP_ID");
								// The boolean only says whether the request was dispatched and is
								// only logged.
								boolean isture = wxApi.sendReq(req);
								AppUtils.logNoOp("isture>>>" + isture);
							} else {
								AppUtils.showToast("支付失败！");
							}
						} else {
							AppUtils.showToast(resultData.getMessage());
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
								.setTitle("数据异常").setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
						builder.hideCancel();
						builder.show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * Common end of the successful paths: balance pay, Alipay status 9000 and a successful join
	 * check.
	 */
	private void onPaySuccess() {
		AppUtils.showToast("支付成功");
		PrefsStore.removeKey("payFlag");
		finish();
		Intent intent = new Intent("czy.ACTION_WEB_RELOAD");
		sendBroadcast(intent);
	}

	private void onPayCancel() {

	}
	/**
	 * 检查参加状态
	 */
	private void checkJoinStatus() {
		// A successful response for the join record is treated as paid and goes to onPaySuccess.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		LoadingHelper.show(context);

		String uri = "?joinId="+joinId;
		StringRequest stringRequest = new StringRequest("https://api.mall.example/api/activityonejoins" + uri,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
						AppUtils.logNoOp("response>>>" + resultData.getData());
						if (resultData.isSuccess()) {
							onPaySuccess();
						} else {
							AppUtils.showToast(resultData.getMessage());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
								.setTitle("数据异常").setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
						builder.hideCancel();
						builder.show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent carries no outcome, so the user is told to check the order.
		if (data == null) {
			AppUtils.showToast("支付异常，请重新订单，查看订单状态！");
			return;
		}
		String str = data.getExtras().getString("pay_result");
		AppUtils.logNoOp("str>>>" + str);
		// Only success is confirmed with the server through checkJoinStatus; fail and cancel just
		// show a toast, and other values are ignored.
		if (str.equalsIgnoreCase("success")) {
			AppUtils.logNoOp(">>>success");
			checkJoinStatus();
		} else if (str.equalsIgnoreCase("fail")) {
			AppUtils.showToast("支付失败！");
		} else if (str.equalsIgnoreCase("cancel")) {
			AppUtils.showToast("用户取消了支付");
		}
	}

	@Override
	public void onDestroy() {
		// Asks the shared request queue to cancel requests before the activity is torn down, so
		// pending callbacks are dropped.
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}
}
