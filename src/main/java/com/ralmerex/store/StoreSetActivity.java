/*
 * Lets the user edit a shop's name and logo and send them to a server. The form is filled from the
 * "shop_name" and "logo" intent extras. Tapping the avatar row offers camera or gallery, and the
 * picture comes back through onActivityResult into prepareAvatar and compressAndSaveAvatar. These
 * shrink it to 200 pixels wide and about 10 KB of JPEG, save it under external storage and keep it
 * Base64-encoded in logoBase64. The save button posts the user id, name and logo as JSON with a
 * bearer token. On success a broadcast carries the new name and avatarPath, and the activity
 * finishes.
 */
package com.ralmerex.store;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreSetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView avatarView;
	private EditText shopNameInput;
	/**
	 * REQUEST_CAMERA is both the permission request code and the camera activity request code, so
	 * onRequestPermissionsResult and onActivityResult both switch on it.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 3;
	private Uri photoUri;
	/**
	 * Set by openCamera before the capture starts and read back in onActivityResult, so it must
	 * hold the same value across that round trip; for gallery picks it is replaced by the resolved
	 * file path.
	 */
	private String avatarPath;
	private RelativeLayout avatarLayout;
	private BitmapRotator imagePathHelper;

	/**
	 * Stays null until a picture has been compressed and written; while it is empty submitShopInfo
	 * sends empty strings for logo and logo_type.
	 */
	private String logoBase64;
	private String logoType;

	@Override
	protected void initTitleBar() {
		titleView.setText("店铺设置");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_store_set);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View contentView) {
		avatarView = (ImageView) contentView.findViewById(R.id.ivAvatar);
		shopNameInput = (EditText) contentView.findViewById(R.id.etShopName);
		avatarLayout = (RelativeLayout) contentView.findViewById(R.id.rlAvatar);
		avatarLayout.setOnClickListener(this);
		// 图片路径
		imagePathHelper = new BitmapRotator();

		if (!TextUtils.isEmpty(getIntent().getStringExtra("shop_name"))) {
			shopNameInput.setText(getIntent().getStringExtra("shop_name"));
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("logo"))) {
			ImageLoader.load(AppUtils.getContext(), getIntent().getStringExtra("logo"), avatarView);
		}
	}

	@Override
	protected LoadPageView.LoadState loadState() {
		return LoadPageView.LoadState.SUCCESS;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			submitShopInfo();
			break;
		case R.id.rlAvatar:
			// Item 0 opens the camera; every other position opens the gallery picker.
			final SelectDialog dialog = new SelectDialog(this).build().setTitle("请选择操作");
			dialog.setItems(Arrays.asList("拍照", "相册"));
			dialog.setItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int position) {
					dialog.dismiss();
					if (position == 0) {
						requestCameraPermission();
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, REQUEST_GALLERY);
					}
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Android 6.0 以后，CAMERA 权限需要在运行时申请。
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestCameraPermission() {
		// Before API 23 the camera permission is granted at install time, so the camera opens at
		// once. From API 23 on, a missing grant first asks the user, and
		// onRequestPermissionsResult opens the camera after a grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			} else {
				openCamera();
			}
		} else {
			openCamera();
		}
	}

	/**
	 * 提交申请
	 */
	private void submitShopInfo() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		if (TextUtils.isEmpty(shopNameInput.getText().toString())) {
			AppUtils.showToast("店铺名称不能为空");
			return;
		}

		LoadingHelper.show(this);

		JSONObject shopInfo = new JSONObject();

		try {
			// A user id that is not a number throws NumberFormatException. The catch below only
			// prints it, so the JSON goes out without user_id or any field put after it.
			shopInfo.put("user_id", Integer.parseInt(PrefsStore.getUserId()));
			shopInfo.put("shop_name", "" + shopNameInput.getText().toString());
			// A request without a new picture still carries both logo keys, as empty strings.
			if (!TextUtils.isEmpty(logoBase64)) {
				shopInfo.put("logo", "" + logoBase64);
				shopInfo.put("logo_type", "" + logoType);
			} else {
				shopInfo.put("logo", "");
				shopInfo.put("logo_type", "");
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AppUtils.logNoOp(">>>>" + shopInfo.toString());
		LoadingHelper.show(this);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				"https://api.shop.example/api/Users/ShopSetting", shopInfo, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						LoadingHelper.dismiss();
						AppUtils.logNoOp(obj.toString());
						if (obj != null) {
							AppUtils.logNoOp("返回结果：" + obj.toString());
							ResultMessage returnResult = JsonUtils.fromJson(obj.toString(), ResultMessage.class);
							// Only the type "Success" counts as saved; any other type shows the
							// failure toast and keeps the screen open.
							if (returnResult.getType().equals("Success")) {
								// 通知店铺信息已修改
								Intent intent = new Intent("czy.ACTION_SHOP_EDIT");
								intent.putExtra("shopName", shopNameInput.getText().toString());
								intent.putExtra("shopLogo", avatarPath);

								sendBroadcast(intent);
								finish();
								AppUtils.showToast("店铺信息修改成功！");
							} else {
								AppUtils.showToast("店铺信息修改失败！");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// When the server answered with a status code, 401 also starts a token
						// refresh, and every such status shows the network error toast. With no
						// response at all, the failure toast is shown instead.
						if (error != null && error.networkResponse != null) {
							AppUtils.logNoOp(">>>>" + error.networkResponse.statusCode);
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								// Token 过期
								TokenRefresher.refreshToken(context);
							}
							AppUtils.showToastResource(R.string.abnormal_network);
						}else{
							AppUtils.showToast("店铺信息修改失败！");
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		// Volley retry policy: 500000 ms initial timeout, one retry, and a backoff multiplier of
		// 1.0, so the retry waits just as long.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery returns a code other than RESULT_OK and leaves the avatar
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The camera wrote straight into the file openCamera prepared at avatarPath, so
				// that path is decoded.
				prepareAvatar(avatarPath);
				break;
			case REQUEST_GALLERY:
				Uri uri = data.getData();
				// The gallery returns a content address; the helper turns it into a file path
				// because BitmapFactory.decodeFile takes a path.
				avatarPath = imagePathHelper.getPathFromUri(this, uri);
				AppUtils.logNoOp("path>>>>" + avatarPath);
				prepareAvatar(avatarPath);
				break;
			}
		}
	}

	public void prepareAvatar(String path) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
			return;
		}
		// Creates the folder that compressAndSaveAvatar writes into. Any exception from
		// compression is caught and only printed.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Czy/myimg/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// 压缩图片并保存
			compressAndSaveAvatar(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the file into a buffer sized by available() and encodes it with NO_WRAP, so the Base64
	 * text has no line breaks inside the JSON string.
	 */
	public static String encodeFileToBase64(String filePath) {
		byte[] data = null;
		
		try {
			InputStream in = new FileInputStream(filePath);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String base64String = Base64.encodeToString(data, Base64.NO_WRAP);

		return base64String;
	}

	/**
	 * Both axes use the same factor, newWidth divided by width, so the aspect ratio holds: 250×500
	 * with newWidth 200 gives 0.8 and 200×400.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		// createBitmap 在无需缩放时可能直接返回原图
		if (newBM != origin) {
			origin.recycle();
		}
		return newBM;
	}

	/**
	 * 压缩图片并保存到SD卡
	 * 
	 * @param srcPath
	 */
	public void compressAndSaveAvatar(String srcPath) {
		// /init options
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// set inJustDecodeBounds to true, allowing the caller to query the
		// bitmap info without having to
		// allocate the memory for its pixels.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// read the bounds into opts
		BitmapFactory.decodeFile(srcPath, opts);

		// The first decode filled only outWidth and outHeight; turning the flag off makes the next
		// decode return real pixels.
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		
		AppUtils.logNoOp("w>>>>"+w);

		int size = 1;

		// Images 200 pixels wide or less start at half size; the block further down may decode
		// them again at full size.
		if (w <= 200) {
			size = 2;
		} else {
			double i = w / 200.0F;
			// Picks the smallest power of two at least w/200. For w=800, 4 gives 4; for w=300, 1.5
			// gives 2; for w=1000, 5 gives 8.
			size = (int) Math.pow(2d, Math.ceil(Math.log(i) / Math.log(2d)));
			AppUtils.logNoOp("size>>>>" + size);
		}

		opts.inSampleSize = size;
		AppUtils.logNoOp("srcPath>>>>" + srcPath);

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

		if (bitmap == null || bitmap.isRecycled()) {
			AppUtils.showToast("该图片无法设置为头像");
			return;
		}
		int quality = 100;// 原图

		// Narrow image: if the half-size decode already encodes under 10 KB at quality 100, the
		// file is decoded again at full resolution.
		if (w <= 200) {
			// 压缩选项
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 先压缩
			if (baos.toByteArray().length < 10 * 1024) {
				opts.inSampleSize = 1;
				bitmap = BitmapFactory.decodeFile(srcPath, opts);
			}
		}

		// Wider images end exactly 200 wide. w=1000 decodes near 125 and is scaled up by 1.6;
		// w=800 decodes at 200, the factor is 1 and scaleBitmap may return the same bitmap.
		if (w > 200) {
			bitmap = scaleBitmap(bitmap, 200);
		}

		// The rotation read from the source file is applied before the final encode, so the
		// preview and the saved JPEG both use the turned bitmap.
		int degree = imagePathHelper.getRotation(srcPath);
		bitmap = imagePathHelper.rotate(degree, bitmap);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap == null || bitmap.isRecycled()) {
			AppUtils.showToast("该图片无法设置为头像");
			return;
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Re-encodes at 100, 95, 90 and so on down to 0 until the JPEG is 10 KB or less. When
		// quality reaches -5 the loop ends with the quality-0 bytes, even if they are still
		// larger.
		while (baos.toByteArray().length > 10 * 1024 && quality >= 0) {// 循环判断如果压缩后图片是否大于10kb
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩options%，把压缩后的数据存放到baos中

			quality = quality - 5;
		}

		// The preview shows the decoded bitmap, not the compressed bytes that are saved and
		// uploaded.
		avatarView.setImageBitmap(bitmap);

		// 存入SD卡
		try {
			Long tsLong = System.currentTimeMillis();
			// The current time in milliseconds names the file, so each pick writes a new file.
			String fileName = Environment.getExternalStorageDirectory() + "/Czy/myimg/" + tsLong + ".jpg";
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				baos.writeTo(fos);
			} finally {
				fos.close();
			}

			AppUtils.logNoOp("fileName>>>>" + encodeFileToBase64(fileName));
			// logoBase64 changes only when the file was written and read without an exception;
			// otherwise it keeps its previous value.
			logoBase64 = encodeFileToBase64(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// logoType is set to "jpg" even when saving failed.
		logoType = "jpg";
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	// 相机
	private void openCamera() {
		// The capture target file is created ahead of time, and its path is kept in avatarPath for
		// onActivityResult.
		File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Czy/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Long tsLong = System.currentTimeMillis();
		avatarPath = Environment.getExternalStorageDirectory() + "/DCIM/Czy/" + tsLong + ".jpg";
		logoType = "jpg";
		File file = new File(avatarPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A file:// address may not leave the app from Android 7 on; the camera gets a content:// one.
		photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 相机权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			// An empty result array, as from an interrupted request, is treated like a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				AppUtils.showToast("操作失败，请在设置中打开拍照权限！");
				// Permission Denied
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
