/*
 * Changes the login password using an SMS verification code sent to the stored mobile number.
 * sendSmsCode requests a code through VerifyCodeSender and, on success, starts a 60-second
 * countdown driven by handler and countdownRunnable that keeps the send text disabled; onDestroy
 * removes the pending tick. updatePassword checks that the new password is 6 to 18 characters
 * long, MD5-hashes it and posts it with the code as JSON under a bearer token, finishing the
 * screen when the server reports success. The eye icon toggles the password between masked and
 * plain display.
 */
package com.ralmerex.set;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Util;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.VerifyCodeSender;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 */
public class ModifypwdActivity extends BaseActivity2 implements OnClickListener {

	private ClearEditText passwordEdit;
	private Button okButton;
	private ClearEditText codeEdit;
	private TextView sendCodeText;
	private ImageView eyeIcon;

	/**
	 * Passed unchanged to VerifyCodeSender with the stored mobile number.
	 */
	private int smsType = 2; // 短信验证码的业务类型

	/**
	 * Starts false, matching the masked display the field opens with.
	 */
	private boolean passwordVisible;

	@Override
	protected void initContentView(View view) {
		passwordEdit = (ClearEditText) view.findViewById(R.id.etNewPassword);
		okButton = (Button) view.findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		codeEdit = (ClearEditText) view.findViewById(R.id.etSmsverify);
		sendCodeText = (TextView) view.findViewById(R.id.tvSmsverify);
		sendCodeText.setOnClickListener(this);
		eyeIcon = (ImageView) view.findViewById(R.id.ivShowPassword);
		eyeIcon.setOnClickListener(this);
	}

	private void updatePassword() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		// The length checks run on the raw text: "abc12" (5 characters) is rejected, 6 to 18 pass,
		// and 19 is rejected.
		if (passwordEdit.getText().toString().length() < 6) {
			AppUtils.showToast("请输至少6个字符长度的密码！");
			return;
		}
		if (passwordEdit.getText().toString().length() > 18) {
			AppUtils.showToast("设置的密码过长，请控制在18个字符以内");
			return;
		}

		// Only the hash is sent; the plain password never goes into the request body.
		String md5Password = Md5Util.md5(passwordEdit.getText().toString());

		JSONObject jsonObject = new JSONObject();
		// If a put throws, the trace is printed and the request still goes out with whatever
		// fields were added.
		try {
			jsonObject.put("password", md5Password);
			jsonObject.put("verifyCode", codeEdit.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingHelper.show(context);
		final String url = "https://api.shop.example/api/member/updateloginpassword";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, jsonObject, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				LoadingHelper.dismiss();
				AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
				if (!TextUtils.isEmpty(jsonObject.toString())) {
					ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
					// A body that does not parse into ResultData gives the same failure toast as
					// an empty one.
					if (resultData == null) {
						AppUtils.showToast("修改密码失败");
						return;
					}
					// Success closes the screen, and the server's message is toasted whether or
					// not it succeeded.
					if (resultData.isSuccess()) {
						finish();
					}
					AppUtils.showToast(resultData.getMessage());
				} else {
					AppUtils.showToast("修改密码失败");
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				// Without a response or a response body the no-network toast shows; any other HTTP
				// error shows data_fail, and no token refresh is tried here.
				if (error == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				if (error.networkResponse == null) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				if (error.networkResponse.data == null) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
	}

	private void sendSmsCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// Disabled while the request runs so repeated taps do not send twice; onFailure re-enables
		// it.
		sendCodeText.setEnabled(false);
		VerifyCodeSender.sendVerifyCode(context, PrefsStore.getMobile(), smsType, new VerifyCodeSender.VerifyCodeCallback() {
			@Override
			public void onSuccess() {
				sendCodeText.setEnabled(true);
				// The label shows the full count first: 60 now, 59 after the first tick a second
				// later, and so on.
				sendCodeText.setText(countdown + "秒后重发");
				sendCodeText.setEnabled(false);
				sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.white));
				sendCodeText.setBackgroundResource(R.drawable.bg_status_daid_p);
				// Each tick posts the next one a second later until countdown reaches 0, when the
				// label is restored and the count is reset to 60 for the next send.
				handler.postDelayed(countdownRunnable, 1000);
			}
			@Override
			public void onFailure() {
				sendCodeText.setEnabled(true);
			}
		});
	}

	/**
	 * Created while the activity is built, so its runnables run on the main thread and may touch
	 * views.
	 */
	Handler handler = new Handler();
	private int countdown = 60;

	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown--;
			sendCodeText.setText(countdown + "秒后重发");
			if (countdown == 0) {
				sendCodeText.setEnabled(true);
				sendCodeText.setText("获取验证码");
				sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.txt_82));
				sendCodeText.setBackgroundResource(R.drawable.bg_status_daid);
				countdown = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			updatePassword();
			break;
		case R.id.tvSmsverify:
			sendSmsCode();
			break;
		case R.id.ivShowPassword:
			if (passwordVisible) {
				eyeIcon.setImageResource(R.drawable.icon_eye);
				passwordVisible = false;
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				eyeIcon.setImageResource(R.drawable.icon_eyes);
				passwordVisible = true;
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			// Restores the cursor to the end of the text after the transformation changes; skipped
			// when the field is empty.
			if (passwordEdit.getText().toString().length() > 0)
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			break;
		}

	}

	@Override
	protected void initViews() {
		titleView.setText("密码修改");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_modify_pwd);
		initContentView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		// No empty view is needed, because reloadData always shows the form directly.
		return null;
	}

	@Override
	protected void reloadData() {
		showContentState();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
}
