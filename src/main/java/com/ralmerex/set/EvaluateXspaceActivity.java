/*
 * Collects up to five images and optional text, then submits them. Tapping grid position 0 opens
 * an external multi-pick activity, and onActivityResult adds each returned path to the shared
 * images list. Files over the size threshold go first through saveImageToStorage and
 * compressAndSave, which write a 1024-pixel-wide JPEG copy and add that copy instead. On submit,
 * onClick derives each image's file name, builds one JSON payload listing the names with the text,
 * and starts one GoodsUploadTask per image.
 */
package com.ralmerex.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.GoodsUploadTask;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.model.Image;
import com.ralmerex.model.ProductImage;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadingHelper;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateXspaceActivity extends BaseFragmentActivity implements
		View.OnClickListener, ProductImageAdapter.ImageActionListener {
	public static final int MAX_PREVIEW_COUNT = 3;
	private ImageView coverImage;
	private DragGrid galleryGrid;
	/**
	 * Shared by the picker result, the compression path, the removal callback and submit; each
	 * entry's small_pic holds a local file path.
	 */
	private List<Image> images = new ArrayList<Image>();
	private ProductImageAdapter galleryAdapter;
	private TextView headerText;
	private EditText contentEdit;
	/**
	 * Cap on images, checked before opening the picker and passed to both the picker and the
	 * adapter as "total".
	 */
	private int maxImages = 5;
	private String[] selectedPaths;

	private final int imageLimit = 9;

	public final static int REQUEST_PICK_IMAGE = 5;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_evaluate_xspace);
	}

	@Override
	protected void initData() {
		titleView.setText("发布秀单");
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("提交");
		saveButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.etContent);
		galleryGrid = (DragGrid) findViewById(R.id.gridGallery);
		galleryGrid.setFastScrollEnabled(true);
		
		galleryAdapter = new ProductImageAdapter(this);
		galleryAdapter.setTotal(maxImages);
		// The adapter is attached 200 ms later through a Handler on the UI thread, while the click
		// listener below is set at once.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				galleryGrid.setAdapter(galleryAdapter);
			}
		}, 200L);

		galleryGrid.setVerticalScrollBarEnabled(false);
		galleryGrid.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Only position 0 acts, as the add-image cell; taps on other cells are ignored.
			switch (position) {
			case 0:
				if (images.size() >= maxImages) {
					AppUtils.showToast("最多只能添加" + maxImages + "张图片！");
					return;
				}
				Intent intent = new Intent(
						"czy.ACTION_MULTIPLE_PICK");
				intent.putExtra("total", maxImages);
				intent.putExtra("size", images.size());
				startActivityForResult(intent, REQUEST_PICK_IMAGE);

				break;

			default:
				break;
			}

		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			// 选择多张图片，回调
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns its choices as a String array under "all_path"; a null array
				// adds nothing.
				selectedPaths = data.getStringArrayExtra("all_path");
				if (selectedPaths != null) {
					for (int i = 0; i < selectedPaths.length; i++) {
						AppUtils.logNoOp( ">>>" + selectedPaths[i]);
						try {
							InputStream is = new FileInputStream(new File(
									selectedPaths[i]));
							AppUtils.logNoOp(">>>"+is.available());
							// Integer division on the byte count from available(): 9,999,999 /
							// 1000000 = 9 keeps the original path, while 10,000,000 gives 10 > 9
							// and sends the file to saveImageToStorage for re-encoding.
							if ((is.available() / 1000000) > 9) {
								saveImageToStorage(selectedPaths[i], i);
							} else {
								Image image = new Image();
								image.setSmall_pic(selectedPaths[i]);
								images.add(image);
							}
							is.close();

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns with a toast when external storage is not mounted, so nothing is added for that
	 * image; otherwise it makes sure the folder that compressAndSave writes into exists.
	 */
	public void saveImageToStorage(String srcImgPath, int index) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			AppUtils.showToast("抱歉，內存卡不能用！");
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/czy/myimg/");
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			compressAndSave(srcImgPath, index);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales uniformly so the width becomes newWidth, and the height follows the same ratio. It
	 * recycles origin, so callers must only use the returned bitmap. Example: going from 750 wide
	 * to 1024 gives a factor of about 1.365.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		if (null == origin) {
			AppUtils.logNoOp("bm>>>>null");

			return null;
		}
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, origin
				.getHeight(), matrix, true);
		origin.recycle();
		return newBM;
	}

	public void compressAndSave(String srcImgPath, int index) {

		// The first decode has inJustDecodeBounds set, so it only fills outWidth and outHeight
		// without allocating pixels; the flag is cleared before the real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(srcImgPath, options);
		// calculate the scale
		options.inJustDecodeBounds = false;
		final int w = options.outWidth;
		AppUtils.logNoOp("w>>>>" + w);
		final float size = 1024f;
		int sampleSize = 1;
		if (w > size) {
			// Picks the smallest power-of-two sample size that brings the width to 1024 or below.
			// Example: w = 3000 gives 3000/1024 ≈ 2.93, log2 ≈ 1.55, ceil 2, so sampleSize is 4
			// and the decode is about 750 wide; w = 2048 gives sampleSize 2.
			sampleSize = (int) Math.pow(2, Math.ceil((Math.log(w / size) / Math.log(2))));
			AppUtils.logNoOp("size>>>>" + sampleSize);
		}
		options.inSampleSize = sampleSize;

		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(srcImgPath, options);
		
		if (null == bitmap || bitmap.isRecycled()) {
			AppUtils.logNoOp("1>>>>"+"图片添加失败");
			return;
		}
		// Tests the original width w, so every subsampled image is then resized to exactly 1024
		// wide, which can enlarge it (750 to 1024 in the 3000 example).
		if (w > size) {
			bitmap = scaleBitmap(bitmap, 1024);
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();

			// scaleBitmap recycles its input and can return null, so the bitmap actually
			// compressed is checked again here.
			if (null == bitmap || bitmap.isRecycled()) {
				AppUtils.logNoOp("2>>>>"+"图片添加失败");
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			try {
				Long tsLong = System.currentTimeMillis();
				// The file is named from the current millisecond time inside the folder prepared
				// by saveImageToStorage. The image is added to the list only after the bytes are
				// written and the stream is closed.
				String path = Environment.getExternalStorageDirectory()
						+ "/czy/myimg/" + tsLong + ".jpg";
				FileOutputStream fos = new FileOutputStream(path);
				try {
					baos.writeTo(fos);
				} finally {
					fos.close();
				}
				Image image = new Image();
				image.setSmall_pic(path);
				images.add(image);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			try {
				if (baos != null) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}

					baos.flush();

					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnSave) {
			if (images == null || images.size() == 0) {
				AppUtils.showToast("请添加至少一张图片");
				return;
			}
			LoadingHelper.showWithMessage("正在提交，请稍后...", context);
			// Each image's upload name is the last segment of its local path, and that name
			// becomes "gfileName" in the modelphotoList array.
			for (int i = 0; i < images.size(); i++) {
				File file = new File(images.get(i).getSmall_pic());
				images.get(i).setImg_name(file.getName());
			}
			JSONArray picJson = new JSONArray();
			try {
				for (int i = 0; i < images.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("gfileName", "" + images.get(i).getImg_name());

					picJson.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject paramJson = new JSONObject();

			try {
				// "content" is sent only when the text field is non-empty; modelphotoList is
				// always included.
				if(!TextUtils.isEmpty(contentEdit.getText().toString())){
					paramJson.put("content", contentEdit.getText().toString());
				}
				
				paramJson.put("modelphotoList", picJson);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each iteration starts its own GoodsUploadTask with a one-file list, the same
			// paramJson and the total image count as attachNum, so N images produce N tasks.
			for (int i = 0; i < images.size(); i++) {
				ArrayList<File> files = new ArrayList<File>();
				files.add(new File(images.get(i).getSmall_pic()));

				uploadFiles(paramJson, files, images.size());

			}

		}

	}

	private void uploadFiles(JSONObject paramJson, ArrayList<File> files,
			int attachNum) {
		String fileUrl = "https://api.app.example/api/xspace/PostFile";
		String storeUrl = "https://api.app.example/api/xspace/save";
		new GoodsUploadTask(context, fileUrl, storeUrl, paramJson, files,
				attachNum).execute();
	}

	@Override
	protected void onDestroy() {
		// Clears the "imgSize" preference key when the screen is destroyed.
		PrefsStore.removeKey("imgSize");
		super.onDestroy();
	}

	@Override
	public void onImageRemoved(ProductImage image) {
		images.remove(image);

	}
}
