/*
 * Screen for posting a purchase request: the user picks up to nine photos, a delivery term and a
 * category, enters a description and a quantity, and submits them as JSON with a bearer token. On
 * start it fetches temporary storage credentials from the server, and only once they arrive is an
 * OSS client and uploader built on a background thread, so photos can be uploaded only after that.
 * Each picked photo is copied into a temporary directory under a random name, shrunk and
 * recompressed if either side exceeds 1024 pixels, and uploaded under a date-based key prefix; the
 * same prefix and names form the photo list sent on submit. The images list is shared by the
 * picker handler, the upload failure callback, which removes entries, and the submit step. The
 * category arrives through onNewIntent, and the temporary directory is deleted on destroy.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.upload.BitmapDecoder;
import com.ralmerex.upload.MainLooperHandler;
import com.ralmerex.upload.OssUploader;
import com.ralmerex.upload.OssUploadTask;
import com.ralmerex.upload.ProgressCallback;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.FileUtils;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.example.online.BaseFragmentActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the delivery, category and submit views and as the adapter's
 * image-action listener.
 */
public class WantBuyActivity extends BaseFragmentActivity implements View.OnClickListener,ProductImageAdapter.ImageActionListener {

	/**
	 * Request code for the media picker; onActivityResult also uses it to decide when to refresh
	 * the grid.
	 */
	public static final int PICK_IMAGE_REQUEST = 9;
	private static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";//OSS地址
	private static final String OSS_CALLBACK_URL = "http://oss-demo.aliyuncs.com:23450"; //oss callback地址,oss上传成功后调用的地址
	
