/*
 * Shows and edits a member's shop profile and uploads a new shop logo. At creation the layout is
 * bound, a dated OSS folder prefix is built, and STS credentials are requested over Volley; when
 * they arrive, the OSS client is built on a background thread. reloadData loads the member through
 * MemberImageHelper, whose callback fills the form; save validates the fields, copies them into
 * the shared Member and hands it back to the helper. Picking a logo goes camera or gallery, then
 * handleSelectedImage, then compressAndUploadImage, which writes a small JPEG and uploads it to
 * OSS and as the chat avatar. A broadcast receiver reloads the member, and onNewIntent takes the
 * chosen region.
 */
package com.ralmerex.set;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.upload.BitmapDecoder;
import com.ralmerex.upload.MainLooperHandler;
import com.ralmerex.upload.OssUploadTask;
import com.ralmerex.upload.OssUploader;
import com.ralmerex.upload.ProgressCallback;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.FileUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.Member;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.WaitNum;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnClickListener itself, so the save button and every row bound in bindClickListeners
 * are handled by the one switch in onClick.
 */
public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {
	/** 调用系统相机 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GENERIC = 2;
	/**
	 * 从相册选择
	 */
	public static final int REQUEST_PICK = 3;
	// 调用相机的uri
	private Uri cameraImageUri;
	// 图片存放的完整地址
	private String imagePath;
	/**
	 * Set to "jpg" both when a capture is prepared and after an image is compressed; both paths
	 * write JPEG files.
	 */
	private String imageExtension;
	/**
	 * 相片图的名称
	 */
	private String imageName;

	/**
	 * Rebuilt each time showMemberInfo runs; the sex dialog stores the chosen entry's text on the
	 * member, not its index.
	 */
	private List<String> sexOptions;
	/**
	 * Created on the first birthday click and then reused, so later clicks reopen it at the date
	 * it last held instead of re-reading the member.
	 */
	private DatePickerDialog birthdayDialog;

	private TextView memberNameText;
	private TextView companyNameText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView mobileText;
	private ClearEditText kfMobileEdit;
	private ClearEditText realNameEdit;
	private ClearEditText addressEdit;
	private ClearEditText shopNameEdit;
	/**
	 * Region chosen for the member; 0 means none, and save then stops with a prompt. Set from the
	 * loaded member and from onNewIntent.
	 */
	private int regionId;
	private RelativeLayout avatarLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout mobileLayout;
	private RelativeLayout regionAddressLayout;
	private TextView regionAddressText;

	private RelativeLayout shopLogoLayout;
	private ImageView shopLogoView;
	private Button saveInfoButton;

	private BitmapRotator photoHelper;
	private List<String> shopLogoOptions;

	private OssUploader ossUploader;
	private OSS ossClient;
	private OssConfig ossConfig;
	/**
	 * Main-thread handler created when the OSS config arrives; progress and upload callbacks post
	 * through it, so it is assigned before initOssClient builds the uploader.
	 */
	private MainLooperHandler ossHandler;
	private BitmapDecoder uploadCallback;

	/**
	 * Lowered to 14 in initContentView on screens whose scaled density is below 3.
	 */
	private int textSize = 18;

	/**
	 * One Member instance shared by the form, the pickers, the upload callbacks and save; it is
	 * replaced whole on each onMemberLoaded.
	 */
	private Member member;
	private MemberImageHelper memberPresenter;

	/**
	 * Prefix of OSS object keys; initContentView appends a year-month folder and a day folder to
	 * it once.
	 */
	private String ossDirectory = "xall";
	/** aliyun默认region， 如杭州是oss-cn-hangzhou.aliyuncs.com **/
	private static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";

	/**
	 * Sends the compressed file two ways: as the chat user's avatar through JMessageClient, whose
	 * result is only logged, and to OSS under the given key. Offline it dismisses the loading
	 * indicator and does neither. The OSS upload is skipped while ossUploader is still null, which
	 * holds until the credentials request has returned and the thread started in initOssClient has
	 * run.
	 */
	private void uploadAvatar(String ossAImageId, String path, final ProductImage image) {

		AppUtils.logNoOp("path>>>" + path);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			LoadingHelper.dismiss();
			return;
		}

		JMessageClient.updateUserAvatar(new File(path), new BasicCallback() {

			@Override
			public void gotResult(int i, String s) {
				AppUtils.logNoOp("i>>>" + i + "sss>>>" + s);
			}
		});

		if (ossUploader != null) {
			ossUploader.upload(ossAImageId, path, createUploadCallback(image),
					new ProgressCallbackFactory<PutObjectRequest>()
							.createProgressCallback());
			// The key is recorded once the upload starts; a failed upload clears it again.
			member.setShopLogo(ossAImageId);
		}
	}

	/**
	 * Builds progress callbacks bound to ossHandler, typed to the request class the uploader uses.
	 */
	private class ProgressCallbackFactory<T> {
		public ProgressCallback<T> createProgressCallback() {
			return new ProgressCallback<T>(ossHandler) {
				@Override
				public void onProgress(T request, final long currentSize,
									   final long totalSize) {
					// Multiplying in long before dividing avoids overflow on large files: 51200 of
					// 204800 bytes gives 5120000 / 204800 = 25 percent.
					final int percent = (int) (currentSize * 100 / totalSize);
					post(new Runnable() {
						@Override
						public void run() {
							AppUtils.logNoOp("进度: "
									+ String.valueOf(percent) + "%");
						}
					});
					// The base ProgressCallback still receives the event after the percentage is
					// posted for logging.
					super.onProgress(request, currentSize, totalSize);
				}
			};
		}
	}

	/**
	 * Returns an upload task bound to ossHandler and the image; its overrides cast the generic OSS
	 * request and result to the put-object types before handling them.
	 */
	public OssUploadTask<PutObjectRequest, PutObjectResult> createUploadCallback(
			final ProductImage image) {
		return new OssUploadTask(ossHandler, image) {
			@Override
			public void onFailure(OSSRequest request,
								  ClientException clientException, ServiceException serviceException) {
				handleFailure((PutObjectRequest) request, clientException, serviceException);
			}

			@Override
			public void onSuccess(OSSRequest request, OSSResult result) {
				handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
			}

			public void handleSuccess(PutObjectRequest request,
						  PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");

				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
				String objectKey = request.getObjectKey();
				String eTag = result.getETag();
				String requestId = result.getRequestId();
				String serverCallbackReturnBody = result
						.getServerCallbackReturnBody();

				// The dismiss action is the first argument and null the second; handleFailure
				// passes them the other way round.
				postCallbacks(new Runnable() {
					@Override
					public void run() {
						LoadingHelper.dismiss();
						AppUtils.logNoOp(">>>上传成功");
					}
				}, null);

				// Passes the result on to OssUploadTask after the local handling.
				super.onSuccess(request, result);
			}

			public void handleFailure(final PutObjectRequest request,
						  ClientException clientException, ServiceException serviceException) {
				// Dismissed at once on the calling thread, whereas the success path dismisses
				// inside the posted runnable.
				LoadingHelper.dismiss();
				// 请求异常
				String info = "";
				AppUtils.logNoOp(">>>上传失败");
				// Both exceptions can be set; the service exception is read last, so its text is
				// the one shown in the toast.
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
					info = clientException.toString();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					info = serviceException.toString();
				}
				final String message = info;

				postCallbacks(null, new Runnable() {
					@Override
					public void run() {
						AppUtils.showToast("上传失败 " + message);
						// The key set when the upload started points to no object now.
						if (request.getObjectKey().equals(member.getShopLogo())) {
							member.setShopLogo("");
						}
					}
				});
				super.onFailure(request, clientException, serviceException);
			}
		};
	}

	/**
	 * Scratch folder on external storage, created by initContentView and deleted in onDestroy.
	 * Captured and compressed images go to the Czy folder one level up, not here.
	 */
	private final String tempDirectory = Environment
			.getExternalStorageDirectory() + "/Czy/temporary/";

	@Override
	protected void initContentView(View layoutView) {
		if (new ScreenMetrics(this).getScaledDensity() < 3) {
			textSize = 14;
		}

		saveInfoButton = (Button) layoutView.findViewById(R.id.btnSave);

		memberNameText = (TextView) layoutView.findViewById(R.id.tvMemberName);
		companyNameText = (TextView) layoutView
				.findViewById(R.id.tvCompanyName);
		sexText = (TextView) layoutView.findViewById(R.id.tvSex);
		birthdayText = (TextView) layoutView.findViewById(R.id.tvBirthday);
		mobileText = (TextView) layoutView.findViewById(R.id.tvMobile);
		avatarLayout = (RelativeLayout) layoutView.findViewById(R.id.rlAvatar);
		sexLayout = (RelativeLayout) layoutView.findViewById(R.id.rlSex);
		birthdayLayout = (RelativeLayout) layoutView
				.findViewById(R.id.rlBirthday);
		mobileLayout = (RelativeLayout) layoutView.findViewById(R.id.rlMobile);
		regionAddressLayout = (RelativeLayout) layoutView
				.findViewById(R.id.rlRegionAddress);

		regionAddressText = (TextView) layoutView
				.findViewById(R.id.tvRegionAddress);
		shopLogoLayout = (RelativeLayout) layoutView
				.findViewById(R.id.rlShopLogo);
		shopLogoView = (ImageView) layoutView.findViewById(R.id.ivShopLogo);

		realNameEdit = (ClearEditText) layoutView
				.findViewById(R.id.etRealName);
		realNameEdit.setSelected(false);

		addressEdit = (ClearEditText) layoutView.findViewById(R.id.etAddress);
		addressEdit.setSelected(false);

		shopNameEdit = (ClearEditText) layoutView
				.findViewById(R.id.etShopName);
		shopNameEdit.setSelected(false);

		kfMobileEdit = (ClearEditText) layoutView
				.findViewById(R.id.etKfMobile);
		kfMobileEdit.setSelected(false);

		// Routes the save button and five selectable rows (sex, birthday, mobile, region, shop
		// logo) to onClick.
		bindClickListeners();

		photoHelper = new BitmapRotator();
		// Index 0 takes a photo; any other index opens the gallery, as handled in the rlShopLogo
		// case.
		shopLogoOptions = new ArrayList<>();
		shopLogoOptions.add("拍照");
		shopLogoOptions.add("相册");

		File file = new File(tempDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Today's date formatted yyyy-MM-dd is split into three parts and rebuilt as
		// xall/yyyyMM/dd/. Each call appends another date folder, so this runs once per activity,
		// from createContentView.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = timeFormat.format(new Date());
		String strs[] = date.toString().split("-");

		String year = strs[0];
		String month = strs[1];
		String day = strs[2];
		ossDirectory = ossDirectory + "/" + year
				+ month + "/" + day
				+ "/";

		// The credentials request starts only after ossDirectory is ready; offline, it finishes
		// the activity.
		requestOssConfig();
	}

	private void bindClickListeners() {
		saveInfoButton.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		regionAddressLayout.setOnClickListener(this);
		shopLogoLayout.setOnClickListener(this);
	}

	/**
	 * Passed to SelectRegionActivity as its "flag" extra when the region row is tapped.
	 */
	private final int regionRequestFlag = -444;

	/**
	 * Builds the OSS client from the credentials in ossConfig, so it runs only after that field is
	 * set. Timeouts are 15 s to connect and 120 s per socket, with at most 5 parallel requests and
	 * 2 retries. The client and uploader are created on a new thread and assigned from there;
	 * until that thread finishes, ossUploader stays null.
	 */
	public void initOssClient(final String endpoint, final String bucket,
							  BitmapDecoder callback) {
		OSSCredentialProvider credentialProvider;
		OSSLog.enableLog();

		credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(),
				ossConfig.getSecurityToken());

		ClientConfiguration clientConfiguration = new ClientConfiguration();
		clientConfiguration.setConnectionTimeout(15 * 1000); // 连接超时
		clientConfiguration.setSocketTimeout(120 * 1000); // socket超时
		clientConfiguration.setMaxConcurrentRequest(5); // 最大并发请求数
		clientConfiguration.setMaxErrorRetry(2); // 失败后最大重试次数
		// An endpoint given as an IP (api.base) is sent the bucket's own host name as its Host header.
		clientConfiguration.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getHost());

		// The runnable captures credentialProvider and clientConfiguration, which Java allows
		// because each is assigned exactly once.
		new Thread(new Runnable() {
			public void run() {
				ossClient = new OSSClient(getApplicationContext(), MyApplication.rewriteUrl(endpoint), credentialProvider,
						clientConfiguration);
				ossUploader = new OssUploader(ossClient, bucket, callback);
				ossUploader.setCallbackUrl("http://oss-demo.aliyuncs.com:23450");
			}
		}).start();
	}


	/**
	 * oss 获取参数
	 */
	private void requestOssConfig() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			finish();
			return;
		}
		String url = "https://api.storefront.example/api/oss/getassumerole";
		StringRequest request = new StringRequest(url,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					// An empty body, a failed ResultData, or a body that parses to no OssConfig
					// each leave the OSS client unbuilt; only the first two show a toast.
					if (!TextUtils.isEmpty(json)) {
						// 返回内容含临时密钥，不写入日志
						AppUtils.logNoOp("返回结果：");
						ResultData rd = JsonUtils.fromJson(json,
							ResultData.class);
						if (rd.isSuccess()) {
							ossConfig = JsonUtils.fromJson(rd.getData(),
								OssConfig.class);
							if (ossConfig != null) {
								// The handler is created before initOssClient so that upload
								// callbacks built later have a main-thread target.
								ossHandler = new MainLooperHandler(
									Looper.getMainLooper());
								initOssClient(OSS_ENDPOINT, "czyimage",
									uploadCallback);
							}
						} else {
							AppUtils.showToast(rd.getMessage());
						}
					} else {
						AppUtils.showToast("没有获取到属性");
					}
				}
			}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a 401 status triggers a token refresh; every error, including a 401, still
				// shows the data_fail toast.
				if (error != null) {
					if (error.networkResponse != null) {
						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
					}
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {

			// Adds the stored access token to this request as a Bearer Authorization header.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				params.put("Authorization", "Bearer "
					+ PrefsStore.getAccessToken());
				return params;
			};
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * 显示用户个人信息
	 */
	private void showMemberInfo() {
		// Because the list is rebuilt here with three fixed entries, their order sets the
		// positions that the sex dialog returns.
		sexOptions = new ArrayList<>();
		sexOptions.add("保密");
		sexOptions.add("男");
		sexOptions.add("女");

		// A null member leaves every field as it was.
		if (member != null) {
			memberNameText.setText(member.getMemberName());
			realNameEdit.setText(member.getRealName() + "");
			sexText.setText(member.getSex());
			birthdayText.setText(member.getBirthday() + "");
			if (!TextUtils.isEmpty(member.getCompanyName())) {
				companyNameText.setText(member.getCompanyName());
			}
			if (!TextUtils.isEmpty(member.getMobile())) {
				mobileText.setText(member.getMobile());
			}

			// After the stored logo is shown, avatar and shopLogo are blanked on the member, so a
			// later save carries an empty logo unless an upload has set a new key in between.
			if (!TextUtils.isEmpty(member.getShopLogo())) {
				ImageLoader.load(context, member.getShopLogo(),
					shopLogoView);
				member.setAvatar("");
				member.setShopLogo("");
			}
			if (!TextUtils.isEmpty(member.getKfMobile())) {
				kfMobileEdit.setText(member.getKfMobile());
			}
			// Copied without a check, so a member with no region leaves regionId at 0, and save
			// then asks for an address.
			regionId = member.getRegionId();
			if (!TextUtils.isEmpty(member.getShopName())) {
				shopNameEdit.setText(member.getShopName());
			}

			if (!TextUtils.isEmpty(member.getAddress())) {
				addressEdit.setText(member.getAddress());
			}
			if (!TextUtils.isEmpty(member.getRegionFull())) {
				regionAddressText.setText(member.getRegionFull());
			}
		}
	}

	@Override
	protected void initViews() {
		titleView.setText("店铺设置");
		// Registered here and unregistered in onDestroy.
		registerUserInfoReceiver();
	}

	@Override
	protected View createContentView() {
		View rootView = AppUtils.inflateView(R.layout.aty_user_info);
		initContentView(rootView);
		return rootView;
	}

	@Override
	protected void reloadData() {
		// The loading state is shown first, so the offline branch can switch straight to the error
		// state.
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		// A new helper is created on each reload; save and the receiver use this field, so they
		// act on the latest one.
		memberPresenter = new MemberImageHelper(context);
		memberPresenter.setCallback(memberListener);
		memberPresenter.loadMember();
	}

	/**
	 * Set when an existing shop name changes on save or a new logo is chosen; onMemberLoaded then
	 * sends the member-changed broadcast. Nothing in this class resets it, so every later load
	 * broadcasts too.
	 */
	private boolean needBroadcast = false;

	@Override
	public void onClick(View v) {
		// Every click, including the local pickers, is ignored while offline.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		switch (v.getId()) {
			case R.id.btnSave:

				// Checks run in the order name, region, shop name, service phone; the first one
				// missing shows its prompt and nothing is saved. Address may be empty.
				if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
					AppUtils.showToast("请输入姓名");
					return;
				}
				if (regionId == 0) {
					AppUtils.showToast("请选择地址");
					return;
				}
				if (TextUtils.isEmpty(shopNameEdit.getText().toString())) {
					AppUtils.showToast("请输入店铺名称");
					return;
				}
				if (TextUtils.isEmpty(kfMobileEdit.getText().toString())) {
					AppUtils.showToast("请输入客服电话");
					return;
				}

				// Only a change to a shop name that already existed sets the flag; giving a name
				// for the first time does not.
				if (!TextUtils.isEmpty(member.getShopName())
					&& !shopNameEdit.getText().toString()
					.equals(member.getShopName())) {
					needBroadcast = true;
				}

				member.setRealName(realNameEdit.getText().toString());
				member.setAddress(addressEdit.getText().toString() + "");
				member.setShopName(shopNameEdit.getText().toString());
				member.setKfMobile(kfMobileEdit.getText().toString());
				memberPresenter.saveMember(member);

				break;
			case R.id.rlSex:
				final SelectDialog dialog = new SelectDialog(context).build()
					.setTitle("选择性别");
				dialog.setItems(sexOptions);
				dialog.setItemClickListener(new ItemClickListener() {
					@Override
					public void onItemClick(int position) {
						dialog.dismiss();
						// Stores the displayed text, so the member's sex field holds the option
						// word itself.
						sexText.setText(sexOptions.get(position));
						member.setSex(sexOptions.get(position));
					}
				});
				dialog.show();

				break;
			case R.id.rlMobile:
				Intent intent = new Intent(context, EditMobileActity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("member", member);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rlBirthday:
				// The birthday is split on "-" into year, month and day; with no birthday,
				// DateUtils.currentDate supplies the parts. DatePickerDialog counts months from 0,
				// so a month part of 5 is passed as 4, and birthdayListener adds 1 back.
				String dateParts[];
				if (TextUtils.isEmpty(member.getBirthday())) {
					dateParts = DateUtils.currentDate().split("-");
				} else {
					dateParts = member.getBirthday().split("-");
				}

				if (birthdayDialog == null) {   //选择日期
					birthdayDialog = new DatePickerDialog(context, birthdayListener,
						Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1,
						Integer.valueOf(dateParts[2]));
				}
				birthdayDialog.show();

				break;

			case R.id.rlRegionAddress:
				Intent regionIntent = new Intent(context,
					SelectRegionActivity.class).putExtra("flag",
					regionRequestFlag);
				startActivity(regionIntent);
				break;

			case R.id.rlShopLogo:
				final SelectDialog logoDialog = new SelectDialog(context).build()
					.setTitle("请选择操作");
				logoDialog.setItems(shopLogoOptions);
				logoDialog.setItemClickListener(new ItemClickListener() {
					@Override
					public void onItemClick(int position) {
						logoDialog.dismiss();
						if (position == 0) {
							checkCameraPermission();
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
							startActivityForResult(intent, REQUEST_PICK);
						}
					}
				});
				logoDialog.show();

				break;
		}
	}


	private MemberImageHelper.MemberCallback memberListener = new MemberImageHelper.MemberCallback() {

		@Override
		public void onFailed() {
			showErrorState();
		}

		@Override
		public void onWaitNumsLoaded(List<WaitNum> data) {

		}

		@Override
		public void onMemberLoaded(Member data) {
			showContentState();
			member = data;
			showMemberInfo();

			if (needBroadcast) {
				sendBroadcast(new Intent("czy.ACTION_MEMBER"));
			}
		}
	};


	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}


	@TargetApi(Build.VERSION_CODES.M)
	private void checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 及以上需要动态申请相机权限
			// Without the grant it requests it and returns; launchCamera then runs from
			// onRequestPermissionsResult. REQUEST_CAMERA also serves as the permission request
			// code.
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
				return;
			} else {
				launchCamera();
			}
		} else {
			launchCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled capture leaves in place the empty file that
		// launchCamera created.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The camera wrote to the path chosen in launchCamera, so imagePath must still
				// hold that value here.
				handleSelectedImage(imagePath);
			} else if (requestCode == REQUEST_PICK) {
				Uri uri = data.getData();
				// Gallery results arrive as a content Uri, which BitmapRotator turns into a file
				// path before the same handling.
				imagePath = photoHelper.getPathFromUri(context, uri);
				AppUtils.logNoOp("path>>>>" + imagePath);
				handleSelectedImage(imagePath);
			}
		}
	}

	/**
	 * Shows the picked image in the logo view, flags the broadcast, then compresses and uploads
	 * it; any exception from that step is only printed. Without mounted external storage it shows
	 * a toast and does nothing else.
	 */
	public void handleSelectedImage(String path) {
		// 判断SDCard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			ImageLoader.load(context, path, shopLogoView);
			needBroadcast = true;
			File destDir = new File(Environment.getExternalStorageDirectory()
				+ "/Czy/myimg/");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			try {
				compressAndUploadImage(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
		}

	}

	// 按宽度等比缩放图片
	public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		if (origin == null) {
			return null;
		}
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = (float) newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
			true);
		// 比例不变时 createBitmap 可能直接返回原图，此时不能回收
		if (newBM != origin) {
			origin.recycle();
		}
		return newBM;

	}

	/**
	 * Turns the image at srcPath into a JPEG 200 pixels wide for sources wider than that, kept to
	 * at most 20 KB where quality allows, and rotated upright. It writes the JPEG under a random
	 * name in the Czy folder, updates imagePath and imageName, and uploads it under ossDirectory.
	 * An image that cannot be decoded ends with a toast and no upload.
	 */
	public void compressAndUploadImage(String srcPath) {
		// 通过这个bitmap获取图片的宽和高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode reads only the size; no pixels are allocated and the returned bitmap
		// is null.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		AppUtils.logNoOp("w>>>>" + w);
		int size = 0;
		if (w <= 200) {
			size = 1;
		} else {
			// For width 1000: scale 5, log2 of 5 is about 2.32, ceil gives 3, and the sample size
			// is 8, so the decode is about 125 pixels wide. Width 400 gives scale 2 and size
			// exactly 2.
			float scale = w / 200.0F;
			// scale大于1的最小整数次方的2, 作为inSampleSize的值，大大减少内存消耗
			size = (int) Math.pow(2.0, Math.ceil(Math.log(scale) / Math.log(2.0)));
			AppUtils.logNoOp("size>>>>" + size);
		}
		opts.inSampleSize = size;
		AppUtils.logNoOp("srcPath>>>>" + srcPath);
		// 按采样率解码图片
		bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null || bitmap.isRecycled()) {
			AppUtils.showToast("该图片无法设置为头像");
			return;
		}

		int quality = 100;
		// For images no wider than 200, if a quality-100 JPEG is under 20480 bytes, the file is
		// decoded again at sample size 1.
		if (w <= 200) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			byte[] buffer = os.toByteArray();
			if (buffer.length < 20480) {
				opts.inSampleSize = 1;
				bitmap = BitmapFactory.decodeFile(srcPath, opts);
			}
		}

		// Sources wider than 200 end up exactly 200 pixels wide after sampling; the 125-pixel
		// example above is stretched to 200.
		if (w > 200) {
			bitmap = scaleBitmap(bitmap, 200);
		}

		// 判断图片的旋转方向，然后旋转到正确的方向
		int angle = photoHelper.getRotation(srcPath);
		Bitmap rotaBitmap = photoHelper.rotate(angle, bitmap);

		// 将图片质量压缩到20KB以内
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (rotaBitmap == null || rotaBitmap.isRecycled()) {
			AppUtils.showToast("该图片无法设置为头像");
			return;
		}
		rotaBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The first pass re-encodes at 100, then quality drops by 5 per pass until the JPEG is at
		// most 20 KB. The last attempt is at quality 0, after which the loop ends even if the
		// result is still larger.
		while (baos.toByteArray().length > 20 * 1024 && quality >= 0) {
			baos.reset();
			rotaBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality = quality - 5;

		}
		// The view shows the rotated bitmap, not the compressed bytes, so it does not show the
		// compression loss.
		shopLogoView.setImageBitmap(rotaBitmap);
		try {
			FileOutputStream fos = null;
			// JPEG是有损压缩，PNG是无损压缩
			imageName = UUID.randomUUID() + ".jpg";
			imageName = imageName.replace("-", "");

			String filePath = Environment.getExternalStorageDirectory()
				+ "/Czy/" + imageName;
			imagePath = filePath;
			fos = new FileOutputStream(filePath);
			try {
				// The inner finally closes the file even if the write fails; the outer catch then
				// shows a toast and returns before any upload.
				baos.writeTo(fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast("该图片无法设置为头像");
			return;
		} finally {
			try {
				// flush and close have no effect on a ByteArrayOutputStream's data; its bytes stay
				// readable.
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ProductImage image = new ProductImage();
		image.setImagePath(imagePath);
		image.setImageName(imageName);

		// The OSS key is the dated prefix plus the file name, giving xall/yyyyMM/dd/<name>.jpg.
		uploadAvatar(ossDirectory + imageName, imagePath,
			image);

		imageExtension = "jpg";
	}

	private void launchCamera() {
		File destDir = new File(Environment.getExternalStorageDirectory()
			+ "/Czy/");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		imageName = UUID.randomUUID() + ".jpg";
		imageName = imageName.replace("-", "");

		imagePath = Environment.getExternalStorageDirectory() + "/Czy/"
			+ imageName;
		imageExtension = "jpg";
		File contactImageFile = new File(imagePath);
		// The empty target file is created before the camera starts; a failure here is only
		// printed.
		if (!contactImageFile.exists()) {
			try {
				contactImageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Before Android N, a file Uri is handed to the camera. From N on, a file Uri sent to
		// another app throws FileUriExposedException, so a MediaStore content Uri is inserted
		// instead, carrying the file path in its DATA column.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			cameraImageUri = Uri.fromFile(contactImageFile);
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, imagePath);
			cameraImageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA:
				// An empty grantResults array, which Android returns when the request is
				// interrupted, counts as a denial.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					AppUtils.showToast("操作失败，请在设置中打开拍照权限！");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
				break;
		}
	}

	// 时间选择监听
	private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {
		// Writes the date as year-month-day without zero padding, adding 1 to the zero-based
		// month. The label and the member get the same string, which the birthday case later
		// splits on "-".
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			birthdayText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
			member.setBirthday(year + "-" + (month + 1) + "-" + dayOfMonth);
		}
	};

	/**
	 * 注册用户信息更新广播
	 */
	public void registerUserInfoReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_USER_INFO");
		registerReceiver(userInfoReceiver, filter);
	}

	@Override
	public void onDestroy() {
		AppUtils.logNoOp(">>>广播注销");
		// Removes the temporary folder created in initContentView.
		FileUtils.deleteFile(tempDirectory);
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// caught, and the field is cleared so a repeated call skips this block.
		if (userInfoReceiver != null) {
			try {
				unregisterReceiver(userInfoReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			userInfoReceiver = null;
		}
		super.onDestroy();
	}

	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads through the helper created in reloadData; onMemberLoaded then refreshes the
			// form.
			if (action.equals("czy.ACTION_USER_INFO")) {
				memberPresenter.loadMember();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String provinceName = intent.getStringExtra("provinceName");
		String cityName = intent.getStringExtra("cityName");
		String regionName = intent.getStringExtra("regionName");
		// A missing regionId reads as 0: the field becomes 0, so save asks for an address again,
		// while the member keeps its previous region.
		regionId = intent.getIntExtra("regionId", 0);
		regionAddressText.setText(provinceName + "" + cityName + regionName);

		AppUtils.logNoOp("provinceName>>>" + provinceName);
		if (regionId != 0) {
			member.setRegionId(regionId);
		}
	}
}
