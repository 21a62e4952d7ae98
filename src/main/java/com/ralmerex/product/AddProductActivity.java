/*
 * Runs the form that publishes a new product or edits a saved one; which of the two depends on
 * whether a product id arrives in the launch intent. In edit mode the saved product is loaded
 * first and copied into the form. Then the category's attributes, materials, brands and spec types
 * are fetched, and the firstLoad flag tells the section builders to show saved values on that
 * first pass only. Picked images and videos go to OSS at once under date-based keys, through a
 * client built from temporary credentials that requestOssRole fetches; the pickers stay closed
 * until that client exists. Text watchers write each edit into shared fields and SKU objects, and
 * submitProduct turns that state into one JSON save request.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.upload.BitmapDecoder;
import com.ralmerex.upload.MainLooperHandler;
import com.ralmerex.upload.OssUploadTask;
import com.ralmerex.upload.OssUploader;
import com.ralmerex.upload.ProgressCallback;
import com.ralmerex.upload.UploadHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.FileUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Brand;
import com.ralmerex.model.Category;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.Material;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductAttr;
import com.ralmerex.model.ProductExtraData;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ProductSku;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Specification;
import com.ralmerex.model.SpecificationListener;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.myview.SpecificationDialog;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form state in fields shared by view listeners, Volley callbacks and upload callbacks.
 * Volley listeners run on the main thread. Upload callbacks hand their UI work to postCallbacks,
 * which is tied to mainHandler.
 */
public class AddProductActivity extends BaseActivity2 implements OnClickListener, ProductImageAdapter.ImageActionListener {
	private int spareCountA;
	private int spareCountB;
	private int spareCountC;
	private int spareCountD;
	/**
	 * These caps do two jobs: they set the adapters' totals and they give the picker's remaining
	 * count. With a cap of 5 and 3 images present, the picker is asked for at most 2.
	 */
	private int maxMainImages = 5;
	private int maxDetailImages = 15;
	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult to
	 * decide which list or field a picked file joins.
	 */
	public static final int REQUEST_CATEGORY = 3;
	public static final int REQUEST_PICK_MAIN_IMAGES = 5;
	public static final int REQUEST_PICK_VIDEO = 6;// 选择视频
	public static final int REQUEST_PICK_DETAIL_IMAGES = 9;
	/**
	 * Assigned on a background thread in initOssClient, just before ossUploader.
	 */
	private OSS ossClient;
	private DragGrid mainImageGrid;
	private DragGrid detailGrid;
	private TextView nameCounter;
	private TextView introCounter;
	private RelativeLayout categoryLayout;
	private RelativeLayout specLayout;
	private RelativeLayout materialLayout;
	private TextView materialNameView;
	private RelativeLayout brandLayout;
	private TextView brandNameView;
	private TextView specNameView;
	private TextView categoryNameView;
	private ProductImageAdapter mainImageAdapter;
	private ProductImageAdapter detailAdapter;
	private LinearLayout multiSpecContainer;
	private LinearLayout addSpecLayout;
	private LinearLayout attrsContainer;
	private EditText productNameEdit;
	private EditText introEdit;
	private CheckBox saleStateBox;
	private Button submitButton;
	private LinearLayout addVideoButton;
	private RelativeLayout videoLayout;
	private ImageView videoPreview;
	private ImageView videoDeleteButton;
	private RelativeLayout inspectionLayout;// 是否支持验货
	private CheckBox inspectionBox;// 是否支持验货
	/**
	 * Reads a picture's stored rotation and turns the bitmap upright inside compressImage.
	 */
	private BitmapRotator imageRotator;
	/**
	 * The sale state the saved product came with. The sale checkbox falls back to it when a
	 * product whose state was neither 0 nor 1 is unticked.
	 */
	private int originalSaleState;

	/**
	 * 0 for a single item priced by singlePrice, singleMktPrice and defaultCount; 1 for a product
	 * whose prices live in skus.
	 */
	private int hasSku;
	/**
	 * Spec types offered in the spec dialog. loadProductExtra puts a selected single-item entry at
	 * index 0 each time it rebuilds this list, so position 0 means no specs.
	 */
	private List<Specification> specifications = new ArrayList<>();
	/**
	 * Replaced by loadProductExtra for each product type; these three lists may become null if the
	 * response leaves them out, and the pickers check for that.
	 */
	private List<Attribute> attributes = new ArrayList<>();
	private List<Material> materials = new ArrayList<>();
	private List<Brand> brands = new ArrayList<>();
	/**
	 * Attribute choices sent on save. In the new-product path it is rebuilt in the same order as
	 * attributes, so an index into one is valid in the other.
	 */
	private List<ProductAttr> productAttrs = new ArrayList<>();
	/**
	 * Saved images as loaded; fillProductForm splits them into mainImages (imageType 0) and
	 * detailImages (any other type).
	 */
	private List<ProductImage> productImages;
	private List<ProductImage> mainImages = new ArrayList<>();
	private List<ProductImage> detailImages = new ArrayList<>();
	/**
	 * Stock sent for a single-item product; the single-item stock field sets it through watcher
	 * type 9.
	 */
	private int defaultCount = 1;
	private double singlePrice;
	private double singleMktPrice;
	private int defaultStock;
	/**
	 * One entry per spec row on screen; deleting a row removes its own entry.
	 */
	private List<ProductSku> skus = new ArrayList<>();

	/**
	 * Product type of the chosen category; it is the key for the extra-data request.
	 */
	private int pdtTypeId;

	/**
	 * 1 when inspection is supported, otherwise 0; sent as isSupportVerify.
	 */
	private int supportVerify;
	/**
	 * Holds one of three things: the object path with a leading slash once an upload starts, the
	 * saved relative path when editing, or an empty string after deletion.
	 */
	private String videoPath;
	/**
	 * Values of the attribute whose selector was tapped last; the selector's dialog callback reads
	 * them by position.
	 */
	private List<AttributeValue> currentAttrValues;
	/**
	 * Main-looper handler created when credentials arrive; every upload task and progress callback
	 * made here is bound to it.
	 */
	private MainLooperHandler mainHandler;
	private BitmapDecoder uploadListener;
	private OssConfig ossConfig;// oss配置
	/**
	 * Base folders. initUploadPaths appends year-month and day folders to both.
	 */
	private String ossImageDir = "product";
	private String ossVideoDir = "video";
	private String dateYear;
	private String dateMonth;
	private String dateDay;
	private OssUploader ossUploader;
	/**
	 * Scratch folder under external storage; initUploadPaths creates it and onDestroy deletes it.
	 */
	private String tempDir = Environment.getExternalStorageDirectory() + "/Czy/temporary/";
	private int pendingUploads;
	private UploadHelper uploadHelper;
	private SelectDialog materialPicker;
	private SelectDialog brandPicker;
	private SpecificationDialog specDialog;
	/**
	 * 1 means on sale; it follows the sale checkbox and is sent as saleState.
	 */
	private int saleState = 1;
	/**
	 * Replaced from the OSS config, which gives the limit in megabytes.
	 */
	private long maxVideoSize = 268435456;// 最大视频限制
	private String[] dateParts;
	/**
	 * Cleared after the first successful extra-data load. Until then, the builders in edit mode
	 * show the saved product instead of fresh defaults.
	 */
	private boolean firstLoad = true;// 第一次加载（编辑商品）
	/**
	 * Product returned by the edit endpoint; it stays null for a new product.
	 */
	private Product product;
	/**
	 * 0 for a new product. It is sent as productId on the product and on each SKU and attribute.
	 */
	private int productId;
	// 需要oss系统赋予的权限账号和密钥，主账号密钥无法提供，需要先申请stssecurity token,token中含有所赋予的权限
	private final static String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";// 地域
	/**
	 * Handed to the uploader as its callback address.
	 */
	private final static String OSS_CALLBACK_URL = "http://oss-demo.aliyuncs.com:23450";