	private DragGrid imageGrid;
	private ProductImageAdapter imageAdapter;
	/**
	 * Passed to the adapter, and used both to block the add cell and to limit how many more the
	 * picker may return, e.g. with 6 images the picker is allowed 3.
	 */
	private int maxImageCount = 9;//商品最大上传数
	/**
	 * Entries are appended as soon as a photo is copied, before its upload finishes, and removed
	 * only when an upload fails or no uploader exists yet; submit builds its photo list from this
	 * list.
	 */
	private List<ProductImage> images = new ArrayList<ProductImage>();
	private TextView categoryNameView;
	private EditText buyNumEdit,introEdit;
	private TextView deliveryDateText;
	private RelativeLayout deliveryDateLayout,categoryLayout;
	/**
	 * Position in deliveryOptions chosen in the sheet, 0 to 4; stays 0, the first option, if the
	 * user never opens the sheet.
	 */
	private int deliveryDateIndex;//交货日期索引，传给后台
	private List<String> deliveryOptions;
	private SelectDialog actionSheet;
	private Button submitButton;
	/**
	 * categoryId stays 0 until onNewIntent delivers a category, and submit refuses while it is 0;
	 * memberId stays 0 when no member id is stored.
	 */
	private int memberId,categoryId;//会员id
	/**
	 * Object keys use this prefix as is, while submit puts a slash before each use in the photo
	 * list.
	 */
	private String ossPathPrefix = "xall";//oss图片路径
	/**
	 * Picked photos are copied here so that compression overwrites the copies rather than the
	 * user's own files; onDestroy deletes the directory.
	 */
	private String tempDir = Environment.getExternalStorageDirectory()+ "/ShopApp/temporary/";//临时文件目录
	/**
	 * Both are written on the background thread started in initOssClient; ossUploader being null
	 * means uploads are not yet possible.
	 */
	private OSS ossClient;//oss客户端
	private OssUploader ossUploader;//oss工具类
	private BitmapDecoder uploadCallback;//监听上传
	private MainLooperHandler mainHandler;
	private BitmapRotator imageRotator;
	/**
	 * Holds the STS credentials parsed in fetchOssConfig; initOssClient reads it, so it must be
	 * set first.
	 */
	private OssConfig ossConfig;//oss参数
	/**
	 * Sent as the "flag" extra when opening the category screen.
	 */
	private final int selectCateFlag=-222;//选择分类时传递的flag
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_want_buy);
	}

	/**
	 * Binds views and listeners, caps the adapter at maxImageCount, then runs initData3, which
	 * starts the credential request.
	 */
	@Override
	protected void initData() {

		titleView.setText("商品求购");
		imageGrid = (DragGrid) this.findViewById(R.id.dgDetails);
		imageGrid.setActivity(this);
		imageAdapter = new ProductImageAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(pickItemClickListener);
		imageAdapter.setTotal(maxImageCount);
		categoryNameView=(TextView)this.findViewById(R.id.tvCateName);
		submitButton = (Button) this.findViewById(R.id.btnEstablish);
		submitButton.setOnClickListener(this);
		introEdit=(EditText)this.findViewById(R.id.etIntro);
		deliveryDateLayout=(RelativeLayout)this.findViewById(R.id.rlDeliveryDate);
		deliveryDateLayout.setOnClickListener(this);
		deliveryDateText=(TextView)this.findViewById(R.id.tvDeliveryDate);
		categoryLayout=(RelativeLayout)this.findViewById(R.id.rlCategory);
		categoryLayout.setOnClickListener(this);
		buyNumEdit=(EditText)this.findViewById(R.id.etBuyNum);
		initData3();

	}

	/**
	 * Reads the member id, builds the five delivery options whose list position is what submit
	 * sends, ensures the temp directory exists, appends the date folders to ossPathPrefix and
	 * starts fetchOssConfig. The prefix is extended once per activity instance, so it reflects the
	 * day the screen was opened.
	 */
	private void initData3(){
		if (!TextUtils.isEmpty(PrefsStore.getMemberId())) {
			memberId = Integer.valueOf(PrefsStore.getMemberId());
		}
		//交货期选择
		deliveryOptions=new ArrayList<String>();
		deliveryOptions.add("现货");
		deliveryOptions.add("7天");
		deliveryOptions.add("15天");
		deliveryOptions.add("30天");
		deliveryOptions.add("两个月");
		
		imageRotator = new BitmapRotator();

		// 确保临时文件目录可用
		File temDir = new File(tempDir);
		if (!temDir.exists()) {
			temDir.mkdirs();
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		String str = formatter.format(curDate);

		// Splitting the yyyy-MM-dd text keeps leading zeros, so the prefix becomes xall/ plus
		// four-digit year and two-digit month, then two-digit day, e.g. month 3 and day 7 end in
		// 03/07/.
		String[] result = str.split("-");
		String year = result[0];
		String month = result[1];
		String day = result[2];

		ossPathPrefix += "/" + year + month + "/" + day + "/";
		fetchOssConfig();

	}
	
	/**
	 * Only the cell just past the last image, the add cell, reacts; taps on existing images are
	 * ignored here.
	 */
	private AdapterView.OnItemClickListener pickItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position为网格中的位置
			if (position == images.size()) {
				if (images.size() >= maxImageCount) {
					AppUtils.showToast("你最多只能添加" + maxImageCount + "张图片！");
				} else {
					Intent intent = new Intent(context, PickerActivity.class);
					intent.putExtra("select_mode", 100);
					intent.putExtra("max_select_count", maxImageCount- images.size());
					startActivityForResult(intent, PICK_IMAGE_REQUEST);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked media are processed only for result code 19901026, whatever the request code;
		// data is read without a null check.
		if (resultCode == 19901026) {

			ArrayList<Media> select = data.getParcelableArrayListExtra("select_result");
			
			Log.i("select", "select.size" + select.size());
			for (Media media : select) {
				File file = new File(media.path);
				String fileName = file.getName();
				int index = fileName.indexOf(".");
				String type = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
				// The copy gets a random UUID with dashes removed plus the original extension,
				// e.g. photo.jpg becomes 32 hex characters followed by .jpg, so picking one file
				// twice never collides.
				String fileCopy = UUID.randomUUID() + type;
				fileName = fileCopy.replace("-", "");
				AppUtils.logNoOp(">>>" + file.getAbsolutePath());
				File fileDir = new File(tempDir + "/" + fileName);
				try {
					FileUtils.copyFile(file, fileDir);
					AppUtils.logNoOp(">>>" + fileDir.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
					// A failed copy skips that photo entirely, so it is neither listed nor
					// uploaded.
					continue;
				}

				final ProductImage image = new ProductImage();
				image.setImagePath(fileDir.getAbsolutePath());
				image.setImageName(fileDir.getName());
				switch (requestCode) {
				case PICK_IMAGE_REQUEST:
					images.add(image);
					final Options option = new Options();
					// Only the bounds of the original file are read to choose the path; in this
					// mode the returned bitmap is null.
					option.inJustDecodeBounds = true;// 仅解析边界信息
					Bitmap oldBitmap = BitmapFactory.decodeFile(media.path, option);
					AppUtils.logNoOp("Bitmap Height == " + option.outHeight);
					int w = option.outWidth;
					int h = option.outHeight;

					// Photos with either side over 1024 pixels are resized and recompressed in
					// place before upload; smaller ones go up unchanged. Both paths use
					// ossPathPrefix plus the copy's name as the object key.
					if (w > 1024 || h > 1024) {
						compressAndUpload(image.getImagePath(), image);
					} else {
						uploadImage(ossPathPrefix+ image.getImageName(), image.getImagePath(),image, 0);				
					}

					break;
				}
			}

		}
		// The grid is refreshed for any result carrying the picker's request code, including a
		// cancelled pick.
		switch (requestCode) {
		case PICK_IMAGE_REQUEST:
			imageAdapter.setImages(images);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 缩放到指定的宽度
	 */
	public Bitmap scaleToWidth(Bitmap source, int width) {
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		float s = (float) width / (float) w;
		Matrix m = new Matrix();
		m.postScale(s, s); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
		if (source != resizeBmp && !source.isRecycled()) {
			source.recycle();
		}
		return resizeBmp;
	}
	
	/**
	 * 缩放到指定的高度
	 */
	public Bitmap scaleToHeight(Bitmap source, int height) {
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		float s = (float) height / (float) h;
		Matrix m = new Matrix();
		m.postScale(s, s); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
		if (source != resizeBmp && !source.isRecycled()) {
			source.recycle();
		}
		return resizeBmp;
	}
	
	/**
	 * 压缩图片
	 */
	public void compressAndUpload(String filePath, final ProductImage image) {

		final Options opts = new Options();
		opts.inJustDecodeBounds = true;// 仅解析边界信息
		// RGB_565 uses two bytes per pixel, half the decode memory of ARGB_8888.
		opts.inPreferredConfig = Config.RGB_565;

		BitmapFactory.decodeFile(filePath, opts);

		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		final float maxLen = 1024.0f;// 两边最大的限制
		int size = 0;
		AppUtils.logNoOp("w>>>>"+w);
		if (w > maxLen) {
			// Worked example: width 3000 gives n = 2.93, log2 about 1.55, ceiling 2, sample size
			// 4, so the decoder yields width 750, which scaleToWidth then enlarges back to 1024.
			double n = (float) w / maxLen;

			// 求n的log2的值
			n = Math.log(n) / Math.log(2);

			// 由于只能缩放2的x次方后的图片，即1/2,1/4,1/8等,所以我们所要保存的图片的的缩放比必须是2的整数次幂
			n = Math.ceil(n);// 对n进行上舍入
			size = (int) Math.pow(2, n);// 2的n次方，即缩放比
			AppUtils.logNoOp("size>>>>"+size);
		} else {
			int h = opts.outHeight;
			if (h > maxLen) {
				double n = (float) h / maxLen;

				// 求n的log2的值
				n = Math.log(n) / Math.log(2);

				// 由于只能缩放2的x次方后的图片，即1/2,1/4,1/8等,所以我们所要保存的图片的的缩放比必须是2的整数次幂
				n = Math.ceil(n);// 对n进行上舍入
				size = (int) Math.pow(2, n);// 2的n次方，即缩放比
				AppUtils.logNoOp("size>>>>"+size);
			}

		}

		// size stays 0 when neither side exceeds 1024; BitmapFactory treats values of 1 or less as
		// no subsampling.
		opts.inSampleSize = size;
		//读取图片时，就开始压缩
		AppUtils.logNoOp("srcPath>>>>"+filePath);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null || bitmap.isRecycled()) {
			AppUtils.showToast("该图片无法设置为头像");
			return;
		}

		// 需要根据需要来缩放
		if (w > maxLen) {
			bitmap = scaleToWidth(bitmap, (int) maxLen);
		} else {
			int h = opts.outHeight;
			if (h > maxLen) {
				bitmap = scaleToHeight(bitmap, (int) maxLen);
			}
		}
		// The rotation is read from the file path and applied after scaling, so the 1024 limit
		// applies to the sides before rotation.
		int degree = imageRotator.getRotation(filePath);
		bitmap = imageRotator.rotate(degree, bitmap);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 开启压缩流
		if (bitmap == null || bitmap.isRecycled())
			return;
		int quality = 100;
		// This first pass at quality 100 means the loop runs only when that output exceeds 1 MiB.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Each pass re-encodes the whole bitmap at the current quality and then lowers it by 5.
		// The loop ends as soon as the JPEG fits in 1024*1024 bytes, or after quality 0.
		while (baos.toByteArray().length > 1024 * 1024 && quality >= 0)//如果图片大于1M,降低质量继续压缩
		{
			baos.reset();// 清空输出流
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 5;
		}

		// 将压缩后的数据永久写到这个文件
		try {
			// The JPEG overwrites the temp copy under its existing name, so a copy ending in .png
			// now holds JPEG data, and the object key still uses that name.
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				baos.writeTo(fos);
			} finally {
				fos.close();
			}
			File file = new File(filePath);
			
			uploadImage(ossPathPrefix + file.getName(), filePath,
					image, 0);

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
	}
	/**
	 * 提交求购信息
	 */
	private void submitWantBuy() {
		if (TextUtils.isEmpty(introEdit.getText().toString())) {
			AppUtils.showToast("请输入求购需求");
			return;
		}
		if (images.size() < 1) {
			AppUtils.showToast("至少上传一张图片");
			return;
		}
		if(categoryId==0){
			AppUtils.showToast("请选择商品分类");
			return;
		}
		if (TextUtils.isEmpty(buyNumEdit.getText().toString())) {
			AppUtils.showToast("请输入求购数量");
			return;
		}
		submitButton.setEnabled(false);
		// 将商品信息转换成JSON数据
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("description", ""+introEdit.getText().toString());
			jsonObject.put("categoryId", categoryId);
			jsonObject.put("memberId", memberId);
			String photoList = "";
			// Builds a comma-separated list with a slash before each entry and no trailing comma,
			// e.g. images a.jpg and b.jpg give /Pa.jpg,/Pb.jpg where P is ossPathPrefix.
			for (int i = 0; i < images.size(); i++) {
				if (i == images.size() - 1) {
					photoList += "/" + ossPathPrefix + images.get(i).getImageName();
				} else {
					photoList += "/"+ ossPathPrefix + images.get(i).getImageName() + ",";
				}
			}
			jsonObject.put("photolist", photoList);
			jsonObject.put("deliveryDate", deliveryDateIndex);
			// Integer.valueOf throws NumberFormatException for text that is not a whole number or
			// that overflows int; the catch re-enables the button and aborts.
			jsonObject.put("buynum", Integer.valueOf(buyNumEdit.getText().toString()));

		} catch (NumberFormatException e) {
			e.printStackTrace();
			AppUtils.showToast("请输入正确的求购数量");
			submitButton.setEnabled(true);
			return;
		} catch (JSONException e) {
			// A JSONException is only logged, and the request still goes out with whatever fields
			// were put.
			e.printStackTrace();
		}
		AppUtils.logNoOp("" + jsonObject.toString());
		LoadingHelper.show(context);
		JsonObjectRequest request = new JsonObjectRequest(
				"https://api.shop.example/api/product/savewantbuy", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LoadingHelper.dismiss();
						submitButton.setEnabled(true);
						if (response != null) {
							AppUtils.logNoOp("返回结果：" + response.toString());
							ResultData result = JsonUtils.fromJson(response.toString(),ResultData.class);
							// The server's message is shown whether or not the call succeeded; on
							// success the activity is finished first.
							if (result.isSuccess()) {
								WantBuyActivity.this.finish();
							}
							AppUtils.showToast(result.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						submitButton.setEnabled(true);
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null) {
							// A 401 triggers a token refresh without a toast; other statuses and
							// errors without a response show the generic failure string.
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								TokenRefresher.refreshToken(context);
							} else {
								AppUtils.showToastResource(R.string.data_fail);
							}
						} else {
							AppUtils.showToastResource(R.string.data_fail);
						}
					}
				}) 
		{

			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);

	}
	
	/**
	 * Hands the upload to ossUploader with a per-image result callback and a progress logger. When
	 * offline it shows a toast and returns, leaving the image in images; type is not read.
	 */
	private void uploadImage(String objectKey, String path,ProductImage image,final int type) {
		AppUtils.logNoOp("path>>>" + path);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			LoadingHelper.dismiss();
			return;
		}

		// ossUploader is assigned on the background thread started in initOssClient after the OSS
		// config arrives. Until then, the image is removed from the list and not uploaded.
		if (ossUploader != null) {
			ossUploader.upload(objectKey, path,
					createUploadCallback(image),
					new ProgressListenerFactory().createProgressListener());
		} else {
			images.remove(image);
			AppUtils.showToastResource(R.string.data_fail);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAvatar:
		// rlAvatar shares the delivery sheet; the sheet is built once and reused, and picking a
		// row stores its position and shows its label.
		case R.id.rlDeliveryDate:
			if (actionSheet == null) {
				actionSheet = new SelectDialog(context).build().setTitle("请选择操作");
				actionSheet.setItems(deliveryOptions);
				actionSheet.setItemClickListener(new ItemClickListener(){

					@Override
					public void onItemClick(int pos) {
						actionSheet.dismiss();
						deliveryDateIndex=pos;
						deliveryDateText.setText(deliveryOptions.get(pos));
						
					}
					
				});
			}
			actionSheet.show();
			break;
		case R.id.rlCategory:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			// The category screen's choice comes back through onNewIntent, not onActivityResult.
			startActivity(new Intent(context,SelectCateActivity.class).putExtra("flag",selectCateFlag ));	
			break;
		case R.id.btnEstablish:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			submitWantBuy();	
			break;
		}
	}

	@Override
	public void onImageRemoved(ProductImage imageInfo) {
		
	}
	
	/**
	 * Creates progress callbacks bound to mainHandler; each report computes an integer percent in
	 * long arithmetic, e.g. 512000 of 2048000 bytes gives 25, posts its log line through the
	 * handler, then calls the base handler.
	 */
	private class ProgressListenerFactory<T> {
		public ProgressCallback<T> createProgressListener() {
			return new ProgressCallback<T>(mainHandler) {
				@Override
				public void onProgress(T request, long currentSize,long totalSize) {
					final int progress = (int) (currentSize * 100 / totalSize);
					post(new Runnable() {
						@Override
						public void run() {
							AppUtils.logNoOp("进度: " + String.valueOf(progress) + "%");
						}
					});
					super.onProgress(request, currentSize, totalSize);

				}
			};
		}
	}
	/**
	 * Builds a callback bound to one image; the untyped onFailure and onSuccess cast to put-object
	 * types and delegate to handleFailure and handleSuccess, each of which ends by calling the
	 * base implementation. Success work goes in postCallbacks' first slot and failure work in its
	 * second.
	 */
	public OssUploadTask<PutObjectRequest, PutObjectResult> createUploadCallback(
			ProductImage image) {
		OssUploadTask<PutObjectRequest, PutObjectResult> callBack = new OssUploadTask<PutObjectRequest, PutObjectResult>(
				mainHandler, image) {
			@Override
			public void onFailure(OSSRequest request,
					ClientException clientException,
					ServiceException serviceException) {
				handleFailure((PutObjectRequest) request, clientException,
						serviceException);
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
				final String key = request.getObjectKey();
				final String ETag = result.getETag();
				final String RequestId = result.getRequestId();
				String ServerResponse = result.getServerCallbackReturnBody();
				postCallbacks(new Runnable() {
					@Override
					public void run() {
						LoadingHelper.dismiss();
						AppUtils.logNoOp(">>>上传成功");
					}
				}, null);

				super.onSuccess(request, result);
			}

			public void handleFailure(PutObjectRequest request,
					ClientException clientException,
					ServiceException serviceException) {

				String info = "";

				LoadingHelper.dismiss();
				AppUtils.logNoOp(">>>上传失败");
				if (clientException != null) {
					clientException.printStackTrace();
					info = clientException.toString();
				}

				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					info = serviceException.toString();
				}
				// On failure the image is dropped from images and the grid is redrawn, so submit
				// no longer lists it.
				postCallbacks(null, new Runnable() {
					@Override
					public void run() {
						images.remove(image);
						imageAdapter.setImages(images);
						AppUtils.showToast("图片上传失败");
					}
				});
				super.onFailure(request, clientException, serviceException);

			}
		};
		return callBack;
	}
	
	/**
	 * Builds STS credentials from ossConfig and a client configuration with a 15 s connect
	 * timeout, 120 s socket timeout, 5 concurrent requests and 2 retries, then creates the client
	 * and uploader on a new thread so construction stays off the main thread. ossConfig must
	 * already be set.
	 */
	public void initOssClient(final String endpoint, final String bucketName,
			final BitmapDecoder callBack) {

		OSSLog.enableLog();
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
				ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(),
				ossConfig.getSecurityToken());

		ClientConfiguration config = new ClientConfiguration();
		config.setConnectionTimeout(15 * 1000); // 连接超时
		config.setSocketTimeout(15 * 8000); // socket超时
		config.setMaxConcurrentRequest(5); // 最大并发请求数
		config.setMaxErrorRetry(2); // 失败后最大重试次数
		// An endpoint given as an IP (api.base) is sent the bucket's own host name as its Host header.
		config.setIpWithHeader(bucketName + "." + Uri.parse(endpoint).getHost());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ossClient = new OSSClient(getApplicationContext(), MyApplication.rewriteUrl(endpoint),
						credentialProvider, config);
				ossUploader = new OssUploader(ossClient, bucketName,
						callBack);
				ossUploader.setCallbackUrl(OSS_CALLBACK_URL);
			}
		}).start();
	}
	/** 获取上传OSS的参数*/ 
	private void fetchOssConfig() {
		// Without network the screen closes at once, since uploads need these credentials. On
		// success mainHandler is created on the main looper before initOssClient, so callbacks
		// have a handler; if the server reports failure or parsing yields null, ossConfig stays
		// null, no uploader is built and later picks are dropped in uploadImage.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);

			finish();
			return;
		}
		LoadingHelper.show(context);
		StringRequest request = new StringRequest(
				"https://api.shop.example/api/oss/getassumerole", 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logNoOp("返回结果：" + response);
							ResultData result = JsonUtils.fromJson(response,ResultData.class);
							if (result.isSuccess()) {
								ossConfig = JsonUtils.fromJson(result.getData(),OssConfig.class);
								if (ossConfig != null) {
									mainHandler = new MainLooperHandler(
											Looper.getMainLooper());
									initOssClient(OSS_ENDPOINT, "your-bucket-name",uploadCallback);
								}

							} else {
								AppUtils.showToast(result.getMessage());
							}
						} else {
							AppUtils.showToast("没有获取到属性");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								TokenRefresher.refreshToken(context);
							}
						}
						// The failure toast is shown on every error, including after a 401
						// triggers a token refresh.
						AppUtils.showToastResource(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}
	/**
	 * Receives the category screen's result: the parent name from cateName and the chosen
	 * Category. Without a category it returns unchanged; otherwise the label shows parent>child
	 * and categoryId is set, which lets submit pass its category check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String cateName=intent.getStringExtra("cateName");
		Category category=intent.getParcelableExtra("cate");
		if(category==null){
			return;
		}
		AppUtils.logNoOp("cateName>>>"+category.getCategoryName());
		cateName=cateName+">"+category.getCategoryName();
		categoryNameView.setText(cateName);
		categoryId=category.getCategoryId();
	}
	
	@Override
	protected void onDestroy() {

		// Passes the temp directory holding the photo copies to FileUtils.deleteFile before the
		// base teardown.
		FileUtils.deleteFile(tempDir);
		super.onDestroy();
	}

}
