/*
 * Collects the fields for publishing a new goods item (photos in a draggable grid, a typed or
 * scanned barcode, name, price, stock, unit, weight, a category picked on another screen and, if a
 * stored flag allows, a warehouse area) and sends them to the server. Choosing a category loads
 * that category's attributes, and refreshAttrViews turns each one into a picker row or a text row
 * backed by the attrSubmits entry at the same index. Editing those rows rebuilds the name field.
 * Submitting checks the fields, builds one JSON goods object with attribute and image entries, and
 * posts it for verification. On a "Success" reply it starts one upload task per image, each
 * carrying that same object.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.MenuAdapter;
import com.ralmerex.goods.adapter.SelectTypeAdapter;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.model.Attr;
import com.ralmerex.model.AttrSumbit;
import com.ralmerex.model.AttrValue;
import com.ralmerex.model.Image;
import com.ralmerex.model.PricePackages;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Store;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.GoodsUploadTask;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.zxing.MipcaActivityCapture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品
 *
 */
public class AddGoodsActivity extends BaseActivity2 implements View.OnClickListener, ProductImageAdapter.ImageActionListener {
	private RelativeLayout unitLayout;
	/**
	 * Picture paths for the goods. Before picking more or submitting, takeGridImages rebuilds this
	 * list from the grid; paths returned by the picker are then appended.
	 */
	private List<Image> images = new ArrayList<Image>();
	private Button editButton, onSaleButton;
	private TextView pricePackageText;
	private TextView unitText;// 单位文本
	private EditText nameEdit, priceEdit, stockEdit; // 商品名称、价格、库存输入框
	private EditText barcodeEdit;
	private EditText weightEdit; // 商品重量输入框
	private RelativeLayout categoryLayout;// 商品类别选择 布局
	private TextView categoryText;// 商品类别选择文本
	private LinearLayout categoryContainer;
	private RelativeLayout pricePackageLayout; // 价格套餐
	/**
	 * Value stored under "is_mustcode". When it is empty or "1", the barcode field cannot be typed
	 * into, so only a scan can fill it, and submit requires a barcode. Any other value leaves the
	 * field editable and optional.
	 */
	private String barcodeRequiredFlag;
	private EditText introEdit;

	private ImageView scanButton;
	private String categoryName;
	/**
	 * categoryId and parentCategoryId come back from the category screen and are passed to it
	 * again on the next visit. The package fields are set only by packageClickListener.
	 */
	private int selectedPackageIndex, categoryId, selectedPackageId,
			parentCategoryId;
	/**
	 * Starts as the chosen category name. refreshAttrViews appends the first value of each picker
	 * attribute to it, then writes it into the name field.
	 */
	private String goodsName;// 商品名称文本
	private ScrollView scrollView;
	private LinearLayout bottomLayout;
	/**
	 * The first global layout records the baseline height gap between the root and the content.
	 * Later layouts compare against that baseline.
	 */
	private boolean firstLayout = true;
	private int keyboardHeight;// 键盘高度
	private DragGrid imageGrid;
	private ProductImageAdapter imageAdapter;
	private SelectDialog pricePackageDialog;
	private MenuAdapter pricePackageAdapter;

	public static final int REQUEST_CATEGORY = 3;// 类别选择

	/**
	 * Index of the attribute row last clicked. Picker rows read it again when a value is chosen.
	 */
	private int attrIndex;// 当前正在选择的属性模块索引
	private String selectedPackageName;
	/**
	 * Attribute rows added to categoryContainer, kept so that a later refresh can remove them.
	 */
	private List<View> attrViews = new ArrayList<View>();
	private List<PricePackages> pricePackages;
	private List<Attr> attrs;
	private List<Store> stores;
	/**
	 * One entry per loaded attribute, in the same order as attrs and as the row tags. Submit turns
	 * these entries into the "attrs" array.
	 */
	private List<AttrSumbit> attrSubmits = new ArrayList<AttrSumbit>();

	/**
	 * Both limits are 9. maxPhotos goes to the adapter and the picker as the total, and photoLimit
	 * is what the full check compares against.
	 */
	private int maxPhotos = 9;
	private final int photoLimit = 9;
	public static final int REQUEST_IMAGE_PICK = 5;// 商品图片
	private RelativeLayout warehouseLayout, storeLayout; // 存储区域
	private TextView warehouseText; // 仓库文本
	private LinearLayout storePlaceLayout; // 仓位信息布局
	private EditText storePlaceEdit; // 仓位信息
	private int storeId;
	/**
	 * Sent as store_area only when "allow_park" is "True"; the warehouse id and place are added
	 * only for 1.
	 */
	private int storeArea; // 仓库区域，0：普通，1：保税
	private RadioGroup areaGroup;
	private RadioButton normalRadio, warehouseRadio;