	/**
	 * Main-grid taps: only the position just past the last image opens the picker, and taps on
	 * existing images do nothing here.
	 */
	private AdapterView.OnItemClickListener imageClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The add slot's index equals the image count; with 3 images it is position 3.
			if (position == mainImages.size()) {
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				// If credentials have not arrived yet, the tap asks for them again and does not
				// open the picker, because uploads could not start.
				if (ossUploader == null) {
					AppUtils.showToast("上传服务未就绪，请稍后再试");
					requestOssRole();
					return;
				}
				int mainCount = mainImages.size();
				if (mainCount >= maxMainImages) {
					AppUtils.showToast("你最多只能添加" + maxMainImages + "张图片！");
					return;
				}
				Intent intent = new Intent(context, PickerActivity.class);
				// The image mode value is the same for detail images; the video button passes a
				// different mode.
				intent.putExtra("select_mode", 100);
				intent.putExtra("max_select_count", maxMainImages - mainCount);
				startActivityForResult(intent, REQUEST_PICK_MAIN_IMAGES);
			}
		}
	};
	private float gridSpacingLeft = 5;
	private float gridSpacingTop = 5;
	private float gridSpacingRight = 5;
	private float gridSpacingBottom = 5;

	/**
	 * Works like the main-grid listener, but uses the detail count and cap and has no network
	 * check.
	 */
	private AdapterView.OnItemClickListener detailClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == detailImages.size()) {
				if (ossUploader == null) {
					AppUtils.showToast("上传服务未就绪，请稍后再试");
					requestOssRole();
					return;
				}
				int detailCount = detailImages.size();
				if (detailCount >= maxDetailImages) {
					AppUtils.showToast("你最多只能添加" + maxDetailImages + "张图片！");
					return;
				}
				Intent intent = new Intent(context, PickerActivity.class);
				intent.putExtra("select_mode", 100);
				intent.putExtra("max_select_count", maxDetailImages - detailCount);
				startActivityForResult(intent, REQUEST_PICK_DETAIL_IMAGES);
			}
		}
	};
	/**
	 * Chosen category, brand and material ids, where 0 means none. A 0 category blocks saving and
	 * the spec dialog.
	 */
	private int categoryId;
	private int brandId;
	private int materialId;
	/**
	 * Category path name set in onNewIntent; it is the prefix of every generated product name.
	 */
	private String cateName;
	/**
	 * Media list from the latest picker result.
	 */
	private ArrayList<Media> selectedMedia;

	@Override
	protected void initViews() {
		// A missing extra gives 0, which selects publish mode here and in every later productId
		// check.
		productId = getIntent().getIntExtra("productId", 0);
		if (productId != 0) {
			titleView.setText("商品编辑");
		} else {
			titleView.setText("商品发布");
		}
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		// The form's views and listeners are wired as soon as the layout is inflated, before any
		// data arrives.
		View contentView = AppUtils.inflateView(R.layout.aty_add_product);
		initContentView(contentView);
		return contentView;
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}

	@Override
	protected void reloadData() {
		// createContentView inflates the product form, so showContentState is the state that shows the
		// form for a new product. When editing offline, this returns before the OSS role is
		// requested.
		if (productId != 0) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				showErrorState();
				return;
			}
			showLoadingState();
			loadProduct();
		} else {
			showContentState();
		}
		// Requested in both modes, so uploads can start while the saved product is still loading.
		requestOssRole();
	}

	private void loadProduct() {
		String params = "?productId=" + productId;
		StringRequest request = new StringRequest("https://api.shop.example/api/product/editproduct" + params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The form is shown before the body is checked. Every failure branch after this
				// closes the activity.
				showContentState();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					// ResultData carries the payload as a JSON string in getData, which is parsed
					// a second time into Product.
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						product = JsonUtils.fromJson(resultData.getData(), Product.class);
						if (product != null) {
							fillProductForm();
						} else {
							AppUtils.showToastResource(R.string.data_fail);
							finish();
						}
					} else {
						AppUtils.showToast(resultData.getMessage());
						finish();
					}
				} else {
					AppUtils.showToastResource(R.string.data_fail);
					finish();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 401 starts a token refresh, but the screen still closes after the toast.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
				/** 提示联网出错 */
				AppUtils.showToastResource(R.string.data_fail);
				finish();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The bearer token is read when the request is sent, so a token refreshed in the
				// meantime is used.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		// Queued on the application's shared Volley queue; both listeners run on the main thread.
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Copies the saved product into fields and views, then requests the category's extra data,
	 * whose callback renders the spec and attribute sections.
	 */
	private void fillProductForm() {
		pdtTypeId = product.getPdttypeId();
		productNameEdit.setText(product.getProductName());
		introEdit.setText(product.getProductintro());
		productImages = product.getProductImages();
		// Images with type 0 go to the main grid and all others to details, keeping the server's
		// order within each list.
		for (int i = 0; i < productImages.size(); i++) {
			if (productImages.get(i).getImageType() == 0) {
				mainImages.add(productImages.get(i));
			} else {
				detailImages.add(productImages.get(i));
			}
		}
		// Both adapters get the product's URL prefix, because saved image paths are stored
		// relative to it, as the video preview below also shows.
		mainImageAdapter.setTitle(product.getUrlPreFix());
		mainImageAdapter.setImages(mainImages);
		detailAdapter.setTitle(product.getUrlPreFix());
		detailAdapter.setImages(detailImages);

		// The preview loads prefix plus path; an empty saved path leaves the video row hidden.
		videoPath = product.getVideoPath();
		if (!TextUtils.isEmpty(videoPath)) {
			videoLayout.setVisibility(View.VISIBLE);
			Glide.with(context).load(product.getUrlPreFix() + videoPath).into(videoPreview);
		}
		saleState = product.getSaleState();
		// originalSaleState has to be set before the checkbox changes, because the checkbox
		// listener reads it. A saved state of 3, for example, then stays 3 if the box ends up
		// unticked.
		originalSaleState = product.getSaleState();

		if (saleState == 1) {
			saleStateBox.setChecked(true);
		} else {
			saleStateBox.setChecked(false);
		}

		supportVerify = product.getIsSupportVerify();
		if (supportVerify == 1) {
			inspectionBox.setChecked(true);
		} else {
			inspectionBox.setChecked(false);
		}
		categoryId = product.getCategoryid();
		if (!TextUtils.isEmpty(product.getCategoryName())) {
			categoryNameView.setText(product.getCategoryName());
		}
		materialId = product.getMaterialid();
		if (!TextUtils.isEmpty(product.getMaterialName())) {
			materialLayout.setVisibility(View.VISIBLE);
			materialNameView.setText(product.getMaterialName());
		}
		brandId = product.getBrandid();
		if (!TextUtils.isEmpty(product.getBrandName())) {
			brandLayout.setVisibility(View.VISIBLE);
			brandNameView.setText(product.getBrandName());
		}
		// skus and productAttrs take the saved lists, and the first extra-data load renders them.
		hasSku = product.getHassku();
		productAttrs = product.getProductAttrs();
		skus = product.getProductskus();
		loadProductExtra(pdtTypeId);
	}

	@Override
	protected void initContentView(View contentView) {
		mainImageGrid = (DragGrid) contentView.findViewById(R.id.gridGallery);
		mainImageGrid.setActivity(this);
		mainImageAdapter = new ProductImageAdapter(this);
		mainImageGrid.setAdapter(mainImageAdapter);
		mainImageAdapter.setTotal(maxMainImages);
		mainImageGrid.setOnItemClickListener(imageClickListener);

		categoryLayout = (RelativeLayout) contentView.findViewById(R.id.rlCategory);
		categoryLayout.setOnClickListener(this);
		productNameEdit = (EditText) contentView.findViewById(R.id.etProductName);
		nameCounter = (TextView) contentView.findViewById(R.id.tvSummber);
		imageRotator = new BitmapRotator();

		specNameView = (TextView) contentView.findViewById(R.id.tvSpecName);
		specLayout = (RelativeLayout) contentView.findViewById(R.id.rlSpec);
		specLayout.setOnClickListener(this);
		multiSpecContainer = (LinearLayout) contentView.findViewById(R.id.llMulti);
		addSpecLayout = (LinearLayout) contentView.findViewById(R.id.llAddSpec);
		addSpecLayout.setOnClickListener(this);
		attrsContainer = (LinearLayout) contentView.findViewById(R.id.llAttrs);

		saleStateBox = (CheckBox) contentView.findViewById(R.id.cbSaleState);
		// Ticking always sets 1. Unticking sets 0 when the original state was 0 or 1, and new
		// products start with 0. Otherwise it restores the original: an original 3, unticked,
		// gives 3.
		saleStateBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					saleState = 1;
				} else {
					if (originalSaleState == 0 || originalSaleState == 1) {
						saleState = 0;
					} else {
						saleState = originalSaleState;
					}
				}
			}
		});
		introEdit = (EditText) contentView.findViewById(R.id.etIntro);
		introCounter = (TextView) contentView.findViewById(R.id.tvSumIntro);
		detailGrid = (DragGrid) contentView.findViewById(R.id.dgDetails);
		detailGrid.setActivity(this);
		detailAdapter = new ProductImageAdapter(this);
		detailGrid.setAdapter(detailAdapter);
		detailGrid.setOnItemClickListener(detailClickListener);
		detailAdapter.setTotal(maxDetailImages);
		categoryNameView = (TextView) contentView.findViewById(R.id.tvCateName);
		submitButton = (Button) contentView.findViewById(R.id.btnEstablish);
		submitButton.setOnClickListener(this);
		materialLayout = (RelativeLayout) contentView.findViewById(R.id.rlMaterial);
		materialLayout.setOnClickListener(this);
		materialNameView = (TextView) contentView.findViewById(R.id.tvMaterialName);
		brandLayout = (RelativeLayout) contentView.findViewById(R.id.rlBrand);
		brandLayout.setOnClickListener(this);
		brandNameView = (TextView) contentView.findViewById(R.id.tvBrandName);
		addVideoButton = (LinearLayout) contentView.findViewById(R.id.llAddVideo);
		addVideoButton.setOnClickListener(this);
		videoLayout = (RelativeLayout) contentView.findViewById(R.id.rlVideo);
		videoPreview = (ImageView) contentView.findViewById(R.id.ivVideo);
		videoDeleteButton = (ImageView) contentView.findViewById(R.id.ivDelVideo);
		videoDeleteButton.setOnClickListener(this);
		inspectionLayout = (RelativeLayout) contentView.findViewById(R.id.rlInspection);
		inspectionBox = (CheckBox) contentView.findViewById(R.id.cbInspection);
		inspectionBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					supportVerify = 1;
				} else {
					supportVerify = 0;
				}
			}
		});
		// Date folders and the temp dir are set once here. The text watchers follow, so the
		// counters track every later setText, including those made by fillProductForm.
		initUploadPaths();
		addTextWatchers();
	}

	/**
	 * Builds the OSS client from the STS key, secret and token in ossConfig, so requestOssRole
	 * must store the config first. Settings: 15 000 ms connect timeout, 120 000 ms socket timeout,
	 * up to 5 parallel requests and 2 retries on error.
	 */
	public void initOssClient(final String endpoint, final String bucket, final BitmapDecoder uploadListener) {
		OSSLog.enableLog();
		final OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(),
				ossConfig.getSecurityToken());
		final ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(2 * 60 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		// An endpoint given as an IP (api.base) is sent the bucket's own host name as its Host header.
		conf.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getHost());
		// The OSS client is built on a background thread. ossUploader stays null until that thread
		// finishes, and until then the image and video pickers do not open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化oss
				ossClient = new OSSClient(getApplicationContext(), MyApplication.rewriteUrl(endpoint), credentialProvider, conf);
				// ossUploader is assigned only after the client is built. The pickers and
				// uploadFile test it for null.
				ossUploader = new OssUploader(ossClient, bucket, uploadListener);
				ossUploader.setCallbackUrl(OSS_CALLBACK_URL);
			}
		}).start();
	}

	/**
	 * The counters show the length in chars against 30 for the name and 100 for the intro. These
	 * watchers only display the count.
	 */
	private void addTextWatchers() {
		productNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or null text shows 0 without calling toString.
				if (TextUtils.isEmpty(s)) {
					nameCounter.setText("0/30");
					return;
				}
				String str = s.toString();
				int length = str.length();
				nameCounter.setText(length + "/30");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		introEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					introCounter.setText("0/100");
					return;
				}
				String str = s.toString();
				int length = str.length();
				introCounter.setText(length + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows the inspection row only when the stored flag is 1; the default of 0 hides it.
	 */
	private void initUploadPaths() {
		String isSupportVerify = PrefsStore.loadInt("isSupportVerify", 0) + "";
		if (isSupportVerify.equals("1")) {
			inspectionLayout.setVisibility(View.VISIBLE);
		} else {
			inspectionLayout.setVisibility(View.GONE);
		}
		File file = new File(tempDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		Date d = new Date();
		// Date parts come from the device clock when the form is built, so image keys go under
		// product/yyyyMM/dd/ and videos under video/yyyyMM/dd/.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = format.format(d);
		dateParts = dateStr.split("-");
		dateYear = dateParts[0];
		dateMonth = dateParts[1];
		dateDay = dateParts[2];
		// This appends to the field's current value, so it must run once per activity. The same
		// folder is used for upload keys and for the image paths built in submitProduct.
		ossImageDir = ossImageDir + "/" + dateYear + dateMonth + "/" + dateDay + "/";
		AppUtils.logNoOp(">>>" + ossImageDir);
		ossVideoDir = ossVideoDir + "/" + dateYear + dateMonth + "/" + dateDay + "/";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this result code is treated as a selection. Other codes add nothing, but the grid
		// refresh and uploads further down still run for a matching request code.
		if (resultCode == 19901026) {
			// 获取选择的图片
			selectedMedia = data.getParcelableArrayListExtra("select_result");
			for (Media m : selectedMedia) {
				// Each picked file keeps its local path for upload and preview; only its stored
				// name is new.
				File file = new File(m.path);
				String srcPath = file.getAbsolutePath();
				String name = file.getName();
				int index = name.indexOf(".");
				AppUtils.logNoOp("index>>>" + index);
				// The last dot picks the extension, so "a.b.jpg" gives ".jpg", and a name without
				// a dot gives no extension.
				index = name.lastIndexOf(".");
				AppUtils.logNoOp("index2>>>" + index);
				String extension = index >= 0 ? name.substring(index) : "";
				AppUtils.logNoOp("name3>>>" + extension);
				// A random UUID with its dashes removed, plus the extension, becomes both the
				// stored name and the tail of the object key, so two picks of the same file get
				// different keys.
				String uuidName = UUID.randomUUID() + extension;
				AppUtils.logNoOp("nName>>>" + uuidName);
				String newName = uuidName.replace("-", "");
				AppUtils.logNoOp("newName>>>" + newName);
				AppUtils.logNoOp(">>>" + srcPath);
				ProductImage image = new ProductImage();
				image.setImagePath(srcPath);
				image.setImageName(newName);
				if (requestCode == REQUEST_PICK_MAIN_IMAGES) {
					mainImages.add(image);
				} else if (requestCode == REQUEST_PICK_VIDEO) {
					// videoPath first holds the local path for the preview; uploadFile then
					// replaces it with the object path.
					videoPath = image.getImagePath();
					Uri videoUri = Uri.parse("file://" + videoPath);
					Glide.with(context).load(videoUri).into(videoPreview);
					videoLayout.setVisibility(View.VISIBLE);
					LoadingHelper.showWithMessage("正在上传", context);
					uploadFile(ossVideoDir + image.getImageName(), videoPath, image, 1);
				} else if (requestCode == REQUEST_PICK_DETAIL_IMAGES) {
					// 上传详情图
					detailImages.add(image);
				}
			}
		}
		// Once the whole selection is in the list, the grid gets the new list and uploads start 50
		// ms later. The loop walks the full list, so images added earlier are also passed to
		// uploadFile again.
		if (requestCode == REQUEST_PICK_MAIN_IMAGES) {
			mainImageAdapter.setImages(mainImages);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < mainImages.size(); i++) {
						uploadFile(ossImageDir + mainImages.get(i).getImageName(), mainImages.get(i).getImagePath(), mainImages.get(i), 0);
					}
				}
			}, 50);
		} else if (requestCode == REQUEST_PICK_DETAIL_IMAGES) {
			detailAdapter.setImages(detailImages);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < detailImages.size(); i++) {
						uploadFile(ossImageDir + detailImages.get(i).getImageName(), detailImages.get(i).getImagePath(), detailImages.get(i), 0);
					}
				}
			}, 50);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按新的宽度等比缩放图片
	 *
	 * @param bitmap
	 * @param newWidth
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
		// Scales both axes by newWidth divided by the width, keeping the aspect ratio; 2048×1536
		// scaled to 1024 gives 1024×768. The input bitmap is recycled, so callers must use only
		// the returned one. Null in gives null out.
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scalewidth = (float) newWidth / w;
		Matrix matrix = new Matrix();
		matrix.postScale(scalewidth, scalewidth);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		bitmap.recycle();
		return newbmp;
	}

	/**
	 * Reads only the bounds first. Images wider than 1024 are then decoded with a power-of-two
	 * sample size, scaled, turned upright, written back over the source file as PNG and uploaded.
	 * Narrower images are uploaded unchanged.
	 */
	public void compressImage(String srcPath, final ProductImage image) {
		final BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		AppUtils.logNoOp("w>>>>" + w);
		float ww = 1024f;// 设置宽度
		int size = 0;
		if (w > ww) { // 宽度超过1024时按2的幂计算采样率
			// The sample size is 2 raised to ceil(log2(width / 1024)): a width of 1500 gives 2,
			// and 3000 gives 4.
			size = (int) Math.pow(2, Math.ceil(Math.log(w / ww) / Math.log(2)));

			AppUtils.logNoOp("size>>>>" + size);

			newOpts.inSampleSize = size;
			AppUtils.logNoOp("srcPath>>>>" + srcPath);
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			if (bitmap != null && !bitmap.isRecycled()) {
				if (w > 1024) {// 如果还是大于1024，则再缩小至1024尺寸
					bitmap = scaleBitmap(bitmap, 1024);
				}
				int degree = imageRotator.getRotation(srcPath);
				Bitmap rotatedBitmap = imageRotator.rotate(degree, bitmap);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// If rotation returns no usable bitmap, this image is not uploaded.
				if (rotatedBitmap == null || rotatedBitmap.isRecycled()) {
					return;
				}
				rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				try {
					// The file at srcPath is replaced by the PNG before the upload, so the upload
					// reads the rotated bytes.
					baos.writeTo(new FileOutputStream(srcPath));
					File file = new File(srcPath);
					uploadFile(ossImageDir + image.getImageName(), srcPath, image, 0);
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
		} else {// 图片小于1024的就直接上传
			uploadFile(ossImageDir + image.getImageName(), srcPath, image, 0);
		}
	}

	@Override
	public void onImageRemoved(ProductImage image) {
		// Called back by the image adapter; it changes only the main-image list.
		mainImages.remove(image);
	}

	/**
	 * Validates the form, builds the save JSON from fields the watchers keep current, and posts
	 * it. The button stays disabled until a response or an error arrives.
	 */
	private void submitProduct() {
		if (TextUtils.isEmpty(productNameEdit.getText().toString())) {
			AppUtils.showToast("商品名称不能为空");
			return;
		}
		if (mainImages.size() < 1) {
			AppUtils.showToast("至少上传一张主图");
			return;
		}
		if (categoryId == 0) {
			AppUtils.showToast("请选择商品分类");
			return;
		}
		// Each row must fill every spec type it carries; a row flagged for colour and size needs
		// both values.
		for (int i = 0; i < skus.size(); i++) {
			if (skus.get(i).isColor()) {
				if (TextUtils.isEmpty(skus.get(i).getSpecColor())) {
					AppUtils.showToast("所选规格不能为空");
					return;
				}
			}
			if (skus.get(i).isSize()) {
				if (TextUtils.isEmpty(skus.get(i).getSpecSize())) {
					AppUtils.showToast("所选规格不能为空");
					return;
				}
			}
			if (skus.get(i).isVersion()) {
				if (TextUtils.isEmpty(skus.get(i).getSpecVersion())) {
					AppUtils.showToast("所选规格不能为空");
					return;
				}
			}
		}
		// Disabled before the JSON is built so that another tap cannot queue a second save; both
		// callbacks enable it again.
		submitButton.setEnabled(false);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("productId", productId);
			jsonObject.put("pdttypeId", pdtTypeId);
			jsonObject.put("productname", productNameEdit.getText().toString() + "");
			jsonObject.put("productintro", introEdit.getText().toString() + "");
			jsonObject.put("categoryId", categoryId);
			jsonObject.put("materialId", materialId);
			jsonObject.put("brandId", brandId);
			jsonObject.put("saleState", saleState);
			jsonObject.put("isSupportVerify", supportVerify);
			jsonObject.put("hassku", hasSku);
			// Single items send the single-item fields. Multi-spec products send one object per
			// row, with the price and stock inside each row.
			if (hasSku == 0) {
				jsonObject.put("cprice", singlePrice);
				jsonObject.put("mktprice", singleMktPrice);
				jsonObject.put("stocknum", defaultCount);
			} else {
				JSONArray skusArray = new JSONArray();
				for (int i = 0; i < skus.size(); i++) {
					JSONObject skusObject = new JSONObject();
					skusObject.put("productId", productId);
					skusObject.put("skuId", skus.get(i).getSkuId());
					skusObject.put("cprice", skus.get(i).getCprice());
					skusObject.put("mktprice", skus.get(i).getMktprice());
					skusObject.put("stocknum", skus.get(i).getStocknum());
					skusObject.put("imgDefault", skus.get(i).getImgDefault());
					if (skus.get(i).isColor()) {
						skusObject.put("specColor", skus.get(i).getSpecColor());
					}
					if (skus.get(i).isSize()) {
						skusObject.put("specSize", skus.get(i).getSpecSize());
					}

					if (skus.get(i).isVersion()) {
						skusObject.put("specVersion", skus.get(i).getSpecVersion());
					}
					skusArray.put(skusObject);
				}
				jsonObject.put("productskus", skusArray);
			}

			JSONArray attrsArray = new JSONArray();
			for (int i = 0; i < productAttrs.size(); i++) {
				JSONObject attrsObject = new JSONObject();
				attrsObject.put("productattrId", productAttrs.get(i).getProductattrId());
				attrsObject.put("productId", productId);
				attrsObject.put("attributeId", productAttrs.get(i).getAttributeId());
				attrsObject.put("attrvalueId", productAttrs.get(i).getAttrvalueId());
				attrsObject.put("inputValue", productAttrs.get(i).getInputValue());
				attrsArray.put(attrsObject);
			}
			jsonObject.put("productAttrs", attrsArray);
			JSONArray imagesArray = new JSONArray();
			for (int i = 0; i < mainImages.size(); i++) {
				JSONObject imagesObject = new JSONObject();
				imagesObject.put("pdtimageId", mainImages.get(i).getPdtimageId());
				imagesObject.put("imageType", 0);
				// New images (id 0) are sent as "/" plus the same folder and name used for their
				// upload key; saved images keep their stored path.
				if (mainImages.get(i).getPdtimageId() == 0) {
					imagesObject.put("imagePath", "/" + ossImageDir + mainImages.get(i).getImageName());
				} else {
					imagesObject.put("imagePath", mainImages.get(i).getImagePath());
				}

				// displayOrder is the position in the grid and starts again at 0 for detail
				// images.
				imagesObject.put("displayOrder", i);
				imagesArray.put(imagesObject);
			}
			for (int i = 0; i < detailImages.size(); i++) {
				JSONObject imagesObject = new JSONObject();
				imagesObject.put("pdtimageId", detailImages.get(i).getPdtimageId());
				imagesObject.put("imageType", 1);
				if (detailImages.get(i).getPdtimageId() == 0) {
					imagesObject.put("imagePath", "/" + ossImageDir + detailImages.get(i).getImageName());
				} else {
					imagesObject.put("imagePath", detailImages.get(i).getImagePath());
				}
				imagesObject.put("displayOrder", i);
				imagesArray.put(imagesObject);
			}
			jsonObject.put("productImages", imagesArray);
			jsonObject.put("videoPath", videoPath);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.logNoOp(jsonObject.toString() + "");
		LoadingHelper.show(context);
		JsonObjectRequest jsonRequest = new JsonObjectRequest("https://api.shop.example/api/product/saveproduct", jsonObject, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoadingHelper.dismiss();
				submitButton.setEnabled(true);
				if (response != null) {
					AppUtils.logNoOp("返回结果：" + response.toString());
					ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
					// On success, broadcasts for these four actions go out before the screen
					// closes. The server's message is shown whether or not the save succeeded.
					if (result.isSuccess()) {
						sendBroadcast(new Intent("czy.ACTION_PRODUCT_SEARCH"));
						sendBroadcast(new Intent("czy.ACTION_PRODUCT_SALE"));
						sendBroadcast(new Intent("czy.ACTION_PRODUCT_WARE"));
						sendBroadcast(new Intent("czy.ACTION_PRODUCT_OFF"));
						finish();
					}
					AppUtils.showToast(result.getMessage());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				submitButton.setEnabled(true);
				LoadingHelper.dismiss();
				if (error != null && error.networkResponse != null) {
					// A 401 starts a token refresh and shows no toast; other failures show the
					// generic data error.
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
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Removes a failed upload from whichever place holds it: the main list first, then the detail
	 * list, then the video if its path ends with the file's stored name.
	 */
	private void discardUpload(ProductImage image) {
		if (mainImages.remove(image)) {
			mainImageAdapter.setImages(mainImages);
		} else if (detailImages.remove(image)) {
			detailAdapter.setImages(detailImages);
		} else if (videoPath != null && videoPath.endsWith(image.getImageName())) {
			videoPath = "";
			videoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * objectKey is the OSS key and path is the local file; type 1 marks a video.
	 */
	private void uploadFile(String objectKey, String path, ProductImage image, int type) {
		AppUtils.logNoOp("ossPath>>>" + objectKey);
		AppUtils.logNoOp("path>>>" + path);
		// Offline, nothing is uploaded and any open loading dialog is closed.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			LoadingHelper.dismiss();
			return;
		}
		// The pickers open only once the uploader exists, so it is set here.
		if (ossUploader != null) {
			ossUploader.upload(objectKey, path, createUploadCallback(image), new ProgressListenerFactory().createProgressListener());
		}
		if (type == 1) {
			// The video path is recorded when the upload starts, as "/" plus the key:
			// video/yyyyMM/dd/x.mp4 becomes /video/yyyyMM/dd/x.mp4. A failed upload clears it
			// again through discardUpload.
			videoPath = "/" + objectKey;
		}
	}

	@Override
	public void onClick(View v) {
		// All clickable rows and buttons in the form land here, told apart by view id.
		switch (v.getId()) {
		case R.id.rlCategory:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			// Started without a request code; this activity reads the chosen category in
			// onNewIntent.
			Intent intent = new Intent(context, SelectCateActivity.class);
			startActivity(intent);
			break;
		case R.id.btnEstablish:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			submitProduct();
			break;
		case R.id.ivDelVideo:
			// Clearing the path lets the add button pick a new video and makes a save send an
			// empty video path.
			videoLayout.setVisibility(View.GONE);
			videoPath = "";
			break;
		case R.id.llAddVideo:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}

			// A non-empty path, whether saved or just picked, blocks a second video.
			if (!TextUtils.isEmpty(videoPath)) {
				AppUtils.showToast("你最多只能添加一个视频");
				return;
			}
			if (ossUploader == null) {
				AppUtils.showToast("上传服务未就绪，请稍后再试");
				requestOssRole();
				return;
			}
			Intent intentVideo = new Intent(context, PickerActivity.class);
			intentVideo.putExtra("select_mode", 102);
			// The size limit in bytes, taken from the OSS config once it has arrived.
			intentVideo.putExtra("max_select_size", maxVideoSize);
			intentVideo.putExtra("max_select_count", 1);
			startActivityForResult(intentVideo, REQUEST_PICK_VIDEO);
			break;
		case R.id.rlMaterial:
			showMaterialPicker();
			break;
		case R.id.rlBrand:
			showBrandPicker();
			break;
		case R.id.rlSpec:// 规格
			// Spec types arrive with the category's extra data, so a category must be chosen
			// first.
			if (categoryId == 0) {
				AppUtils.showToast("请先选择商品分类");
				return;
			}
			showSpecDialog();
			break;
		case R.id.llAddSpec:
			// After the first load, this appends one empty row for the currently selected spec
			// types.
			fillSkuRows();
			break;
		}
	}

	/**
	 * The dialog is built once. Its items are rebuilt from the current list each time it opens, so
	 * a new category's materials show and tapped positions match the list.
	 */
	private void showMaterialPicker() {
		if (materials == null || materials.size() == 0) {
			AppUtils.showToast("没有更多材质");
			return;
		}
		if (materialPicker == null) {
			materialPicker = new SelectDialog(context).build().setTitle("请选择材质");
			materialPicker.setItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int position) {
					materialPicker.dismiss();
					materialNameView.setText(materials.get(position).getMaterialName());
					materialId = materials.get(position).getMaterialId();
				}
			});
		}
		List<String> items = new ArrayList<>();
		for (int i = 0; i < materials.size(); i++) {
			items.add(materials.get(i).getMaterialName());
		}
		materialPicker.setItems(items);
		materialPicker.show();
	}

	/**
	 * Same scheme as the material picker: one dialog, with items refreshed from brands on each
	 * open.
	 */
	private void showBrandPicker() {
		if (brands == null || brands.size() == 0) {
			AppUtils.showToast("没有更多品牌");
			return;
		}
		if (brandPicker == null) {
			brandPicker = new SelectDialog(context).build().setTitle("请选择品牌");
			brandPicker.setItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int position) {
					brandPicker.dismiss();
					brandNameView.setText(brands.get(position).getBrandName());
					brandId = brands.get(position).getBrandId();
				}
			});
		}
		List<String> items = new ArrayList<>();
		for (int i = 0; i < brands.size(); i++) {
			items.add(brands.get(i).getBrandName());
			AppUtils.logNoOp(">>>" + brands.get(i).getBrandName());
		}
		brandPicker.setItems(items);
		brandPicker.show();
	}

	/**
	 * Has two modes. On the first pass of editing a multi-spec product, it rebuilds every saved
	 * row and marks the matching spec types as selected. Otherwise it appends one empty row for
	 * the selected spec types.
	 */
	private void fillSkuRows() {
		if (productId != 0 && firstLoad && hasSku == 1) {
			multiSpecContainer.removeAllViews();
			addSpecLayout.setVisibility(View.VISIBLE);
			// An edit with no saved rows shows the add button and leaves the section empty.
			if (skus.size() == 0) {
				return;
			}
			String specNames = "";
			for (int i = 0; i < skus.size(); i++) {
				final ProductSku sku = skus.get(i);
				final View item = AppUtils.inflateView(R.layout.item_multi_specification);
				EditText priceEdit = (EditText) item.findViewById(R.id.etPrice);
				// The watcher is attached before setText, so filling the field also writes the
				// formatted value back into the sku.
				priceEdit.addTextChangedListener(new SkuTextWatcher(4, sku));
				priceEdit.setText(AppUtils.formatPrice(sku.getCprice()));
				EditText mkPriceEdit = (EditText) item.findViewById(R.id.etMkPrice);
				mkPriceEdit.addTextChangedListener(new SkuTextWatcher(5, sku));
				mkPriceEdit.setText(AppUtils.formatPrice(sku.getMktprice()));
				EditText stockEdit = (EditText) item.findViewById(R.id.etStock);
				stockEdit.addTextChangedListener(new SkuTextWatcher(6, sku));
				stockEdit.setText(sku.getStocknum() + "");
				ImageView delButton = (ImageView) item.findViewById(R.id.ivDel);
				LinearLayout multiTypesContainer = (LinearLayout) item.findViewById(R.id.llMultiType);
				multiSpecContainer.addView(item);
				// The delete button carries its own sku, so a click removes exactly that entry and
				// that row.
				delButton.setTag(sku);
				// 删除某组规格
				delButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductSku deletedSku = (ProductSku) v.getTag();
						skus.remove(deletedSku);
						multiSpecContainer.removeView(item);
					}
				});
				List<Specification> specValueList = sku.getSpecValueList();
				if (specValueList != null) {
					for (int j = 0; j < specValueList.size(); j++) {
						// The spec label is built from the first row only, joined with "+", giving
						// for example "Color+Size".
						if (i == 0) {
							if (j == 0) {
								specNames = specNames + specValueList.get(j).getSpecName();
							} else {
								specNames = specNames + "+" + specValueList.get(j).getSpecName();
							}
						}
						// Spec types 1, 2 and 3 set the colour, size and version flags that
						// submitProduct checks and sends.
						if (specValueList.get(j).getSpectype() == 1) {
							sku.setColor(true);
						}
						if (specValueList.get(j).getSpectype() == 2) {
							sku.setSize(true);
						}
						if (specValueList.get(j).getSpectype() == 3) {
							sku.setVersion(true);
						}
						View typeItem = AppUtils.inflateView(R.layout.item_spec_type);
						TextView specNameView = (TextView) typeItem.findViewById(R.id.tvSpecName);
						EditText specValueEdit = (EditText) typeItem.findViewById(R.id.etValue);
						specNameView.setText(specValueList.get(j).getSpecName());
						specValueEdit.setHint("请输入" + specValueList.get(j).getSpecName());
						specValueEdit.setText(specValueList.get(j).getSpecvalue());
						// Attached after setText, so showing a saved value does not write it back
						// to the sku.
						SkuTextWatcher specTextWatcher = new SkuTextWatcher(specValueList.get(j).getSpectype(), sku);
						specValueEdit.addTextChangedListener(specTextWatcher);
						multiTypesContainer.addView(typeItem);
					}
				}
			}
			AppUtils.logNoOp("isColor>>>" + skus.get(0).isColor());
			AppUtils.logNoOp("isSize>>>" + skus.get(0).isSize());
			AppUtils.logNoOp("isVersion>>>" + skus.get(0).isVersion());
			AppUtils.logNoOp("size>>>" + specifications.size());
			specNameView.setText(specNames);
			// Marks the dialog's spec types to match the first row, so reopening the dialog shows
			// the saved choice.
			for (int i = 0; i < specifications.size(); i++) {
				AppUtils.logNoOp("Spectype>>>" + specifications.get(i).getSpectype());
				if (skus.get(0).isColor() && specifications.get(i).getSpectype() == 1) {
					specifications.get(i).setSelect(true);
				}
				if (skus.get(0).isSize() && specifications.get(i).getSpectype() == 2) {
					specifications.get(i).setSelect(true);
				}
				if (skus.get(0).isVersion() && specifications.get(i).getSpectype() == 3) {
					specifications.get(i).setSelect(true);
				}
			}
		} else {
			// The new sku joins skus before its fields are typed in, so an empty row is still
			// validated and sent.
			final ProductSku sku = new ProductSku();
			skus.add(sku);
			final View item = AppUtils.inflateView(R.layout.item_multi_specification);
			EditText priceEdit = (EditText) item.findViewById(R.id.etPrice);
			priceEdit.addTextChangedListener(new SkuTextWatcher(4, sku));
			EditText mkPriceEdit = (EditText) item.findViewById(R.id.etMkPrice);
			mkPriceEdit.addTextChangedListener(new SkuTextWatcher(5, sku));
			EditText stockEdit = (EditText) item.findViewById(R.id.etStock);
			stockEdit.addTextChangedListener(new SkuTextWatcher(6, sku));
			ImageView delButton = (ImageView) item.findViewById(R.id.ivDel);
			LinearLayout multiTypesContainer = (LinearLayout) item.findViewById(R.id.llMultiType);
			multiSpecContainer.addView(item);
			delButton.setTag(sku);
			delButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductSku deletedSku = (ProductSku) v.getTag();
					skus.remove(deletedSku);
					multiSpecContainer.removeView(item);
				}
			});
			for (int i = 0; i < specifications.size(); i++) {
				if (specifications.get(i).isSelect()) {
					if (specifications.get(i).getSpectype() == 1) {// 颜色
						sku.setColor(true);
					}
					if (specifications.get(i).getSpectype() == 2) {
						sku.setSize(true);
					}
					if (specifications.get(i).getSpectype() == 3) {
						sku.setVersion(true);
					}
					View typeItem = AppUtils.inflateView(R.layout.item_spec_type);
					TextView specNameView = (TextView) typeItem.findViewById(R.id.tvSpecName);
					EditText specValueEdit = (EditText) typeItem.findViewById(R.id.etValue);
					specNameView.setText(specifications.get(i).getSpecName());
					specValueEdit.setHint("请输入" + specifications.get(i).getSpecName());

					specValueEdit.addTextChangedListener(new SkuTextWatcher(specifications.get(i).getSpectype(), sku));
					multiTypesContainer.addView(typeItem);
				}
			}
		}
	}

	/**
	 * The dialog and its listener are created once; the spec list is handed over again on each
	 * open.
	 */
	private void showSpecDialog() {
		if (specDialog == null) {
			specDialog = new SpecificationDialog(context).build().setTitle("请选择规格类型");
			specDialog.setListener(new SpecificationListener() {
				@Override
				public void onItemClick(int position, Specification spec) {
					// Position 0 is the single-item entry, and choosing it selects only that
					// entry. Any other position clears it and toggles its own type, so tapping
					// Color twice leaves Color unselected.
					if (position == 0) {
						hasSku = 0;
						for (int i = 0; i < specifications.size(); i++) {
							if (i != 0) {
								specifications.get(i).setSelect(false);
							} else {
								specifications.get(0).setSelect(true);
							}
						}
					} else {
						hasSku = 1;
						specifications.get(0).setSelect(false);
						if (spec.isSelect()) {
							specifications.get(position).setSelect(false);
						} else {
							specifications.get(position).setSelect(true);
						}
					}
					// The dialog gets the list again so that it redraws the new selection.
					specDialog.setSpecifications(specifications);
				}

				@Override
				public void onSave() {
					String s = "";
					// Saving throws away all current rows and skus, then shows either the
					// single-item fields or one fresh row for the selected types.
					multiSpecContainer.removeAllViews();
					skus.clear();
					if (hasSku == 0) {
						showSingleProduct();
						specDialog.dismiss();
					} else {
						final ProductSku sku = new ProductSku();
						skus.add(sku);
						addSpecLayout.setVisibility(View.VISIBLE);
						final View item = AppUtils.inflateView(R.layout.item_multi_specification);
						EditText priceEdit = (EditText) item.findViewById(R.id.etPrice);
						priceEdit.addTextChangedListener(new SkuTextWatcher(4, sku));
						EditText mkPriceEdit = (EditText) item.findViewById(R.id.etMkPrice);
						mkPriceEdit.addTextChangedListener(new SkuTextWatcher(5, sku));
						EditText stockEdit = (EditText) item.findViewById(R.id.etStock);
						stockEdit.addTextChangedListener(new SkuTextWatcher(6, sku));
						ImageView delButton = (ImageView) item.findViewById(R.id.ivDel);
						LinearLayout multiTypesContainer = (LinearLayout) item.findViewById(R.id.llMultiType);
						multiSpecContainer.addView(item);
						delButton.setTag(sku);
						delButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ProductSku deletedSku = (ProductSku) v.getTag();
								skus.remove(deletedSku);
								multiSpecContainer.removeView(item);
							}
						});
						int index = 0;
						for (int i = 0; i < specifications.size(); i++) {
							if (specifications.get(i).isSelect()) {
								if (specifications.get(i).getSpectype() == 1) {
									sku.setColor(true);
								}
								if (specifications.get(i).getSpectype() == 2) {
									sku.setSize(true);
								}
								if (specifications.get(i).getSpectype() == 3) {
									sku.setVersion(true);
								}
								// Inside this loop, specNameView refers to the row's label; after
								// the loop it refers to the form's spec label.
								View typeItem = AppUtils.inflateView(R.layout.item_spec_type);
								TextView specNameView = (TextView) typeItem.findViewById(R.id.tvSpecName);
								EditText specValueEdit = (EditText) typeItem.findViewById(R.id.etValue);
								specNameView.setText(specifications.get(i).getSpecName());
								specValueEdit.setHint("请输入" + specifications.get(i).getSpecName());
								specValueEdit.addTextChangedListener(new SkuTextWatcher(specifications.get(i).getSpectype(), sku));
								multiTypesContainer.addView(typeItem);
								if (index == 0) {
									s = specifications.get(i).getSpecName();
								} else {
									s = s + "+" + specifications.get(i).getSpecName();
								}
								index++;
							}
						}
						specNameView.setText(s);
						// With no type selected the dialog stays open, and the empty row and
						// hasSku of 1 remain until the next save.
						if (index == 0) {
							AppUtils.showToast("请选择至少一个规格");
						} else {
							specDialog.dismiss();
						}
					}
				}
			});
		}
		specDialog.setSpecifications(specifications);
		specDialog.show();
	}

	/**
	 * Shows the single-item price, market price and stock fields; watchers 7 to 9 feed
	 * singlePrice, singleMktPrice and defaultCount.
	 */
	private void showSingleProduct() {
		// 商品单品
		final View singleSpecificationView = AppUtils.inflateView(R.layout.item_single_product);
		singleSpecificationView.setBackgroundResource(R.color.white);
		EditText priceEdit = (EditText) singleSpecificationView.findViewById(R.id.etPrice);
		// A null sku is enough for types 7 to 9, since those types write only activity fields.
		priceEdit.addTextChangedListener(new SkuTextWatcher(7, null));
		EditText mkPriceEdit = (EditText) singleSpecificationView.findViewById(R.id.etMkPrice);
		mkPriceEdit.addTextChangedListener(new SkuTextWatcher(8, null));
		EditText stockEdit = (EditText) singleSpecificationView.findViewById(R.id.etStock);
		stockEdit.addTextChangedListener(new SkuTextWatcher(9, null));
		multiSpecContainer.removeAllViews();
		// Only the first edit pass fills in saved values. The watchers are already attached, so
		// that text also sets the single-item state.
		if (productId != 0 && firstLoad) {
			priceEdit.setText(AppUtils.formatPrice(product.getCprice()));
			mkPriceEdit.setText(AppUtils.formatPrice(product.getMktprice()));
			stockEdit.setText(product.getStocknum() + "");
		} else {
			// At any other time the form switches to a single item: specs are dropped and the
			// add-row button is hidden.
			hasSku = 0;
			skus.clear();
			addSpecLayout.setVisibility(View.GONE);
		}
		multiSpecContainer.addView(singleSpecificationView);
		specNameView.setText("单品");
	}

	/**
	 * Builds one row per attribute: a text box for input type 0 and a value selector for anything
	 * else.
	 */
	private void fillAttributes() {
		// With no attributes, the section is hidden, and productAttrs is emptied unless the saved
		// product is being loaded.
		if (attributes == null || attributes.size() == 0) {
			attrsContainer.setVisibility(View.GONE);
			if (!(productId != 0 && firstLoad)) {
				productAttrs.clear();
			}
			return;
		}
		attrsContainer.setVisibility(View.VISIBLE);
		attrsContainer.removeAllViews();
		// On the first edit pass, the saved productAttrs drive the rows. Selectors are tagged with
		// their attribute id and look up their choices by that id.
		if (productId != 0 && firstLoad) {// 编辑商品回显
			for (int i = 0; i < productAttrs.size(); i++) {
				final ProductAttr productAttr = productAttrs.get(i);
				View view = null;
				if (productAttr.getInputType() == 0) {
					// 输入框
					view = AppUtils.inflateView(R.layout.attrs_item_3);
					EditText attrInput = (EditText) view.findViewById(R.id.etValue);
					AttrTextWatcher attrTextWatcher = new AttrTextWatcher(productAttr);
					attrInput.addTextChangedListener(attrTextWatcher);
					// Attribute names containing 厘米 (centimetres) get a decimal number keyboard.
					if (productAttr.getAttributeName().contains("厘米")) {
						attrInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					attrInput.setText(productAttr.getInputValue());
				} else {
					// 选择类型
					view = AppUtils.inflateView(R.layout.attrs_item_2);
					final TextView valueView = (TextView) view.findViewById(R.id.tvAttrValues);
					valueView.setText(productAttr.getAttrValue());
					RelativeLayout valueContainer = (RelativeLayout) view.findViewById(R.id.rlAttrs);
					valueContainer.setTag(productAttr.getAttributeId());// 存储属性id
					valueContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag holds the attribute id stored when the row was built.
							final int attrId = (Integer) v.getTag();
							currentAttrValues = null;
							for (int j = 0; j < attributes.size(); j++) {
								if (attrId == attributes.get(j).getAttributeId()) {
									currentAttrValues = attributes.get(j).getAttributevalueEntitys();
									break;
								}
							}
							// With no values the tap does nothing; with one value there is nothing
							// to switch to.
							if (currentAttrValues == null || currentAttrValues.size() == 0) {
								return;
							}
							if (currentAttrValues.size() == 1) {
								AppUtils.showToast("该属性没有更多类型");
								return;
							}
							List<String> items = new ArrayList<>();
							for (int j = 0; j < currentAttrValues.size(); j++) {
								items.add(currentAttrValues.get(j).getAttrvalue());
							}
							final SelectDialog dialog = new SelectDialog(context).build().setTitle("请选择属性类型");
							dialog.setItems(items);
							dialog.setItemClickListener(new ItemClickListener() {
								@Override
								public void onItemClick(int position) {
									dialog.dismiss();
									valueView.setText(currentAttrValues.get(position).getAttrvalue());
									// The saved entry with the same attribute id gets the new
									// value id; the label was already updated above.
									for (int i = 0; i < productAttrs.size(); i++) {
										if (attrId == productAttrs.get(i).getAttributeId()) {
											productAttrs.get(i).setAttrvalueId(currentAttrValues.get(position).getAttrvalueId());
											break;
										}
									}
								}
							});
							dialog.show();
						}
					});
				}
				((TextView) view.findViewById(R.id.tvName)).setText(productAttr.getAttributeName());
				attrsContainer.addView(view);
			}
		} else {
			// 发布商品,新增商品数据
			productAttrs.clear();
			// The new-product path rebuilds productAttrs in the order of attributes, so each
			// selector's index tag also indexes productAttrs.
			for (int i = 0; i < attributes.size(); i++) {
				View view = null;
				if (attributes.get(i).getInputtype() == 0) {
					// 输入框
					ProductAttr attr = new ProductAttr();
					attr.setAttributeId(attributes.get(i).getAttributeId());
					view = AppUtils.inflateView(R.layout.attrs_item_3);
					EditText attrInput = (EditText) view.findViewById(R.id.etValue);
					attrInput.addTextChangedListener(new AttrTextWatcher(attr));
					if (attributes.get(i).getAttributeName().contains("厘米")) {
						attrInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					attrInput.setHint("请输入" + attributes.get(i).getAttributeName());
					productAttrs.add(attr);
				} else {
					final ProductAttr attr = new ProductAttr();
					attr.setAttributeId(attributes.get(i).getAttributeId());
					// A selector starts with its attribute's first value, reading index 0 of the
					// value list.
					attr.setAttrvalueId(attributes.get(i).getAttributevalueEntitys().get(0).getAttrvalueId());
					attr.setAttrValue(attributes.get(i).getAttributevalueEntitys().get(0).getAttrvalue());
					attr.setInputType(1);
					// 选择类型
					view = AppUtils.inflateView(R.layout.attrs_item_2);
					final TextView valueView = (TextView) view.findViewById(R.id.tvAttrValues);
					valueView.setText(attributes.get(i).getAttributevalueEntitys().get(0).getAttrvalue());
					RelativeLayout valueContainer = (RelativeLayout) view.findViewById(R.id.rlAttrs);
					final int index = i;
					valueContainer.setTag(index);// 存储下标索引
					productAttrs.add(attr);
					valueContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag, not the loop variable, picks both the attribute and its
							// productAttrs entry.
							final int index = (Integer) v.getTag();
							final List<AttributeValue> values = attributes.get(index).getAttributevalueEntitys();
							if (values == null || values.size() == 0) {
								return;
							}
							if (values.size() == 1) {
								AppUtils.showToast("该属性没有更多类型");
								return;
							}
							List<String> items = new ArrayList<>();
							for (int j = 0; j < values.size(); j++) {
								items.add(values.get(j).getAttrvalue());
							}
							final SelectDialog dialog = new SelectDialog(context).build().setTitle("请选择属性类型");
							dialog.setItems(items);
							dialog.setItemClickListener(new ItemClickListener() {
								@Override
								public void onItemClick(int position) {
									dialog.dismiss();
									valueView.setText(values.get(position).getAttrvalue());
									// The entry is updated in place; input type 1 marks it as a
									// selector for the name builder.
									productAttrs.get(index).setAttrvalueId(values.get(position).getAttrvalueId());
									productAttrs.get(index).setAttrValue(values.get(position).getAttrvalue());
									productAttrs.get(index).setInputType(1);
									// After a choice the product name is rebuilt: the category
									// name, then each selected value in list order, then the
									// non-empty typed values joined by "*". For example "Ring" +
									// "Gold" + "5*3" gives "RingGold5*3".
									if (!TextUtils.isEmpty(cateName)) {
										String nameValue = cateName;
										int j = 0;
										for (j = 0; j < productAttrs.size(); j++) {
											if (productAttrs.get(j).getInputType() != 0 && !TextUtils.isEmpty(productAttrs.get(j).getAttrValue())) {
												nameValue += productAttrs.get(j).getAttrValue();
											}
										}
										int inputCount = 0;
										for (j = 0; j < productAttrs.size(); j++) {
											if (productAttrs.get(j).getInputType() == 0 && !TextUtils.isEmpty(productAttrs.get(j).getInputValue())) {
												if (inputCount == 0) {
													nameValue += productAttrs.get(j).getInputValue();
												} else {
													nameValue += "*" + productAttrs.get(j).getInputValue();
												}
												inputCount++;
											}
										}
										productNameEdit.setText(nameValue);
									}
								}
							});
							dialog.show();
						}
					});
				}
				((TextView) view.findViewById(R.id.tvName)).setText(attributes.get(i).getAttributeName());
				attrsContainer.addView(view);
			}
			// The first generated name uses only the default selector values, since nothing has
			// been typed yet.
			if (!TextUtils.isEmpty(cateName)) {
				String nameValue = cateName;
				for (int j = 0; j < productAttrs.size(); j++) {
					if (productAttrs.get(j).getInputType() != 0 && !TextUtils.isEmpty(productAttrs.get(j).getAttrValue())) {
						nameValue += productAttrs.get(j).getAttrValue();
					}
				}
				productNameEdit.setText(nameValue);
			}
		}
	}

	/**
	 * Fetches attributes, materials, brands and spec types for one product type and rebuilds those
	 * sections. Offline it only shows a toast.
	 */
	private void loadProductExtra(final int pdttypeId) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		String params = "?pdttypeid=" + pdttypeId;
		StringRequest request = new StringRequest("https://api.shop.example/api/product/getproductextra" + params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						ProductExtraData data = JsonUtils.fromJson(resultData.getData(), ProductExtraData.class);
						if (data != null) {
							attributes = data.getAttrs();
							materials = data.getMaterials();
							brands = data.getBrands();
							// These rows are shown here but not hidden here, so they stay visible
							// after a switch to a category that has none.
							if (materials != null && materials.size() > 0) {
								materialLayout.setVisibility(View.VISIBLE);
							}
							if (brands != null && brands.size() > 0) {
								brandLayout.setVisibility(View.VISIBLE);
							}
							// Attributes are rendered before firstLoad is cleared below, so the
							// edit pass shows the saved values.
							fillAttributes();// 更新界面
							if (data.getSpecType() != null) {
								// The spec list is rebuilt with a selected single-item entry
								// first; the dialog's position-0 handling depends on this.
								specifications.clear();
								Specification spec = new Specification();
								spec.setSpecName("单品");
								spec.setSelect(true);
								specifications.add(spec);
								if (data.getSpecType() != null) {
									specifications.addAll(data.getSpecType());
								}
								// 如果产品id不为0，并且为第一次加载
								if (productId != 0 && firstLoad) {
									if (hasSku == 1) {// 规格型商品
										// For a saved multi-spec product, the single-item entry is
										// deselected and the saved rows are rebuilt.
										spec.setSelect(false);// 单品设置为false
										fillSkuRows();
									} else {// 单品,设置价格
										showSingleProduct();
									}
								} else {
									showSingleProduct();
								}
							}
							// Cleared after any successful body with data, even one without spec
							// types, so later category changes get new-product behaviour.
							firstLoad = false;
						}
					} else {
						AppUtils.showToast(resultData.getMessage());
					}

				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
				/** 提示联网出错 */
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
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
	 * Writes one form field back into state as the user types. The type code picks the target: 1,
	 * 2 and 3 are the colour, size and version values of a spec row; 4, 5 and 6 are the price,
	 * market price and stock of a spec row; 7, 8 and 9 are the single-item ones. Only 1 to
	 * 6 touch the ProductSku, so 7, 8 and 9 are built with a null sku.
	 */
	class SkuTextWatcher implements TextWatcher {
		private int type;
		private ProductSku sku;

		public SkuTextWatcher(int type, ProductSku sku) {
			this.type = type;
			this.sku = sku;
		}

		/**
		 * Text that does not parse, such as "." or "1.2.3", counts as 0 here instead of throwing.
		 */
		private double toDouble(String value) {
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The work runs after the change, so the value is the field's full text; empty numeric
			// fields count as 0.
			String value = "";
			if (s != null) {
				value = s.toString();
			}
			String temp;
			switch (type) {
			case 1:// 颜色 规格属性
				sku.setSpecColor(value);
				break;
			case 2:// 尺码 规格属性
				sku.setSpecSize(value);
				break;
			case 3:// 版本 规格属性
				sku.setSpecVersion(value);
				break;
			case 4:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				sku.setCprice(toDouble(temp));
				break;
			case 5:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				sku.setMktprice(toDouble(temp));
				break;
			case 6:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				sku.setStocknum(Integer.valueOf(temp));
				break;
			case 7:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				singlePrice = toDouble(temp);
				break;
			case 8:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				singleMktPrice = toDouble(temp);
				break;
			case 9:
				temp = TextUtils.isEmpty(value) ? "0" : value;
				defaultCount = Integer.valueOf(temp);
				break;
			default:
				break;

			}
		}
	}

	/** 设置上传进度 */
	private class ProgressListenerFactory<T> {
		public ProgressCallback<T> createProgressListener() {
			// Each upload gets its own callback, tied to mainHandler, which exists once
			// credentials have arrived and the pickers can open.
			ProgressCallback<T> mProgressCallback = new ProgressCallback<T>(mainHandler) {
				@Override
				public void onProgress(T request, long currentSize, long totalSize) {
					// Integer percentage: 512 of 2048 bytes gives 25. The value is only logged.
					int progress = (int) (100 * currentSize / totalSize);
					post(new Runnable() {
						@Override
						public void run() {
							String progressStr = progress + "";
							AppUtils.logNoOp("进度: " + progressStr + "%");
						}
					});
					super.onProgress(request, currentSize, totalSize);
				}
			};
			return mProgressCallback;
		}
	}

	public OssUploadTask<PutObjectRequest, PutObjectResult> createUploadCallback(final ProductImage image) {
		// Builds the upload task for one file, tied to mainHandler and carrying the image whose
		// upload it tracks, and sends OSS results to the two handlers below.
		return new OssUploadTask(mainHandler, image) {
			@Override
			public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
				onUploadFailure((PutObjectRequest) request, clientException, serviceException);
			}

			@Override
			public void onSuccess(OSSRequest request, OSSResult result) {
				onUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
			}

			/**
			 * 上传成功
			 * 
			 * @param request
			 * @param result
			 */
			public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
				String objectKey = request.getObjectKey();
				String eTag = result.getETag();
				String requestId = result.getRequestId();
				String callbackResult = result.getServerCallbackReturnBody();
				/** 更新UI */
				postCallbacks(new Runnable() {
					@Override
					public void run() {
						// Closes any loading dialog on success, such as the one opened for a video
						// upload.
						LoadingHelper.dismiss();
						AppUtils.logNoOp(">>>上传成功");
					}
				}, null);
				super.onSuccess(request, result);
			}

			public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// Failure also closes the loading dialog. Details are written to the log; the user
				// is told, and an image or video picked here is taken off the form.
				LoadingHelper.dismiss();
				String info = "";
				AppUtils.logNoOp(">>>上传失败");
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
					// When both errors are present, the service error replaces the client error in
					// info.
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
				postCallbacks(null, new Runnable() {
					@Override
					public void run() {
						// Saved pictures (pdtimageId set) fail as they have no local file; they stay.
						if (image.getPdtimageId() == 0) {
							AppUtils.showToast("上传失败，请重新选择");
							discardUpload(image);
						}
					}
				});
				super.onFailure(request, clientException, serviceException);
			}
		};
	}

	/**
	 * Writes typed attribute text into its ProductAttr. Once a category name exists, it also
	 * rebuilds the product name the same way as the selector dialog.
	 */
	class AttrTextWatcher implements TextWatcher {
		ProductAttr attr;

		public AttrTextWatcher(ProductAttr attr) {
			this.attr = attr;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// This ProductAttr is the same object held in productAttrs, so the save picks up the
			// typed text.
			attr.setInputValue(s.toString());
			if (!TextUtils.isEmpty(cateName)) {
				String nameValue = cateName;
				int j = 0;
				for (j = 0; j < productAttrs.size(); j++) {
					if (productAttrs.get(j).getInputType() != 0 && !TextUtils.isEmpty(productAttrs.get(j).getAttrValue())) {
						nameValue += productAttrs.get(j).getAttrValue();
					}
				}
				int index = 0;
				for (j = 0; j < productAttrs.size(); j++) {
					if (productAttrs.get(j).getInputType() == 0 && !TextUtils.isEmpty(productAttrs.get(j).getInputValue())) {
						if (index == 0) {
							nameValue += productAttrs.get(j).getInputValue();
						} else {
							nameValue += "*" + productAttrs.get(j).getInputValue();
						}
						index++;
					}
				}
				productNameEdit.setText(nameValue);
			}
		}
	}

	/**
	 * Fetches temporary OSS credentials and settings, then starts building the client. It runs on
	 * each reload and whenever a picker is tapped before the uploader exists.
	 */
	private void requestOssRole() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		StringRequest request = new StringRequest("https://api.shop.example/api/oss/getassumerole", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						ossConfig = JsonUtils.fromJson(resultData.getData(), OssConfig.class);
						if (ossConfig != null) {
							// The handler is created before initOssClient, so upload tasks made
							// later can post to it.
							mainHandler = new MainLooperHandler(Looper.getMainLooper());// 主线程回调
							// The config gives the video cap in megabytes, so 100 becomes
							// 104,857,600 bytes.
							maxVideoSize = ossConfig.getVideoSize() * 1024 * 1024;
							// The bucket name is fixed here; object keys come from uploadFile.
							initOssClient(OSS_ENDPOINT, "czyimage", uploadListener);
						}
					} else {
						AppUtils.showToast(resultData.getMessage());
					}
				} else {
					AppUtils.showToast("没有获取到属性");
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						TokenRefresher.refreshToken(context);
					}
				}
				AppUtils.showToastResource(R.string.data_fail);
			}
		}) {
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
	protected void onNewIntent(Intent intent) {
		// Receives the category picked in SelectCateActivity. The intent carries the parent name
		// and the chosen child category, and nothing else changes if the category is missing.
		super.onNewIntent(intent);
		cateName = intent.getStringExtra("cateName");
		Category cate = intent.getParcelableExtra("cate");
		if (cate == null) {
			return;
		}
		AppUtils.logNoOp("cateName>>>" + cate.getCategoryName());
		// The label is "parent>child", while the name prefix joins the two without a separator, so
		// "Rings" and "Gold" give "Rings>Gold" and "RingsGold".
		String cateLabel = cateName + ">" + cate.getCategoryName();
		cateName = cateName + cate.getCategoryName();
		productNameEdit.setText("" + cateName);
		categoryNameView.setText(cateLabel);
		pdtTypeId = cate.getPdtTypeId();
		categoryId = cate.getCategoryId();
		// A new category resets brand and material, since their lists are reloaded for the new
		// product type.
		brandId = 0;
		brandNameView.setText("请选择品牌");
		materialId = 0;
		materialNameView.setText("请选择材质");
		loadProductExtra(cate.getPdtTypeId());
	}

	@Override
	protected void onDestroy() {
		// Deletes the scratch folder when the screen is destroyed.
		FileUtils.deleteFile(tempDir);
		super.onDestroy();

	}

}
