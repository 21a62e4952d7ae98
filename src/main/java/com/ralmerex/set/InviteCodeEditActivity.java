/*
 * Lets the user create an invite code with an add-on price, or edit an existing one, choosing the
 * mode from the "invite_id" intent extra, where 0 means create. In edit mode reloadData fetches
 * the entity, and showInviteCode fills the price field and renders the returned qrcode string into
 * qrBitmap, which the download button, the long press and the share board then reuse. Saving posts
 * the price to the Add or Edit endpoint; on a "Success" result type it broadcasts
 * "czy.ACTION_InviteCode" and finishes. Every request carries a bearer token from PrefsStore, and
 * a 401 response calls TokenRefresher instead of showing an error toast.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.QrCodeHelper;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加或编辑邀请码
 */
public class InviteCodeEditActivity extends BaseActivity2 implements OnClickListener {

	/**
	 * Read from the launching intent; 0 selects create mode and any other value selects edit mode
	 * for the title, the QR area, reloadData and the save button.
	 */
	private int inviteId;
	/**
	 * Shown in codeText as passed by the caller, not taken from the fetched entity.
	 */
	private String inviteCodeText;

	private EditText priceEdit;
	private TextView codeText;
	private TextView addPriceText;
	private ImageView coinIcon;
	/**
	 * Entity parsed by fetchInviteCode; it stays null in create mode, and showInviteCode does
	 * nothing while it is null.
	 */
	private InviteCode inviteCode;

	/**
	 * qrCodeHelper, qrCodeContent and qrBitmap are only set by showInviteCode, and qrBitmap stays
	 * null when the entity has no qrcode string, which the save and share paths check before use.
	 */
	private QrCodeHelper qrCodeHelper;
	private String qrCodeContent;
	private Bitmap qrBitmap;
	private ImageView qrImage;
	private Button downloadButton, shareButton;
	private LinearLayout qrLayout;

	@Override
	protected void initViews() {
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);

		// A missing extra yields 0, so the screen opens in create mode.
		this.inviteId = getIntent().getIntExtra("invite_id", 0);
		this.inviteCodeText = getIntent().getStringExtra("invite_code");