	@Override
	protected void initContentView(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
		// Compares the root view height with the content height. If the gap grows past the first
		// recorded gap, the keyboard is taken as open and the bottom buttons are hidden. Example:
		// baseline gap 200, keyboard open gap 900 > 200 gives GONE; when the gap returns to 200
		// the buttons become VISIBLE.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = contentLayout.getRootView()
								.getHeight() - contentLayout.getHeight();
						if (firstLayout) {
							keyboardHeight = heightDiff;
							firstLayout = false;
						} else {
							if (heightDiff > keyboardHeight) {
								bottomLayout.setVisibility(View.GONE);
							} else {
								bottomLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		categoryContainer = (LinearLayout) view.findViewById(R.id.llCategory);
		imageGrid = (DragGrid) view.findViewById(R.id.gridGallery);
		imageGrid.setActivity(this);
		imageGrid.setFastScrollEnabled(true);
		imageAdapter = new ProductImageAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageAdapter.setTotal(maxPhotos);
		pricePackageLayout = (RelativeLayout) view
				.findViewById(R.id.rlPricePackages);
		pricePackageText = (TextView) view.findViewById(R.id.tvPricePackages);
		pricePackageLayout = (RelativeLayout) view
				.findViewById(R.id.rlPricePackages);

		categoryText = (TextView) view.findViewById(R.id.tvCategory);
		categoryLayout = (RelativeLayout) view.findViewById(R.id.rlCategory);

		barcodeEdit = (EditText) view.findViewById(R.id.etCode);
		barcodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER); // 软键盘类型为数字
		// 必须输入条形码，从本地读取判断标识
		barcodeRequiredFlag = PrefsStore.loadString("is_mustcode");
		if (!TextUtils.isEmpty(barcodeRequiredFlag)) // 当必须输入条形码
		{
			if (barcodeRequiredFlag.equals("1")) {
				barcodeEdit.setEnabled(false);
				barcodeEdit.setHint("请扫描条形码");
			}
		}

		// An empty flag is treated like "1": scan only.
		if (TextUtils.isEmpty(barcodeRequiredFlag)) {
			barcodeEdit.setEnabled(false);
			barcodeEdit.setHint("请扫描条形码");
		}

		scanButton = (ImageView) view.findViewById(R.id.ivSys);
		scanButton.setOnClickListener(this);
		priceEdit = (EditText) view.findViewById(R.id.etPrice);
		nameEdit = (EditText) view.findViewById(R.id.etGoodsName);
		introEdit = (EditText) view.findViewById(R.id.etIntro);
		stockEdit = (EditText) view.findViewById(R.id.etStore);
		// Stock defaults to 1 so that an immediate on-sale submit passes the
		// stock-greater-than-zero check.
		stockEdit.setText("1");
		unitText = (TextView) view.findViewById(R.id.tvUnit);
		unitLayout = (RelativeLayout) view.findViewById(R.id.rlUnit);
		weightEdit = (EditText) view.findViewById(R.id.etWeight);
		imageGrid.setOnItemClickListener(imageGridClickListener);
		editButton = (Button) view.findViewById(R.id.btnEdit);
		onSaleButton = (Button) view.findViewById(R.id.btnAdd);
		onSaleButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		onSaleButton.setOnClickListener(this);
		pricePackageLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		unitLayout.setOnClickListener(this);

		// 仓库
		storeLayout = (RelativeLayout) view.findViewById(R.id.rlStore);
		warehouseLayout = (RelativeLayout) view
				.findViewById(R.id.rlWarehouse);
		warehouseLayout.setOnClickListener(this);
		warehouseText = (TextView) view.findViewById(R.id.tvWarehouse);
		storePlaceLayout = (LinearLayout) view.findViewById(R.id.llStoreWz);
		storePlaceEdit = (EditText) view.findViewById(R.id.etStorePlace);

		// 注册一个单选按钮进行监听
		areaGroup = (RadioGroup) view.findViewById(R.id.rg_main);
		normalRadio = (RadioButton) view.findViewById(R.id.rbWw);
		warehouseRadio = (RadioButton) view.findViewById(R.id.rbYq);
		// The normal area hides the warehouse and position rows. The bonded area shows them and
		// scrolls to the bottom so they come into view.
		areaGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						AppUtils.logNoOp("isPrepay>>>>" + checkedId);
						if (checkedId == normalRadio.getId()) {
							// 普通仓库
							storeArea = 0;
							warehouseLayout.setVisibility(View.GONE);
							storePlaceLayout.setVisibility(View.GONE);
						} else {
							// 保税仓库
							storeArea = 1;
							warehouseLayout.setVisibility(View.VISIBLE);
							storePlaceLayout.setVisibility(View.VISIBLE);

							// Posting runs the scroll in a later main-thread message instead of
							// inside the listener, after the visibility change has been requested.
							Handler handler = new Handler();
							Runnable myRunnable = new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN); // 滚动到底部
								}
							};
							handler.post(myRunnable);
						}

					}
				});

		// Only the exact string "True" enables storage fields. Checking the normal radio fires the
		// listener above, which sets area 0 and hides the warehouse rows. Otherwise the whole
		// storage section is hidden.
		String allowPark = PrefsStore.loadString("allow_park");
		if ("True".equals(allowPark)) {
			normalRadio.setChecked(true);
			storeArea = 0;
			loadStores();
		} else {
			storeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches the warehouse list with the bearer token and preselects the first warehouse as
	 * storeId and label. An empty reply or empty list only shows a toast, so storeId keeps its
	 * default of 0.
	 */
	private void loadStores() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		String fullUrl = "https://api.shop.example/api/Store/GetList";
		StringRequest request = new StringRequest(fullUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						if (TextUtils.isEmpty(data)) {
							AppUtils.showToast("没有获取到仓库列表");
						} else {
							AppUtils.logNoOp("返回结果：" + data);
							stores = JsonUtils.parseStores(data);
							if (stores != null && stores.size() > 0) {
								AppUtils.logNoOp(stores.size() + "");
								storeId = stores.get(0).getStore_id();
								warehouseText
										.setText(stores.get(0).getStore_name());
							} else {
								AppUtils.showToast("没有获取到仓库列表");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any failure switches the page to its error state. A 401 response also
						// starts a token refresh before the toast.
						showErrorState();
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
						AppUtils.showToastResource(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	};

	/**
	 * Only the count cell after the last image opens the picker; image cells do nothing here. The
	 * picker gets the overall limit and the current count so it can cap the new selection.
	 */
	private AdapterView.OnItemClickListener imageGridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// The last cell is the add cell after the images; taps on image cells fall through
			// with no action.
			if (i == imageAdapter.getCount() - 1) {
				// Synced from the grid first, so that deletions or reorders since the last pick
				// are counted.
				takeGridImages();
				if (images.size() >= photoLimit) {
					AppUtils.showToast("你最多只能添加" + maxPhotos + "张图片！");
					return;
				}
				Intent intent = new Intent("czy.ACTION_MULTIPLE_PICK")
						.putExtra("total", maxPhotos)
						.putExtra("size", images.size());
				startActivityForResult(intent, REQUEST_IMAGE_PICK);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 is the scanner started from the scan icon, which answers with result
		// code 1 and a "barcode" extra.
		if (requestCode == 99 && resultCode == 1) { // 扫描
			String barcode = data.getStringExtra("barcode");
			if (!TextUtils.isEmpty(barcode)) {
				barcodeEdit.setText(barcode);
			}
		}
		if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK) {
			// 选择大分类
			categoryId = data.getIntExtra("cate_id", 0);
			parentCategoryId = data.getIntExtra("parentcateid", 0);
			categoryName = data.getStringExtra("cate_name");
			// The name base is reset to the new category, dropping values appended for the
			// previous category's attributes.
			goodsName = categoryName;
			if (!TextUtils.isEmpty(goodsName))
				categoryText.setText(goodsName);
			// 根据类别ID请求类型属性
			loadAttributes(categoryId);
		}

		// 获取返回值
		if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
			// Each returned path is appended after the images already synced from the grid, which
			// keeps the grid order.
			String[] all_path = data.getStringArrayExtra("all_path");
			if (all_path != null) {
				for (int k = 0; k < all_path.length; k++) {
					AppUtils.logNoOp(">>>" + all_path[k]);
					// 先判断图片文件的大小再决定是否需要对图片进行压缩
					try {
						InputStream inputStream = new FileInputStream(new File(all_path[k]));
						// 得到图片资源的长度，根据返回的长度判断
						int imgSize = inputStream.available();
						inputStream.close();
						AppUtils.logNoOp(">>>" + imgSize);
						if ((imgSize/1000000) > 9) {
							// The compressed copy's path is added in place of the original. If
							// compression fails, the picture is not added at all.
							addCompressedImage(all_path[k], k);
						} else {
							Image image = new Image();
							image.setSmall_pic(all_path[k]);
							images.add(image);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// The adapter gets the whole list again, so the grid shows the old images followed
				// by the new ones.
				List<ProductImage> shown = new ArrayList<ProductImage>();
				for (Image image : images) {
					ProductImage productImage = new ProductImage();
					productImage.setImagePath(image.getSmall_pic());
					shown.add(productImage);
				}
				imageAdapter.setImages(shown);

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes the grid's pictures, in the order shown, as the goods' images, so that a picture
	 * deleted or dragged in the grid is deleted or moved here too.
	 */
	private void takeGridImages() {
		images.clear();
		// With no adapter list the images list stays empty, and submit then stops at the
		// at-least-one-image check.
		if (imageAdapter.getImages() == null) return;
		for (ProductImage shown : imageAdapter.getImages()) {
			Image image = new Image();
			image.setSmall_pic(shown.getImagePath());
			images.add(image);
		}
	}

	/**
	 * Requires mounted external storage and creates the folder that compressAndAddImage writes
	 * into. When storage is missing, a toast is shown and the picture is dropped.
	 */
	public void addCompressedImage(String input, int k) {

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
			return;
		}

		// 保存图片路径
		File imgFileRoot = new File(
				Environment.getExternalStorageDirectory() + "/shopapp/myimg/");
		if (!imgFileRoot.exists()) {
			imgFileRoot.mkdirs();
		}
		try {
			compressAndAddImage(input, k);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将图片转化成base64编码的字符串
	 * 
	 * @param path
	 * @return
	 */
	public static String encodeFileBase64(String path) {
		// 读取文件字节数组
		byte[] bytes = null;
		// The whole file is read with one read call into an array sized by available(). NO_WRAP
		// yields a single line with no line breaks.
		try {
			InputStream in = new FileInputStream(path);
			bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(bytes, Base64.NO_WRAP); // Base64编码
	}

	/**
	 * Scales both axes by newWidth/width, so the aspect ratio is kept. Example: 2048x1536 with
	 * newWidth 1024 gives factor 0.5 and a 1024x768 result. The input bitmap is recycled, so
	 * callers must use only the returned one.
	 */
	public Bitmap scaleBitmap(Bitmap bm, int newWidth) {
		if (bm == null) {
			AppUtils.logNoOp("bm>>>>null");
			return null;
		}

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		bm.recycle();

		return resizedBitmap;
	}

	// 压缩图片
	public void compressAndAddImage(String input, int k) {

		// 为了减少内存消耗，采用BitmapFactory.Options来操作像素数据。
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// 仅获取宽和高。
		bitmapOptions.inJustDecodeBounds = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
		// pixels; the flag is cleared before the real decode.
		BitmapFactory.decodeFile(input, bitmapOptions);

		bitmapOptions.inJustDecodeBounds = false;

		int actualWidth = bitmapOptions.outWidth;
		AppUtils.logNoOp("w>>>>" + actualWidth);
		// The sample size is the smallest power of two at least width/1024. Example: width 3000
		// gives 3000/1024 ≈ 2.93, log2 ≈ 1.55, ceil 2, sample 4, so the decode is about 750 wide.
		// scaleBitmap then brings it to exactly 1024.
		double sampleSize = 1;
		if (actualWidth <= 1024) {
			sampleSize = 1;
		} else {
			sampleSize = Math.pow(2, Math.ceil(Math.log(actualWidth / 1024.)
					/ Math.log(2)));
			AppUtils.logNoOp("size>>>>" + (int) sampleSize);
		}

		bitmapOptions.inSampleSize = (int) sampleSize;
		Bitmap bm = BitmapFactory.decodeFile(input, bitmapOptions);
		if (bm == null || bm.isRecycled()) {
			AppUtils.logNoOp("1>>>>图片添加失败");
			return;
		}

		if (actualWidth > 1024)
			bm = scaleBitmap(bm, 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// scaleBitmap recycles its input, so the bitmap in hand is checked again before
		// compressing.
		if (bm == null || bm.isRecycled()) {
			AppUtils.logNoOp("2>>>>图片添加失败");
			return;
		}
		// Re-encoded as JPEG at quality 100 into memory, then written to a file.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			// The file is named after the current time in milliseconds and placed in the folder
			// created by addCompressedImage.
			Long curTime = new Date().getTime();
			String picName = Environment.getExternalStorageDirectory()
					+ "/shopapp/myimg/" + curTime + ".jpg";
			FileOutputStream fos = new FileOutputStream(picName);
			baos.writeTo(fos);
			fos.close();
			Image image = new Image();
			image.setSmall_pic(picName);
			// The path is added only after the file has been written; any exception leaves the
			// list unchanged.
			images.add(image);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求商品属性
	 * 
	 * @param categoryId
	 */
	private void loadAttributes(int categoryId) {
		// ctype is always 0 for this request; only the category id varies.
		int cstate = 0;// 正常状态
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		String paramsStr = "?cate_id=" + categoryId + "&ctype=" + cstate;
		String fullUrl = "https://api.shop.example/api/Goods/GetAttr" + paramsStr;

		StringRequest request = new StringRequest(fullUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						if (TextUtils.isEmpty(data)) {
							AppUtils.showToast("没有获取到属性");
						} else {
							AppUtils.logNoOp("返回结果：" + data);
							attrs = JsonUtils.parseAttrs(data);
							// A null parse result means no attributes. An empty list still
							// refreshes, which clears the previous category's rows.
							if (attrs != null) {
								AppUtils.logNoOp("返回：" + attrs.size());
								refreshAttrViews();
							} else {
								AppUtils.showToast("没有获取到属性");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorState();
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							TokenRefresher.refreshToken(context);
						}
						AppUtils.showToastResource(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * cstate is 1 from the edit button and 2 from the on-sale button. Checks run in order, and the
	 * first failing check shows a toast and stops the submit.
	 */
	private void submitGoods(int cstate) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// Synced so that the submitted images match the grid's current order and contents.
		takeGridImages();
		if (images == null || images.size() == 0) {
			AppUtils.showToast("请添加至少一张图片");
			return;
		}

		// Same flag rule as initContentView: "1" or empty makes the barcode mandatory.
		if (!TextUtils.isEmpty(barcodeRequiredFlag)) {
			if (barcodeRequiredFlag.equals("1")) {
				if (TextUtils.isEmpty(barcodeEdit.getText().toString())) {
					AppUtils.showToast("商品条形码不能为空");
					return;
				}
			}
		}
		if (TextUtils.isEmpty(barcodeRequiredFlag)) {
			if (TextUtils.isEmpty(barcodeEdit.getText().toString())) {
				AppUtils.showToast("商品条形码不能为空");
				return;
			}
		}
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			AppUtils.showToast("请输入商品名称");
			return;
		}
		if (TextUtils.isEmpty(priceEdit.getText().toString())) {
			AppUtils.showToast("请输入商品价格");
			return;
		}
		if (TextUtils.isEmpty(stockEdit.getText().toString())) {
			AppUtils.showToast("请输入商品库存");
			return;
		}
		// Only an on-sale submit (cstate 2) needs stock above zero; a cstate 1 submit accepts 0.
		if (cstate == 2) {
			int stock = Integer.parseInt(stockEdit.getText().toString());
			if (stock <= 0) {
				AppUtils.showToast("上架商品的库存量必须大于0");
				return;
			}
		}
		if (TextUtils.isEmpty(weightEdit.getText().toString())) {
			AppUtils.showToast("请输入商品重量");
			return;
		}

		final List<File> files = new ArrayList<File>();
		for (int i = 0; i < images.size(); i++) {
			File file = new File(images.get(i).getSmall_pic());
			files.add(file);
			// Each image records its file name, which becomes that image's file_type entry below.
			images.get(i).setImg_name(file.getName());
		}

		JSONArray attrArray = new JSONArray();
		if (attrSubmits != null && attrSubmits.size() > 0) {
			for (int i = 0; i < attrSubmits.size(); i++) {
				JSONObject attrJson = new JSONObject();
				try {
					attrJson.put("attr_id", attrSubmits.get(i).getAttr_id());
					attrJson.put("attr_name", attrSubmits.get(i).getAttr_name());
					attrJson.put("attrval_id", attrSubmits.get(i)
							.getAttrval_id());

					// Any attribute with an empty value aborts the whole submit with its name in
					// the toast. Text rows start empty, so each must be filled. Picker rows hold
					// their first value by default.
					if (TextUtils.isEmpty(attrSubmits.get(i).getInput_value())) {
						AppUtils.showToast(attrSubmits.get(i).getAttr_name() + "不允许为空");
						return;
					}
					attrJson.put("input_value",
							attrSubmits.get(i).getInput_value());
					attrArray.put(attrJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		JSONArray imageArray = new JSONArray();
		try {
			for (int i = 0; i < images.size(); i++) {
				JSONObject imageJson = new JSONObject();
				// The first five images get ctype 0 and the rest get 1. Example: seven images give
				// 0,0,0,0,0,1,1. picbyte is left empty because the files go up separately.
				if(i < 5)
					imageJson.put("ctype", 0);
				else {
					imageJson.put("ctype", 1);
				}
				imageJson.put("picbyte", "");
				imageJson.put("file_type", images.get(i).getImg_name() + "");
				imageArray.put(imageJson);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject goods = new JSONObject();
		try {
			// Parse failures below are caught, reported to the user and stop the submit.
			goods.put("user_id",
					Integer.parseInt(PrefsStore.getUserId()));
			goods.put("goods_name", nameEdit.getText().toString() + "");
			goods.put("intro", introEdit.getText().toString() + "");
			goods.put("barcode", barcodeEdit.getText().toString() + "");
			goods.put("cprice", Double.parseDouble(priceEdit.getText()
					.toString()));
			goods.put("store_num", Integer.parseInt(stockEdit.getText()
					.toString()));
			goods.put("unit", unitText.getText().toString() + "");
			goods.put("weight", Double.parseDouble(weightEdit.getText()
					.toString()));
			goods.put("cstate", cstate);
			goods.put("cate_id", categoryId);

			goods.put("images", imageArray);
			goods.put("attrs", attrArray);
			// Storage keys are added only when storage is enabled, and the warehouse id and
			// position only for the bonded area.
			if ("True".equals(PrefsStore.loadString("allow_park"))) {
				goods.put("store_area", storeArea);
				if (storeArea == 1) {// 保税仓库区域才需要加
					goods.put("store_id", storeId);
					goods.put("store_place", storePlaceEdit.getText()
							.toString());
				}
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			AppUtils.showToast("请输入正确的数字");
			return;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AppUtils.logNoOp("" + goods.toString());

		 // Kept so that each upload started from the verify reply carries the same goods object.
		 pendingGoods = goods;

		LoadingHelper.showWithMessage("正在提交,请稍后~", context);
		// The stored "imgSize" value is reset to 0 before any upload starts; onDestroy removes the
		// key.
		PrefsStore.saveInt("imgSize", 0);

		JsonObjectRequest request = new JsonObjectRequest(
				"https://api.shop.example/api/Goods/VerifyGoods", goods,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.logNoOp(response.toString());
						ResultMessage r = JsonUtils.fromJson(
								response.toString(), ResultMessage.class);
						if (r == null) {
							AppUtils.logNoOp("result>>>null");
							return;
						}
						if (r.getType() == null) {
							AppUtils.logNoOp("type>>>null");
							return;
						}

						// One GoodsUploadTask is started per image, each with a single-file list,
						// the shared goods object and the total image count. The loading dialog is
						// dismissed here only on the non-success path.
						if (r.getType().equals("Success")) {
							for(int i = 0; i < images.size() ; i++) {
								// 上传文件
								ArrayList<File> files = new ArrayList<File>();
								files.add(new File(images.get(i).getSmall_pic()));
								uploadGoodsFiles(pendingGoods, files, images.size());
							}

						} else {
							LoadingHelper.dismiss();
							AppUtils.showToast(r.getContent());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// Only the first 401 in this activity triggers a token refresh, because
						// authRedirectPending is cleared after that. A reply with a status code
						// shows the network toast; no reply shows the add-failed toast.
						if (error != null && error.networkResponse != null) {
							AppUtils.logNoOp(">>>>" + error.networkResponse.statusCode);
							if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								if (authRedirectPending) {
									authRedirectPending = false;
									TokenRefresher.refreshToken(context);
								}
							}
							AppUtils.showToastResource(R.string.abnormal_network);
						} else {
							AppUtils.showToast("数据异常，商品添加失败");
						}

					}

				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		// 60-second timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		// The "AddGoods" tag lets onDestroy cancel this request if the screen closes before a
		// reply.
		MyApplication.getSharedInstance().addToRequestQueue(request, "AddGoods");

	}

	/**
	 * Passes the goods object, the files and the image count to GoodsUploadTask together with a
	 * file-upload endpoint and a save endpoint, then executes it.
	 */
	private void uploadGoodsFiles(JSONObject params,
			ArrayList<File> files, int imgCount) {
		new GoodsUploadTask(context,
				"https://api.shop.example/api/Goods/PostFile",
				"https://api.shop.example/api/Goods/NewSave", params, files, imgCount)
				.execute();
	}

	/**
	 * Starts true and is cleared by the first 401 in submitGoods' error handler, so later 401s on
	 * this screen skip the refresh.
	 */
	private boolean authRedirectPending = true; // 只处理第一次401响应
	private JSONObject pendingGoods;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEdit:
			submitGoods(1);
			break;
		case R.id.btnAdd:
			submitGoods(2);
			break;
		// A fresh dialog is built on each tap from the loaded warehouses. The row does nothing
		// until loadStores has filled the list.
		case R.id.rlWarehouse:
			// 选择仓库
			if (stores == null || stores.size() == 0)
				return;
			NoScrollListView storeListView = (NoScrollListView) AppUtils
					.inflateView(R.layout.price_packages)
					.findViewById(R.id.listView);
			SelectTypeAdapter storeAdapter = new SelectTypeAdapter(this);
			storeListView.setAdapter(storeAdapter);
			String[] storeNames = new String[stores.size()];
			for (int i = 0; i < stores.size(); i++) {
				storeNames[i] = stores.get(i).getStore_name();
			}
			storeAdapter.setLabels(storeNames);
			// The dialog is built from the list view's parent because the list is found inside an
			// inflated layout.
			final SelectDialog storeDialog = new SelectDialog(this).build((View) storeListView.getParent());
			storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					storeId = stores.get(position).getStore_id();
					warehouseText.setText(stores.get(position).getStore_name());
					storeDialog.dismiss();
				}
			});
			storeDialog.show();
			break;
		case R.id.ivSys:
			Intent scanIntent = new Intent(AddGoodsActivity.this,
					MipcaActivityCapture.class);
			startActivityForResult(scanIntent, 99);

			break;
		case R.id.rlCategory:
			// The current selection is passed along so that the category screen can start from it.
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.putExtra("parentcateid", parentCategoryId);
			intent.putExtra("cate_id", categoryId);
			startActivityForResult(intent, REQUEST_CATEGORY);
			break;
		case R.id.rlPricePackages:
			// The row does nothing while pricePackages is null or empty.
			if (pricePackages == null || pricePackages.size() == 0)
				return;
			showPricePackageDialog();
			break;
		case R.id.rlUnit:
			NoScrollListView unitListView = (NoScrollListView) AppUtils
					.inflateView(R.layout.price_packages)
					.findViewById(R.id.listView);
			SelectTypeAdapter unitAdapter = new SelectTypeAdapter(this);
			unitListView.setAdapter(unitAdapter);
			// A fixed list of nine units; the chosen label is copied into unitText and submitted
			// as "unit".
			String[] units = new String[9];
			units[0] = "件";
			units[1] = "个";
			units[2] = "套";
			units[3] = "张";
			units[4] = "条";
			units[5] = "对";
			units[6] = "串";
			units[7] = "平米";
			units[8] = "米";

			unitAdapter.setLabels(units);
			final SelectDialog unitDialog = new SelectDialog(this).build((View) unitListView.getParent());
			unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					unitText.setText(units[position]);
					unitDialog.dismiss();
				}
			});
			unitDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the package list and dialog on the first call and reuses them afterwards.
	 */
	private void showPricePackageDialog() {
		if (pricePackageDialog == null) {
			NoScrollListView listView = (NoScrollListView) AppUtils
					.inflateView(R.layout.price_packages)
					.findViewById(R.id.listView);
			pricePackageAdapter = new MenuAdapter(this);
			listView.setAdapter(pricePackageAdapter);
			String[] packageNames = new String[pricePackages.size()];
			for (int i = 0; i < pricePackages.size(); i++) {
				packageNames[i] = pricePackages.get(i).getPack_name();
			}
			pricePackageAdapter.setItems(packageNames);
			listView.setOnItemClickListener(packageClickListener);
			pricePackageDialog = new SelectDialog(this).build((View) listView.getParent());
		}
		pricePackageDialog.show();
	}

	private AdapterView.OnItemClickListener packageClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the chosen package's index, id and name, highlights it in the list, and shows
			// its name.
			selectedPackageIndex = position;
			pricePackageAdapter.setSelectedPosition(selectedPackageIndex);
			pricePackageAdapter.notifyDataSetChanged();
			selectedPackageId = pricePackages.get(selectedPackageIndex)
					.getPack_id();
			selectedPackageName = pricePackages.get(selectedPackageIndex)
					.getPack_name();
			pricePackageText.setText(selectedPackageName);
			pricePackageDialog.dismiss();
		}
	};

	/**
	 * Rebuilds the attribute section from attrs. A row is a picker if its input type is non-zero
	 * and it has at least one value; otherwise it is a text field. attrSubmits is cleared first
	 * and refilled in the same order, so row tag i always points at attrSubmits entry i.
	 */
	private void refreshAttrViews() {
		attrSubmits.clear();
		for (int j = 0; j < attrViews.size(); j++) {
			categoryContainer.removeView(attrViews.get(j));
		}
		for (int i = 0; i < attrs.size(); i++) {
			final AttrSumbit attrSubmit = new AttrSumbit();
			attrSubmit.setAttr_id(attrs.get(i).getAttr_id());
			attrSubmit.setAttr_name(attrs.get(i).getAttr_name());
			attrSubmit.setType(attrs.get(i).getInput_type());
			View view = null;

			if (attrs.get(i).getInput_type() != 0
					&& attrs.get(i).getAttrValues().size() > 0) {
				// A picker starts on its first value; that value's id and text are stored and
				// appended to goodsName.
				attrSubmit.setAttrval_id(""
						+ attrs.get(i).getAttrValues().get(0).getAttrval_id());
				attrSubmit.setInput_value(attrs.get(i).getAttrValues().get(0)
						.getAttr_value());
				view = AppUtils.inflateView(R.layout.attrs_item_2);
				final TextView valueText = (TextView) view
						.findViewById(R.id.tvAttrValues);
				valueText.setText(attrs.get(i).getAttrValues().get(0)
						.getAttr_value());
				goodsName += attrs.get(i).getAttrValues().get(0)
						.getAttr_value();

				RelativeLayout attrLayout = (RelativeLayout) view
						.findViewById(R.id.rlAttrs);
				// The row index travels in the tag so the shared listener knows which attribute
				// was tapped.
				attrLayout.setTag(i);
				attrLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attrIndex = (Integer) v.getTag();

						NoScrollListView listView = (NoScrollListView) AppUtils
								.inflateView(R.layout.price_packages)
								.findViewById(R.id.listView);
						final SelectTypeAdapter adapter = new SelectTypeAdapter(
								AddGoodsActivity.this);
						listView.setAdapter(adapter);

						String[] packageNames = new String[attrs.get(attrIndex)
								.getAttrValues().size()];
						for (int i = 0; i < attrs.get(attrIndex)
								.getAttrValues().size(); i++) {
							packageNames[i] = attrs.get(attrIndex)
									.getAttrValues().get(i).getAttr_value();
						}
						adapter.setLabels(packageNames);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// 对布局显示值进行赋值
								attrSubmits.get(attrIndex).setAttrval_id(
										""
												+ attrs.get(attrIndex)
														.getAttrValues()
														.get(position)
														.getAttrval_id());
								attrSubmits.get(attrIndex).setInput_value(
										attrs.get(attrIndex).getAttrValues()
												.get(position).getAttr_value());
								valueText.setText(attrs.get(attrIndex)
										.getAttrValues().get(position)
										.getAttr_value());
								// 重新计算名字
								String newName = categoryName;
								int textValueCount = 0;
								for (int jj = 0; jj < attrSubmits.size(); jj++) {
									if(attrSubmits.get(jj).getType()  != 0
											&& !TextUtils.isEmpty(attrSubmits.get(jj).getInput_value())) {
										newName += attrSubmits.get(jj)
												.getInput_value();
									}else {
										if(!TextUtils.isEmpty(attrSubmits.get(jj).getInput_value())) {
											if (textValueCount == 0) {
												newName = newName
														+ " "
														+ attrSubmits.get(jj)
																.getInput_value();
											} else {
												newName = newName
														+ "*"
														+ attrSubmits.get(jj)
																.getInput_value();
											}

											textValueCount++;
										}
									}

								}
								nameEdit.setText(newName);
								// pricePackageDialog holds this picker's dialog, because it was
								// assigned just before show below.
								pricePackageDialog.dismiss();
							}
						});
						pricePackageDialog = new SelectDialog(AddGoodsActivity.this).build((View) listView.getParent());
						pricePackageDialog.show();
					}
				});
			} else {
				// A text row starts with id "0" and an empty value, so submit is blocked until it
				// is filled.
				attrSubmit.setAttrval_id("0");
				attrSubmit.setInput_value("");
				view = AppUtils.inflateView(R.layout.attrs_item_3);
				EditText editText = (EditText) view.findViewById(R.id.etValue);
				// Attribute names containing "厘米" get a decimal number keyboard.
				if (attrs.get(i).getAttr_name().contains("厘米")) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				editText.setTag(i);
				editText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						attrIndex = (Integer) v.getTag();

					}
				});
				// The watcher keeps the row index, so typing writes into the matching attrSubmits
				// entry.
				editText.addTextChangedListener(new AttrTextWatcher(i));
				editText.setHint("请输入" + attrs.get(i).getAttr_name());
				editText.setTag(i);
			}

			// Both row layouts carry a tvName label for the attribute name.
			TextView textView = (TextView) view.findViewById(R.id.tvName);
			textView.setText(attrs.get(i).getAttr_name());

			attrViews.add(view);
			categoryContainer.addView(view);
			attrSubmits.add(attrSubmit);
		}
		// Shows the category name plus the default picker values; text rows add nothing until
		// typed into.
		nameEdit.setText(goodsName);
	}

	@Override
	protected void initViews() {
		titleView.setText("新增商品");
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes every edit of free-text row rowIndex into attrSubmits at the same index and regenerates the
	 * goods name with the same rules as the picker listener, overwriting any manual edits to the
	 * name field.
	 */
	class AttrTextWatcher implements TextWatcher {
		private int rowIndex;

		public AttrTextWatcher(int i) {
			rowIndex = i;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			attrSubmits.get(rowIndex).setInput_value(s.toString());
			String newName = categoryName;
			int textValueCount = 0;
			for (int jj = 0; jj < attrSubmits.size(); jj++) {
				if(attrSubmits.get(jj).getType()  != 0
						&& !TextUtils.isEmpty(attrSubmits.get(jj).getInput_value())) {
					newName += attrSubmits.get(jj).getInput_value();
				}else {
					if(!TextUtils.isEmpty(attrSubmits.get(jj).getInput_value())) {
						if (textValueCount == 0) {
							newName += " " + attrSubmits.get(jj).getInput_value(); // 第一个以空格分隔
						} else {
							newName += "*" + attrSubmits.get(jj).getInput_value();
						}
						textValueCount++;
					}
				}

			}
			// Setting the name field does not re-enter this watcher, because the watcher is
			// attached only to attribute fields.
			nameEdit.setText(newName);
		}

	}

	@Override
	protected View createEmptyView() {
		// No separate empty view is supplied for this screen.
		return null;
	}

	@Override
	public void onImageRemoved(ProductImage image) {
		// ProductImageAdapter removes a deleted image itself and never calls this.
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.add_edit_commodity);
		initContentView(view);
		return view;
	}

	@Override
	protected void reloadData() {
		// Only switches back to the content state; nothing is fetched again.
		showContentState();
	}

	@Override
	protected void onDestroy() {
		// Clears Glide's memory cache and cancels only requests tagged "AddGoods". The warehouse
		// and attribute requests carry no tag.
		Glide.get(this).clearMemory();
		MyApplication.getSharedInstance().cancelPendingRequests(
				"AddGoods");
		PrefsStore.removeKey("imgSize");
		super.onDestroy();
	}
}
