/*
 * Image picker that lists device photos from MediaStore and returns the chosen file paths to the
 * caller. The intent action picks single mode (one tap returns "single_path") or multi mode
 * (selections returned as the "all_path" array, capped at total minus used). The media query runs
 * on a worker thread, and its result reaches the adapter through a handler message with what == 1.
 * In multi mode the first grid cell opens the camera; the photo is saved under DCIM/Shop,
 * announced to the media scanner, and the list is reloaded. Storage and camera permissions are
 * requested at runtime, and granting storage reruns initSelection.
 */
package com.ralmerex.home;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.ralmerex.home.adapter.GalleryPickerAdapter;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CustomGalleryActivity extends BaseFragmentActivity   implements
		View.OnClickListener, GalleryPickerAdapter.OnSelectCountChangedListener {

	MyGridView gridView;
	GalleryPickerAdapter adapter;
	Button okButton;
	/**
	 * totalCount is the "total" extra; selectableCount is what remains after the "size" extra is
	 * subtracted.
	 */
	private int totalCount;
	private int selectableCount;

	String action;
	/**
	 * Serves as both the camera activity request code and the camera permission request code;
	 * storage permission uses code 1.
	 */
	public static final int REQUEST_CAMERA = 4;
	/**
	 * Kept in a field so onActivityResult and scanNewImage can find the photo the camera wrote.
	 */
	private File cameraFile;
	/**
	 * Replaced wholesale by worker threads and read by the handler on the main thread.
	 */
	private ArrayList<CustomGallery> galleries = new ArrayList<CustomGallery>();

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; what == 1 is
	 * the only message, meaning a load has finished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LoadingHelper.dismiss();
				gridView.setVisibility(View.VISIBLE);
				adapter.setGalleries(galleries);
			}
		}
	};

	/**
	 * Returns the selected paths in the adapter's order and closes; the save button in onClick
	 * does the same.
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<CustomGallery> selected = adapter.getSelectedGalleries();
			String all_path[] = new String[selected.size()];
			for (int i = 0; i < all_path.length; i++) {
				all_path[i] = selected.get(i).getPath();
			}
			Intent data = new Intent().putExtra("all_path", all_path);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void initViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}else{
			AppUtils.logNoOp(">>>>33333");
		}
		
		setContentView(R.layout.gallery);
	}

	@Override
	protected void initData() {
		action = getIntent().getAction();
		// Without an action there is no mode to choose, and initGrid would fail calling
		// equalsIgnoreCase on null.
		if (action == null) {
			finish();
			return;
		}
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		initSelection();
	}

	protected void initSelection() {
		LoadingHelper.show(this);
		totalCount = getIntent().getIntExtra("total", 0);
		int usedCount = getIntent().getIntExtra("size", 0);
		// For example, total 9 and size 3 leave 6 selectable, and the button reads (0/6); missing
		// extras give 0.
		selectableCount = totalCount - usedCount;
		saveButton.setText("添加(0/" + selectableCount + ")");
		initGrid();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is handled as the camera cell; the camera permission is requested first
			// if needed, and the grant result arrives in onRequestPermissionsResult under
			// REQUEST_CAMERA.
			if (position == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
				} else {
					openCamera();
				}
			} else {
				adapter.toggleSelection(view, position);
			}
		}
	};

	AdapterView.OnItemClickListener singleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Single mode returns the tapped item's path at once, with no selection step.
			CustomGallery gallery = adapter.getGallery(position);
			Intent data = new Intent().putExtra("single_path",
					gallery.getPath());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	/** 初始化 GridView */
	private void initGrid() {
		gridView = (MyGridView) findViewById(R.id.gridGallery);
		adapter = new GalleryPickerAdapter(this);
		adapter.setMaxSelect(selectableCount);
		// Any other action leaves the grid with no click listener.
		if (action.equalsIgnoreCase("czy.ACTION_MULTIPLE_PICK")) {
			gridView.setOnItemClickListener(itemClickListener);
			adapter.setMultiSelect(true);
		} else if (action.equalsIgnoreCase("czy.ACTION_PICK")) {
			gridView.setOnItemClickListener(singleClickListener);
		}
		gridView.setAdapter(adapter);
		okButton = (Button) findViewById(R.id.btnGalleryOk);
		okButton.setOnClickListener(okClickListener);
		// Stays hidden until the handler receives the loaded list.
		gridView.setVisibility(View.GONE);

		new Thread() {

			@Override
			public void run() {
				// If the query throws SecurityException, galleries keeps its previous list, and
				// the message is still sent so the loading indicator closes.
				try {
					galleries = loadImages();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void openCamera() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			AppUtils.showToast("抱歉，內存卡不能用！");
			return;
		}
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Shop/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The millisecond timestamp gives each capture its own file name.
		Long currentTime = new Date().getTime();
		String fileName = Environment.getExternalStorageDirectory()
				+ "/DCIM/Shop/" + currentTime + ".jpg";
		cameraFile = new File(fileName);
		if (!cameraFile.exists()) {
			try {
				cameraFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// 启动系统拍照程序
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A file:// address may not leave the app from Android 7 on; the camera gets a content:// one.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
		// The content URI authority is the package name plus ".fileprovider" and must match the
		// registered FileProvider.
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 获取相册列表 */
	private ArrayList<CustomGallery> loadImages() {
		final ArrayList<CustomGallery> images = new ArrayList<CustomGallery>();
		Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context
				.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media._ID };
		// Sorted oldest first by DATE_ADDED; the list is reversed at the end, so the newest photo
		// comes first.
		final String order = MediaStore.Images.Media.DATE_ADDED; // 排序
		Cursor cursor = cr.query(externalContentUri, projection, null, null, order);
		// 缩略图
		String[] thumbColumns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				thumbColumns, null, null, null);
		if (thumbCursor != null) {
			thumbCursor.close();
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery gallery = new CustomGallery();
				int dataColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int nameColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int dateAddedColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				String path = cursor.getString(dataColumn);
				cursor.getString(nameColumn);
				cursor.getLong(dateAddedColumn);
				gallery.setPath(path);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; // 这里设置为true后,返回值将为null,但是已经获得bitmap的高宽等参数
				BitmapFactory.decodeFile(path, options);
				AppUtils.logNoOp(">>>>>>"+options.outWidth);
				// Keeps an image only if its path does not end in ".downloading" and its decoded
				// width exceeds 100 px; files that cannot be decoded report -1 and are dropped
				// too.
				if((path == null || !path.endsWith(".downloading"))&&options.outWidth>100){
					images.add(gallery);
				}
			}
			cursor.close();
		}
		Collections.reverse(images);
		return images;
	}

	@Override
	public void onSelectCountChanged(int count) {
		// Called by the adapter as selections change, for example "(2/6)".
		saveButton.setText("添加("+count + "/" + selectableCount+")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				ArrayList<CustomGallery> selected = adapter
						.getSelectedGalleries();
				String all_path[] = new String[selected.size()];
				for (int i = 0; i < all_path.length; i++) {
					all_path[i] = selected.get(i).getPath();
				}
				Intent data = new Intent().putExtra("all_path", all_path);
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture triggers a rescan; any other combination, including a
		// cancelled capture, shows the failure toast.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (cameraFile == null || cameraFile.getAbsolutePath() == null) {
				AppUtils.showToast("拍照失败");
			} else {
				scanNewImage(cameraFile.getAbsolutePath());
			}
		} else {
			AppUtils.showToast("拍照失败");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 通知 MediaStore 有新增图片 */
	public void scanNewImage(String szFilePath) {
		// 检查存储卡是否可用
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			AppUtils.showToast("抱歉，內存卡不能用！");
			return;
		}
		try {
			// Asks the media scanner to index the photo; the reload waits 500 ms so the new row is
			// likely in MediaStore by then.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(cameraFile)));
			new Thread() {

				@Override
				public void run() {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						galleries = loadImages();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file at path with a JPEG of at most 256 KiB (262144 bytes), first
	 * downsampling by a power of two.
	 */
	public void compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 这里设置为true后,返回值将为null,但是已经获得bitmap的高宽等参数
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;

		int w = options.outWidth;
		int h = options.outHeight;
		AppUtils.logNoOp("w>>>>"+w);

		int size = 0;
		if (w <= 800)
			size = 2;
		else {
			double scale = w / 800f;// 按照最宽的来
			// Rounds the width ratio up to a power of two: w=2000 gives scale 2.5, log2 ≈ 1.32,
			// ceiling 2, size 4; w=1000 gives 1.25, which rounds to size 2.
			size = (int) Math.pow(2, Math.ceil(Math.log(scale) / Math.log(2)));// 取2的幂,Math.pow(x,y)求x的y次方
			AppUtils.logNoOp("size>>>>"+size);
		}
		options.inSampleSize = size;

		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (w > 800) {
			// Rescales the downsampled bitmap to exactly 800 px wide; in the w=2000 example the
			// roughly 500 px decode is stretched to 800.
			bitmap = scaleBitmap(bitmap, 800); // 在缩图的基础上进行大图片的压缩
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100; // 这里先设置一下初值
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 先瞅瞅原始图片的质量，当然，如果不满足的话也可以一开始就设好
		// 循环判断压缩后图片是否太大
		while (baos.toByteArray().length > 1024 * 256) {
			baos.reset();// 重置
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 5;
			AppUtils.logNoOp("length>>>>"+baos.toByteArray().length);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			baos.writeTo(fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 图片宽按照设定值缩放 */
	public Bitmap scaleBitmap(Bitmap bitmap, int width) {
		// Scales both axes by width / w, keeping the aspect ratio; for example, 1600×1200 to 800
		// uses 0.5 and gives 800×600.
		if (bitmap == null) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = width / (float) w;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		// The input bitmap is recycled, so callers must use only the returned one afterwards.
		bitmap.recycle();
		return newBitmap;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees Glide's memory cache of thumbnails loaded by this grid.
		Glide.get(this).clearMemory();
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Storage permission: on grant, initSelection builds a fresh adapter and reloads; on
		// denial, a dialog's OK button asks again.
		case 1:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initSelection();
			} else {
				new DeleteDialogBuilder(context)
						.build()
						.setTitle(
								"图片列表加载失败，请先允许该读写(存储)权限？")
						.setOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
										&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(
											new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
											1);
								}
							}
						}).show();
			}
			break;
		// Camera permission: on grant, openCamera runs straight away; on denial, only a toast is
		// shown.
		case REQUEST_CAMERA:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				AppUtils.showToast("拍照失败，请在下次一次操作中允许该权限！");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


}