		if (inviteId == 0) {
			titleView.setText("生成邀请码");
		} else {
			titleView.setText("返利设置");
		}
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_subscribe_edit);
		initContentView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	protected void initContentView(View view) {
		priceEdit = ((EditText) view.findViewById(R.id.etAddPrice));
		addPriceText = ((TextView) view.findViewById(R.id.tvAddPrice));
		addPriceText.setOnClickListener(this);
		coinIcon = (ImageView) view.findViewById(R.id.ivXjb);
		coinIcon.setVisibility(View.GONE);
		codeText = (TextView) view.findViewById(R.id.tvCode);
		qrImage = (ImageView) view.findViewById(R.id.ivQRcode);
		qrLayout = (LinearLayout) view.findViewById(R.id.llQRcode);
		// In create mode there is no QR code yet, so the QR area is hidden and long-press saving
		// is not wired.
		if (this.inviteId == 0) {
			qrLayout.setVisibility(View.GONE);
		} else {
			qrImage.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					saveQrCode();
					// Returning false leaves the long press unconsumed, so the view's default
					// long-click handling can still run.
					return false;
				}
			});
		}
		downloadButton = (Button) view.findViewById(R.id.btnDownLoad);
		shareButton = (Button) view.findViewById(R.id.btnShare);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void reloadData() {
		// The loading state shows first; with no network the error state replaces it, and create
		// mode goes straight to content because there is nothing to fetch.
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		} else {
			if (this.inviteId != 0) {
				fetchInviteCode();
			} else {
				showContentState();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Save dispatches on inviteId, while download and share both depend on qrBitmap having
		// been built.
		switch (view.getId()) {
		case R.id.btnSave:
			if (inviteId == 0) {
				addInviteCode();
			} else {
				editInviteCode();
			}
			break;
		case R.id.btnDownLoad:
			saveQrCode();
			break;
		case R.id.btnShare:
			showShareBoard();
			break;
		}
	}

	private void showInviteCode() {
		if (inviteCode != null) {
			// The empty-string prefix turns addprice into text whatever its numeric type.
			priceEdit.setText("" + inviteCode.getAddprice());
			codeText.setText("" + inviteCodeText);
			qrCodeHelper = new QrCodeHelper();
			qrCodeContent = inviteCode.getQrcode();
			// The bitmap is only built for a non-empty qrcode string; otherwise qrBitmap keeps its
			// earlier value, which is null on the first load.
			if (!TextUtils.isEmpty(qrCodeContent)) {
				qrBitmap = qrCodeHelper.createQrCode(qrCodeContent, 10);
				qrImage.setImageBitmap(qrBitmap);
			}
		}
	}

	// 检查并保存二维码图片
	private void saveQrCode() {
		// Runtime permissions exist only from API 23, so below it, or once granted, the bitmap is
		// saved at once; otherwise request code 1 is raised and onRequestPermissionsResult
		// finishes the save.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		} else {
			AppUtils.logNoOp(">>>>33333");
			if (qrBitmap != null) {
				qrCodeHelper.saveToGallery(context, qrBitmap);
			} else {
				AppUtils.showToast("图片异常，保存失败！");
			}
		}
	}

	/**
	 * Title and description of the web card built in shareBoardListener.
	 */
	private String shareTitle = "示例商城";
	private String shareContent = "示例商城注册邀请！";

	/**
	 * 查询邀请码编辑详情
	 */
	private void fetchInviteCode() {
		// The id travels in the query string of a GET, since this StringRequest constructor takes
		// no method.
		String params = "?invite_id=" + this.inviteId;
		String url = "https://api.shop.example/api/Invitecode/GetEntity" + params;
		StringRequest hsr = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Content is shown before parsing, so even an empty body leaves the form visible
				// with only a toast.
				showContentState();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					inviteCode = JsonUtils.fromJson(response, InviteCode.class);
					showInviteCode();
				} else {
					AppUtils.showToastResource(R.string.data_fail);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a 401 only the token refresh runs and no toast is shown, so the user has to
				// reload after it completes.
				showErrorState();
				if (error != null && error.networkResponse != null) {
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
				Map<String, String> map = new HashMap<>();
				// The token is read each time headers are built, so a refreshed token is picked up
				// by later requests.
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(hsr);
	}

	private void addInviteCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		LoadingHelper.show(context);

		String params = "?user_id=" + PrefsStore.getUserId() + "&addprice=" + priceEdit.getText().toString();
		String url = "https://api.shop.example/api/Invitecode/Add";
		StringRequest hsr = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					ResultMessage rm = JsonUtils.fromJson(response, ResultMessage.class);
					// A "Success" type broadcasts so listeners can refresh, then finishes; the
					// server's content message is toasted in both outcomes.
					if ("Success".equals(rm.getType())) {
						Intent intent = new Intent("czy.ACTION_InviteCode");
						sendBroadcast(intent);
						finish();
					}
					AppUtils.showToast(rm.getContent());
				} else {
					AppUtils.showToastResource(R.string.data_fail);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (error != null && error.networkResponse != null) {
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
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();
				map.put("user_id", PrefsStore.getUserId());
				map.put("addprice", "" + priceEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(hsr);
	}

	/**
	 * 编辑邀请码
	 */
	private void editInviteCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		LoadingHelper.show(context);
		String params = "?invite_id=" + inviteId + "&user_id=" + PrefsStore.getUserId() + "&addprice=" + priceEdit.getText().toString();
		String url = "https://api.shop.example/api/Invitecode/Edit";
		StringRequest hsr = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					ResultMessage rm = JsonUtils.fromJson(response, ResultMessage.class);
					if ("Success".equals(rm.getType())) {
						Intent intent = new Intent("czy.ACTION_InviteCode");
						sendBroadcast(intent);
						finish();
					}
					AppUtils.showToast(rm.getContent());
				} else {
					AppUtils.showToastResource(R.string.data_fail);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingHelper.dismiss();
				if (error != null && error.networkResponse != null) {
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
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();
				map.put("user_id", PrefsStore.getUserId());
				// The same fields as in addInviteCode plus invite_id, which names the entity to
				// change.
				map.put("invite_id", "" + inviteId);
				map.put("addprice", "" + priceEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return map;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(hsr);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches saveQrCode, and only the first result is checked because a single
		// permission is requested.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (qrBitmap != null) {
					qrCodeHelper.saveToGallery(this, qrBitmap);
				} else {
					AppUtils.showToast("图片异常，保存失败！");
				}
			} else {
				AppUtils.showToast("二维码保存失败，请在下次一次操作中允许该权限！");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so that outcomes coming back from other apps reach
		// shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports each share outcome with a toast; onStart has no effect.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 * 
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		/**
		 * 分享成功的回调
		 * 
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			AppUtils.showToast("分享成功");
		}

		/**
		 * 分享失败的回调
		 * 
		 * @param platform
		 *            平台类型
		 * @param t
		 *            错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			AppUtils.showToast("分享失败");
		}

		/**
		 * 分享取消的回调
		 * 
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			AppUtils.showToast("分享取消");
		}
	};

	private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform shareBoard, SHARE_MEDIA platform) {
			// The QR bitmap is used as the thumbnail when present, otherwise the bundled
			// share_icon drawable.
			UMImage thumb = null;
			if (qrBitmap != null) {
				thumb = new UMImage(context, qrBitmap);
			} else {
				thumb = new UMImage(context, BitmapFactory.decodeResource(getResources(),
						R.drawable.share_icon));
			}
			// The QR content string serves as the shared link, so a share made before a fetch has
			// filled it gets a null link.
			UMWeb web = new UMWeb(qrCodeContent);
			web.setTitle(shareTitle);
			web.setThumb(thumb);
			web.setDescription(shareContent);

			new ShareAction(InviteCodeEditActivity.this).setPlatform(platform).setCallback(shareListener).withMedia(web).share();
		}
	};

	private void showShareBoard() {
		// The board lists these four platforms; tapping one calls shareBoardListener.onclick,
		// which builds the web card and shares it.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		new ShareAction(InviteCodeEditActivity.this).setDisplayList(displaylist).setShareboardclickCallback(shareBoardListener).open();
	}

}
