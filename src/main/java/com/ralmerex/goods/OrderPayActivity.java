/*
 * Lets the user pay for an order, a platform service or a coupon purchase by WeChat, Alipay,
 * account balance with a password, offline confirmation or split payment. Whichever of orderId,
 * serviceId and couponId is nonzero picks the server endpoint, checked in that order. Each payment
 * posts a JSON body with a bearer token through the shared Volley queue. Alipay runs on a worker
 * thread and reports back through payHandler. The stored payFlag decides where the user goes after
 * success or after giving up, and it is cleared from preferences afterwards.
 */
package com.ralmerex.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.OrderRemain;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.pay.alipay.AlipayResult;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.product.BuyCouponActivity;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BottomDialog;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.util.PayPasswordKeyboard;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.UrlUtils;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity2 implements OnClickListener
{
	/**
	 * Values of Message.what that payHandler dispatches on; MSG_PAY_RESULT carries the map
	 * returned by the Alipay SDK.
	 */
	private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    private RelativeLayout prepayLayout,wxPayLayout,alipayLayout,upPayLayout,yuePayLayout,otherPayLayout,batchesPayLayout;
    private TextView currentPayAmountText,prepayAmountText,currentNameText,payTypeText,priceText,introText;
	private RelativeLayout totalAmountLayout, hasAmountLayout;
	private TextView hasAmountText, totalAmountText;
    /**
     * payLabel is only used to build the abandon-dialog title in back(). payFlag is read from
     * preferences in initViews and compared against "vShop", "mypay" and "myRecharge" to choose
     * the screen shown after success or abandon.
     */
    private String payLabel = "付款",payFlag;
    private double orderAmount;
    /**
     * Intent extras default to 0, and 0 means "not this kind of payment"; the pay branches test
     * orderId, then serviceId, then couponId, so a nonzero orderId wins even if the others are
     * set.
     */
    private int orderId,serviceId,couponId,staffId;
	private String[] privilegeList;
	/**
	 * Created fresh on each balance-pay click and set back to null by the keyboard's sure and
	 * cancel callbacks, so a dismissed dialog is never reused.
	 */
	private BottomDialog passwordDialog;// 输入密码弹框
    private IWXAPI wxApi;// 微信支付需要的IWXAPI对象
    
    private final String zeroPayCode = "00";
    /**
     * These strings go out as the payModecode field of the request body and tell the server which
     * channel is paying.
     */
    private final String wechatPayCode = "weixinapp";
    private final String alipayPayCode = "alipay";
    private final String balancePayCode = "balance";

    /**
     * Compared with the remaining amount from the server, not the intent amount: a remainder of
     * 5200 shows the split-payment row, while exactly 5000 does not, because the test is strictly
     * greater.
     */
    private double batchesPayThreshold = 5000; // 剩余金额超过该值时显示分批支付

    @SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAY_RESULT:
					AlipayResult payResult = new AlipayResult((Map<String,String>) msg.obj);

					// Status codes come from the SDK result map: "9000" is success and "8000" is
					// pending. Any other code is treated as failure, and the page stays open so
					// the user can retry.
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// onPaySuccess runs before finish() so its broadcast or new page is
						// started while this activity is still alive.
						onPaySuccess();
						finish();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							AppUtils.showToast("支付结果确认中");
						} else {
							AppUtils.showToast("支付失败");
						}
					}
					break;

				case MSG_CHECK_RESULT:
					Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
    	};
    };

    @Override
    protected void initViews() {
        payFlag = PrefsStore.loadString("payFlag");
        titleView.setText("支付方式");
    }

	@Override
	protected View createContentView() {
		View rootView = AppUtils.inflateView(R.layout.aty_order_pay);
		initContentView(rootView);
		return rootView;
	}
    
    @Override
    protected void initContentView(View rootView) {
        // Resets the shared "type" preference to -1 every time the page is built; updatePayment
        // writes the same value before opening the order list.
        PrefsStore.saveInt("type",-1);
		AppUtils.logNoOp("dou>>>"+getIntent().getStringExtra("orderAmount"));
        // Reads the extra untyped and converts it through String.valueOf, so a string "12.5" or a
        // Double 12.5 both become 12.5; the getStringExtra call just above only logs and gives
        // null when the extra is numeric.
        orderAmount = Double.valueOf(String.valueOf(getIntent().getExtras().get("orderAmount")));
        payTypeText = (TextView)rootView.findViewById(R.id.tvPayType);
        priceText = (TextView)rootView.findViewById(R.id.tvPrice);
        priceText.setText("￥"+ AppUtils.formatNumber(orderAmount));
        prepayLayout = (RelativeLayout)rootView.findViewById(R.id.rlYf);
        currentPayAmountText = (TextView)rootView.findViewById(R.id.tvCurrentpayamount);
        prepayAmountText = (TextView)rootView.findViewById(R.id.tvPrepayamount);
        currentNameText = (TextView)rootView.findViewById(R.id.tvCurrentName);
        introText = (TextView)rootView.findViewById(R.id.tvIntro);

        wxPayLayout = (RelativeLayout)rootView.findViewById(R.id.rlWxPay);
        upPayLayout = (RelativeLayout)rootView.findViewById(R.id.rlUPPay);
        alipayLayout = (RelativeLayout)rootView.findViewById(R.id.rlAlipay);
		otherPayLayout = (RelativeLayout)rootView.findViewById(R.id.rlOtherPay);
        yuePayLayout = (RelativeLayout)rootView.findViewById(R.id.rlYuePay);
        batchesPayLayout = (RelativeLayout)rootView.findViewById(R.id.rlBatchesPay);
        
        wxPayLayout.setOnClickListener(this);
        upPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
		otherPayLayout.setOnClickListener(this);
        yuePayLayout.setOnClickListener(this);
        batchesPayLayout.setOnClickListener(this);
        
        orderId = getIntent().getIntExtra("orderId",0);
        serviceId = getIntent().getIntExtra("serviceId",0);
        couponId = getIntent().getIntExtra("couponId",0);
        // Persists the current orderId so other screens can read it through PrefsStore.
        PrefsStore.saveInt("orderId",orderId);
        AppUtils.logNoOp("orderId>>>>"+orderId);
        AppUtils.logNoOp("couponId>>>>"+couponId);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

		totalAmountLayout = (RelativeLayout) rootView.findViewById(R.id.rlTotalAmount);
		hasAmountLayout = (RelativeLayout) rootView.findViewById(R.id.rlHasAmount);
		hasAmountText = (TextView) rootView.findViewById(R.id.tvHasAmount);
		totalAmountText = (TextView) rootView.findViewById(R.id.tvTotalAmount);

		// 如果是店员登录，没有余额支付权限，则隐藏余额支付
		staffId = PrefsStore.loadInt("staffId",0);
		// A positive staffId marks a staff login; the privilege list is a comma-separated string,
		// so "refund,balancePay" shows the balance row and "refund" hides it. For non-staff logins
		// the row keeps its layout visibility.
		if (staffId > 0) {
			privilegeList = PrefsStore.loadString("pprivilegelist").split(",");
			if (Arrays.asList(privilegeList).contains("balancePay")) {
				yuePayLayout.setVisibility(View.VISIBLE);
			} else {
				yuePayLayout.setVisibility(View.GONE);
			}
		}
    }

	@Override
	protected void reloadData() {
		// With no network the error state is shown and nothing loads; otherwise the content is
		// shown and the remaining amount is fetched only for orders, since services and coupons
		// have no remainder query here.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}

		showContentState();
		if (orderId != 0) {
			loadRemainAmount();
		}
	}

	private void loadRemainAmount() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// Plain GET with orderId in the query string; the bearer header is added by the request
		// subclass below.
		String urlStr = "http://api.payshop.example/api/order/getorderremain?orderId=" + orderId;

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showContentState();
				AppUtils.logNoOp(">>>" + response);

				// The envelope is parsed first, then its data part is parsed again into
				// OrderRemain.
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if (resultData.isSuccess()) {
					OrderRemain entity = JsonUtils.fromJson(resultData.getData(), OrderRemain.class);
					if (entity != null) {
						// The already-paid and total rows appear only when something has been
						// paid. The price text is replaced by the remainder in every case,
						// overwriting the intent amount set in initContentView.
						if (entity.getHasAmount() > 0) {
							hasAmountLayout.setVisibility(View.VISIBLE);
							hasAmountText.setText("￥" + entity.getHasAmount());
							totalAmountText.setText("￥" + entity.getTotalAmount());
							totalAmountLayout.setVisibility(View.VISIBLE);
						}
						priceText.setText("￥" + entity.getRemainAmount());
						if (entity.getRemainAmount() > batchesPayThreshold) {
							batchesPayLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					showErrorState();
				}
			};
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorState();
				if (null == error) {
					AppUtils.showToastResource(R.string.data_fail);
				} else {
					if (null == error.networkResponse) {
						AppUtils.showToastResource(R.string.not_network);
					} else {
						AppUtils.showToastResource(R.string.data_fail);
						// A 401 starts a token refresh, but this request is not resent here; the
						// next load uses the new token because getHeaders reads it at send time.
						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // 令牌过期
							TokenRefresher.refreshToken(context);
						}
					}
				}
			};
		};

		StringRequest request = new StringRequest(urlStr, listener, errorListener) {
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

	@Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rlWxPay:
            	// 微信支付
            	if ( orderId != 0 ) {
            		payWithWeChat("http://api.payshop.example/api/order/orderPay", orderId);
            	} else if ( serviceId != 0 ) {
            		payWithWeChat("http://api.payshop.example/api/Activity/payplatservice", serviceId);
            	} else if ( couponId != 0){
					payWithWeChat("http://api.payshop.example/api/Activity/payacouponseckill", couponId);
				}
                break;
            case R.id.rlUPPay:
            	// 银联支付
            	unionPay();
                break;
            case R.id.rlAlipay:
            	// 支付宝
            	if ( orderId != 0 ) {
            		payWithAlipay("http://api.payshop.example/api/order/orderPay", orderId);
            	} else if ( serviceId != 0 ) {
            		payWithAlipay("http://api.payshop.example/api/Activity/payplatservice",serviceId);
            	} else if ( couponId != 0){
					payWithAlipay("http://api.payshop.example/api/Activity/payacouponseckill",couponId);
				}
                break;
            case R.id.rlYuePay:
            	// 余额支付
            	passwordDialog = new BottomDialog(this, createPasswordView());
				passwordDialog.show();
                break;
            case R.id.rlBatchesPay:
				// Split payment is handled by another screen that gets only orderId; this page
				// closes at once.
				startActivity(new Intent(context, BatchesPayActivity.class)
						.putExtra("orderId", orderId));
				finish();
                break;
			case R.id.rlOtherPay:
				// 线下支付
				new DeleteDialogBuilder(context).build().setTitle("确定线下支付？").setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updatePayment();
					}
				}).show();
				break;
        }
    }

	protected View createPasswordView() {
		return PayPasswordKeyboard.create(this, new PayPasswordKeyboard.KeyboardCallback() {
			@Override
			public void onSure(String password) {
				// The dialog is closed before the request is sent, so the keyboard is gone while
				// the loading indicator shows.
				passwordDialog.dismiss();
				passwordDialog = null;

				if (orderId != 0) {
					payWithBalance("http://api.payshop.example/api/order/orderPay", orderId, password);
				} else if (serviceId != 0) {
					payWithBalance("http://api.payshop.example/api/Activity/payplatservice", serviceId, password);
				} else if (couponId != 0) {
					payWithBalance("http://api.payshop.example/api/Activity/payacouponseckill", couponId,password);
				}
			}
			@Override
			public void onCancel() {
				passwordDialog.dismiss();
				passwordDialog = null;
			}
			@Override
			public void onForget() {
				// Opens the payment-password screen without closing this page or the dialog.
				startActivity(new Intent(OrderPayActivity.this, PaymentPwdActivity.class));
			}
		}).getView();
	}

	/**
	 * 余额支付
	 */
	private void payWithBalance(String orderUrl, int orderId, String payPassword) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		// Only the MD5 hex of the password goes into the body; the raw password is not sent.
		String encryptedPassword = Md5Util.md5(payPassword);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyId",orderId);
			jsonObject.put("payModecode",balancePayCode);
			jsonObject.put("payPassword",encryptedPassword);
		}catch (JSONException e){
			e.printStackTrace();
		}
		// Both the success and error listeners dismiss this indicator, so every outcome hides it.
		LoadingHelper.show(context);


		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoadingHelper.dismiss();
				if (response == null) return;

				AppUtils.logNoOp("jsonObject>>>" + response.toString());

				if (!TextUtils.isEmpty(response.toString())) {
					AppUtils.logNoOp("返回结果：" + response.toString());
					ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);

					// On success the page closes after onPaySuccess; the server message is toasted
					// for both success and failure.
					if (resultData.isSuccess()) {
						// 支付成功
						onPaySuccess();
						finish();
					}
					AppUtils.showToast(resultData.getMessage());
				}else {
					AppUtils.showToast("支付失败！");
				}
			};
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (null == error) {
					AppUtils.showToastResource(R.string.data_fail);
				} else {
					if (null == error.networkResponse) {
						AppUtils.showToastResource(R.string.not_network);
					} else {
						// 令牌过期
						if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							AppUtils.showToast("请重试~");
							TokenRefresher.refreshToken(context);
						} else if (null != error.networkResponse.data) {
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							AppUtils.showToastResource(R.string.not_network);
						}
					}
				}
			};
		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST,orderUrl, jsonObject,listener,errorListener){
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
	 * 获取支付宝订单信息并发起支付
	 */
	private void payWithAlipay(String orderUrl,int orderId) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyId",orderId);
			jsonObject.put("payModecode",alipayPayCode);
			AppUtils.logNoOp(">>>" + jsonObject.toString());
		}catch (JSONException e){
			e.printStackTrace();
		}
		LoadingHelper.show(context);


		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoadingHelper.dismiss();
				if (response == null) return;

				AppUtils.logNoOp("jsonObject>>>" + response.toString());

				if (!TextUtils.isEmpty(response.toString())) {
					AppUtils.logNoOp("返回结果：" + response.toString());
					ResultData resultData = JsonUtils.fromJson(response.toString(),ResultData.class);

					if (resultData.isSuccess()) {
						// The data part is the signed order string that the Alipay SDK expects,
						// passed to payV2 unchanged.
						final String orderInfo = String.valueOf(resultData.getData());
						AppUtils.logNoOp("返回结果：" + orderInfo);

						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// payV2 blocks until the payment UI returns, which is why it runs
								// on its own thread. The second argument shows the SDK's loading
								// view, and the result map goes to payHandler as MSG_PAY_RESULT.
								PayTask alipay = new PayTask(OrderPayActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Message msg = new Message();
								msg.what = MSG_PAY_RESULT;
								msg.obj = result;
								payHandler.sendMessage(msg);
							}
						};
						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						AppUtils.showToast(resultData.getMessage());
					}
				}else {
					AppUtils.showToast("支付失败！");
				}
			};
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (null == error) {
					AppUtils.showToastResource(R.string.data_fail);
				} else {
					if (null == error.networkResponse) {
						AppUtils.showToastResource(R.string.not_network);
					} else {
						// 令牌过期
						if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							AppUtils.showToast("请重试~");
							TokenRefresher.refreshToken(context);
						} else if (null != error.networkResponse.data) {
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							AppUtils.showToastResource(R.string.not_network);
						}
					}
				}
			};
		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST,orderUrl, jsonObject,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/*--------------------------- UnionPay ------------------------------*/
	private void unionPay(){
	}

	/**
	 * Hex-encodes the MD5 digest of the UTF-8 bytes. Each signed byte is masked to 0–255 and
	 * padded to two digits, so byte -1 becomes "ff" and byte 10 becomes "0a". A 16-byte digest
	 * always yields 32 lowercase characters.
	 */
	public String md5(String val) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers never handle them.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			int h = b & 0xFF;
			if (h < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(h));
		}
		return hex.toString();
	}
	/*--------------------------- WeChat ------------------------------*/
	// 微信支付
	private void payWithWeChat(String orderUrl,int orderId) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		// 创建一个IWXAPI对象
		wxApi = WXAPIFactory.createWXAPI(getBaseContext(), null);

		// Pay is offered only when the installed WeChat reports an API level at least the SDK's
		// pay level; otherwise a toast is shown and no request is made.
		Boolean isPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
		if (!isPaySupported) {
			AppUtils.showToast("该设备不支持微信支付！");
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The device's local IP goes in the body alongside the id and pay code.
			jsonObject.put("ip", AppUtils.getLocalIpAddress());
			jsonObject.put("keyId",orderId);
			jsonObject.put("payModecode",wechatPayCode);
			AppUtils.logNoOp(">>>" + jsonObject.toString());
		}catch (JSONException e){
			e.printStackTrace();
		}
		LoadingHelper.show(context);


		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoadingHelper.dismiss();

				if(response == null) return;

				AppUtils.logNoOp("jsonObject>>>"+response.toString());

				if (!TextUtils.isEmpty(response.toString())) {
					AppUtils.logNoOp("返回结果：" + response.toString());
					ResultData resultData = JsonUtils.fromJson(response.toString(),ResultData.class);

					if (resultData == null)  return;

					if (resultData.isSuccess()) {
						// For coupon purchases, the coupon buying pages are closed before WeChat
						// opens, so returning does not land on them.
						if ( couponId != 0){
							// 关闭优惠券购买页
							ActivityStackManager.getInstance().finishActivitiesOf(BuyCouponActivity.class);
						}

						// The data part is mapped straight onto PayReq fields. The app is
						// registered with the appId from that response before sendReq, and the
						// sendReq result is only logged, so no success handling happens in this
						// method.
						PayReq req = JsonUtils.fromJson(resultData.getData(), PayReq.class);
						// 将应用注册到微信后发起支付请求
						IWXAPI api = WXAPIFactory.createWXAPI(context, null);
						api.registerApp(req.appId);
						AppUtils.logNoOp("appId>>>" + req.appId);
						boolean isture = api.sendReq(req);
						AppUtils.logNoOp("isture>>>" + isture);
					} else {
						AppUtils.showToast(resultData.getMessage());
					}
				} else {
					AppUtils.showToast("支付失败！");
				}
			};
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();

				if (null == error) {
					AppUtils.showToastResource(R.string.data_fail);
				} else {
					if (null == error.networkResponse) {
						AppUtils.showToastResource(R.string.not_network);
					} else {
						// 令牌过期
						if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							AppUtils.showToast("请重试~");
							TokenRefresher.refreshToken(context);
						} else if (null != error.networkResponse.data){
							AppUtils.showToastResource(R.string.data_fail);
						} else {
							AppUtils.showToastResource(R.string.not_network);
						}
					}
				}
			};
		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST,orderUrl, jsonObject,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

    /* 支付成功 */
	private void onPaySuccess() {
		// Acts only for orders; service and coupon payments get no follow-up here. A "vShop" flag
		// broadcasts the paid orderId and clears the flag. Otherwise a signed result-page URL
		// carrying orderId opens in WebGoodsActivity.
		if (orderId != 0) {
			if (payFlag.equals("vShop")) {
				AppUtils.showToast("订单付款成功");

				// 广播通知支付成功
				sendBroadcast(new Intent("czy.ACTION_WEB_PAYOK").putExtra("orderId", orderId));
				// 清除标志
				PrefsStore.removeKey("payFlag");
			} else {
				Map<String, String> stringMap = new HashMap<>();
				stringMap.put("orderId",orderId + "");

				startActivity(new Intent(context, WebGoodsActivity.class)
						.putExtra("urlStr", UrlUtils.signUrl("https://h5.payshop.example/Order/OrderPayOk",stringMap)));
			}
		}
	}

	private void updatePayment() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		LoadingHelper.show(context);

		// POST with orderId only in the query string and no body.
		String stringParams = "?orderId=" + orderId;
		String requestUrl = "http://api.payshop.example/api/NOrders/UpdatePayMent" + stringParams;
		StringRequest request = new StringRequest(Method.POST,requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);
							ResultMessage resultMessage = JsonUtils.fromJson(response,ResultMessage.class);

							// The type must equal "Success" exactly, with a capital S; anything
							// else toasts the server content and keeps the page open.
							if ("Success".equals(resultMessage.getType())) {
								AppUtils.showToast(""+resultMessage.getContent());

								// "mypay" and "myRecharge" close their originating screens; any
								// other flag opens the order list after resetting the order_type
								// and type preferences.
								if (payFlag.equals("mypay")) {
									ActivityStackManager.getInstance().finishActivitiesOf(MyPayActivity.class);
								} else if (payFlag.equals("myRecharge")) {
									ActivityStackManager.getInstance().finishActivitiesOf(MyRechargeActivity.class);
								} else {
									Intent intent = new Intent(OrderPayActivity.this, PlateformOrderActivity.class);
									PrefsStore.saveInt("order_type",0);
									PrefsStore.saveInt("type",-1);
									intent.putExtra("title","我的订单");

									startActivity(intent);
								}

								// 清除标志
								PrefsStore.removeKey("payFlag");

								finish();
							} else {
								AppUtils.showToast(""+resultMessage.getContent());
							}
						} else {
							AppUtils.showToast("支付失败！");
						}
					}},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();

						if (null != error && null != error.networkResponse) {
							if ((error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {   // 令牌过期
								TokenRefresher.refreshToken(context);
							}
						}
						// Every error ends with the same data-failure toast, after a token refresh
						// when the status was 401.
						AppUtils.showToastResource(R.string.data_fail);
					}}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Called after an external payment screen reports success; the server's result, not the
	 * client's report, decides whether the payment counts.
	 */
	private void queryPayResult() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		LoadingHelper.show(context);

		String stringParams = "?orderId=" + orderId;
		String requestUrl = "http://api.payshop.example/api/NOrders/GetPayResult" + stringParams;
		StringRequest request = new StringRequest(requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);

							ResultMessage resultMessage = JsonUtils.fromJson(response,ResultMessage.class);
							// Here the type is compared with lowercase "success"; on failure the
							// toast shows the data field rather than the content.
							if (resultMessage.getType().equals("success")) {
								if (payFlag.equals("mypay")) {
									AppUtils.showToast("付款成功");
									ActivityStackManager.getInstance().finishActivitiesOf(MyPayActivity.class);
								} else if (payFlag.equals("myRecharge")) {
									// 充值
									AppUtils.showToast("充值成功");
									ActivityStackManager.getInstance().finishActivitiesOf(MyRechargeActivity.class);
								} else {
									// Flags other than "mypay" and "myRecharge" fall back to
									// onPaySuccess, which itself acts only when orderId is
									// nonzero.
									onPaySuccess();
								}

								// 清除标志
								PrefsStore.removeKey("payFlag");

								finish();
							} else {
								AppUtils.showToast(""+resultMessage.getData());
							}
						} else {
							AppUtils.showToastResource(R.string.data_fail);
						}
					}},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();

						if (null != error && null != error.networkResponse) {
							if ((error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {   // 令牌过期
								TokenRefresher.refreshToken(context);
							}
						}
						AppUtils.showToastResource(R.string.data_fail);
					}}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String token = PrefsStore.getAccessToken();
				headers.put("Authorization", "Bearer " + token);
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result intent means the outcome is unknown, so the user is told to check the order
        // status instead of the page guessing.
        if (data == null) {
            AppUtils.showToast("支付异常，请重新订单，查看订单状态！");
            return;
        }
        /*
        * 返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        AppUtils.logNoOp("str>>>" + str);
        // Matching ignores case. Only success triggers the server check; fail and cancel just
        // toast, and any other value is ignored.
        if( str.equalsIgnoreCase("success")) {
            AppUtils.logNoOp(">>>success");
			queryPayResult();
        }
        else if(str.equalsIgnoreCase("fail")) {
            AppUtils.showToast("支付失败！");
        }
        else if(str.equalsIgnoreCase("cancel")) {
            AppUtils.showToast("用户取消了支付");

        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same confirmation as the title-bar back button, and false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	private void back() {
		// On OK, orders either broadcast a vShop reload or open the signed order-list page,
		// depending on payFlag. For all payment kinds, the flag is cleared and the page closes.
		new DeleteDialogBuilder(this).build().setTitle("是否放弃" + payLabel).setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderId != 0) {
					AppUtils.logNoOp(">>>" + payFlag);
					if (payFlag.equals("vShop")) {
						sendBroadcast(new Intent("czy.ACTION_WEB_LOAD_VSHOP"));
					} else {
						startActivity(new Intent(context, WebGoodsActivity.class)
								.putExtra("urlStr", UrlUtils.signUrl("https://h5.payshop.example/My/OrderList",null)));
					}
				}
				// 清除标志
				PrefsStore.removeKey("payFlag");
				finish();
			}
		}).show();
	}

}
