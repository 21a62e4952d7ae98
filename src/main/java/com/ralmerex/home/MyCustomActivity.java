/*
 * Runs a customization request form: it shows the stored real name and mobile, lets the user pick
 * a category and up to maxImageCount photos, and collects a description of at least 10 characters.
 * Each picked photo is decoded at reduced size, recompressed to a JPEG of at most about 300 KB
 * under external storage, and added to productImages, the list the grid adapter displays and
 * onImageRemoved edits. On submit, each saved file is Base64-encoded into a JSON body and posted
 * with Volley under a bearer token. A response code of 0 broadcasts a refresh action and closes
 * the screen.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultMessage2;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要定制
 */
public class MyCustomActivity extends BaseActivity implements View.OnClickListener, ProductImageAdapter.ImageActionListener{
	private TextView realNameText;
	private TextView mobileText;
	private RelativeLayout categoryLayout;
	private TextView categoryText;
	private EditText introEdit;
	private TextView wordCountText;
	private DragGrid imageGrid;
	private ProductImageAdapter imageAdapter;
	/**
	 * Paths returned by the multi-pick screen; it is replaced on each pick result and only read
	 * while saving them.
	 */
	private String[] selectedPaths;
	private Button submitButton;
	/** 小标题*/
	private TextView promptText;
	/**
	 * Saved JPEG images in pick order, shared with imageAdapter through setImages and read by
	 * submit to build the upload body.
	 */
	private List<ProductImage> productImages = new ArrayList<ProductImage>();
	public static final int REQUEST_PICK_IMAGE = 5;
	public static final int REQUEST_CATEGORY = 3;
	/**
	 * Makes a 401 trigger at most one token refresh per activity instance; it is cleared on the
	 * first 401 and never set back.
	 */
	private boolean loginPrompted = true;
	/**底部提示栏*/
	private LinearLayout bottomLayout;
	/**
	 * Root-minus-content height difference seen on the first layout pass, used as the no-keyboard
	 * baseline.
	 */
	private int keyboardHeight;
	private boolean firstLayout = true;
	/**
	 * Upper limit on photos, passed to the adapter and the picker and shown in the limit message.
	 */
	private int maxImageCount = 3;
	/**所属分类*/
	private String categoryPath;
	/**一级分类的ID*/
	private int parentCategoryId;
	/** 分类ID*/
	private int categoryId;
	
	@Override
	protected void initTitleBar() {
		titleView.setText("我要定制");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_my_custom);
		initContentView(view);
		return view;
	}

	@Override
	protected LoadPageView.LoadState loadState() {
		// The form needs no remote data to show, so the page always reports a loaded state.
		return LoadPageView.LoadState.SUCCESS;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void initContentView(View view){
		bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
		// Detects the soft keyboard by comparing the root view height with the content height on
		// every layout pass.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// 软键盘弹出时隐藏底部栏
				int defaultHeight = contentLayout.getRootView().getHeight();
				int currentHeight = contentLayout.getHeight();
				int heightDiff = defaultHeight - currentHeight;
				// The first pass only records the baseline; e.g. a baseline of 120 px followed by
				// a difference of 900 px hides the bar, and a return to 120 px shows it again.
				if(firstLayout){
					keyboardHeight = heightDiff;
					firstLayout = false;
				}else if(heightDiff > keyboardHeight){
					bottomLayout.setVisibility(View.GONE);
				}else{
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		imageGrid = (DragGrid) view.findViewById(R.id.gridGallery);
		imageGrid.setActivity(this);
		imageGrid.setFastScrollEnabled(true);
		imageAdapter = new ProductImageAdapter(this);
		imageAdapter.setTotal(maxImageCount);
		imageGrid.setAdapter(imageAdapter);
	
		realNameText = (TextView) view.findViewById(R.id.tvRealName);
		mobileText = (TextView) view.findViewById(R.id.tvMobile);
		categoryText = (TextView) view.findViewById(R.id.tvCategory);
		categoryLayout = (RelativeLayout) view.findViewById(R.id.rlCategory);
		introEdit = (EditText) view.findViewById(R.id.etIntro);
		wordCountText = (TextView) view.findViewById(R.id.tvSummber);
		introEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppUtils.logNoOp(">>>"+s);
				AppUtils.logNoOp(">>>"+start);
				AppUtils.logNoOp(">>>"+before);
				AppUtils.logNoOp(">>>"+count);
				// The counter shows the current length over 100, e.g. 37 characters gives
				// "37/100"; the limit itself is not enforced here.
				if(TextUtils.isEmpty(s)){
					wordCountText.setText("0/100");
				}else{
					String word = s.toString();
					wordCountText.setText(word.length()+"/100");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// Clicks on the grid go to addImageClickListener, which only acts on the cell after the
		// last image.
		imageGrid.setOnItemClickListener(addImageClickListener);
		
		promptText = (TextView) view.findViewById(R.id.tvPrompt);
		submitButton = (Button) view.findViewById(R.id.btnEdit);
		submitButton.setOnClickListener(this);
		//选择分类
		categoryLayout.setOnClickListener(this);
	
		if(!TextUtils.isEmpty(PrefsStore.getRealName())){
			realNameText.setText(PrefsStore.getRealName());
		}
		
		if(!TextUtils.isEmpty(PrefsStore.loadString("mobile"))){
			mobileText.setText(PrefsStore.loadString("mobile"));
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The category result supplies both ids and a display text of the form "parent-child",
    	// which is kept for the next picker launch and for submit.
    	if(requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK){
    		categoryId = data.getIntExtra("cate_id", 0);
			parentCategoryId = data.getIntExtra("parentcateid", 0);
    		categoryPath = data.getStringExtra("parent_cate_name")+"-"+data.getStringExtra("cate_name");
    		if(!TextUtils.isEmpty(categoryPath)){
    			categoryText.setText(categoryPath);
    		}
    	}
    	
        // Each returned path is processed in order; only those that decode and save successfully
        // are appended to productImages before the adapter is refreshed.
        if(requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) { //选中照片 
        	selectedPaths = data.getStringArrayExtra("all_path");
            if(selectedPaths != null){
            	for(int i = 0 ; i< selectedPaths.length; i++){
            		AppUtils.logNoOp(">>>"+selectedPaths[i]);
            		saveImage(selectedPaths[i], i);
            	}
            	imageAdapter.setImages(productImages);
            	// Hides the small prompt once images exist; onImageRemoved shows it again when the
            	// list becomes empty.
            	promptText.setVisibility(View.GONE);
            }
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    public void saveImage(String path,int index) {
		String storageState = Environment.getExternalStorageState();
		// Compression only runs while external storage is mounted, because the output JPEG is
		// written under its czy/myimg directory.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			String dirPath = Environment.getExternalStorageDirectory() + "/czy/myimg/";
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			// 压缩图片
			try {
				compressAndStoreImage(path,index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
		}

	}
    
	/**
	 * Returns the file's bytes as one Base64 line without line breaks, or null if opening or
	 * reading fails; submit skips images that return null.
	 */
	public static String encodeFileToBase64(String filePath) {
		InputStream imageStream = null;
		byte[] buffer = null;
		try {
			imageStream = new FileInputStream(filePath);
			// The buffer is sized from available() and filled by a single read call.
			int len = imageStream.available();
			buffer = new byte[len];
			imageStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}

	/**
	 * Scales uniformly so the width becomes newWidth while the aspect ratio is kept; e.g.
	 * 2000x1500 to 1080 uses factor 0.54 and gives 1080x810.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        // createBitmap 可能直接返回原图，此时不能回收
        if (newBM != origin) {
            origin.recycle();
        }
        return newBM;
    }
    /**
     * Produces at most one JPEG file per call and appends it to productImages; decode or write
     * failures leave the list unchanged.
     */
    public void compressAndStoreImage(String path,int index) {
    	Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // First pass reads only the dimensions into op, so op.outWidth is known without allocating
        // pixels.
        op.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, op); // 此时返回 bm 为空
        op.inJustDecodeBounds = false;

        int w = op.outWidth;
        float ratio = w;
        AppUtils.logNoOp("w>>>>"+w);
    	// Sample size defaults to 2; for widths over 1080 it is the power of two at or above
    	// w/1080, e.g. w=3000 gives ratio 2.78, log2 1.47, ceiling 2, so size 4.
    	boolean scale = w>1080;
    	int size = 2;
        //缩放比
    	if(scale){
    		ratio = w /1080f;
        	size = (int) Math.pow(2, Math.ceil(Math.log(ratio) / Math.log(2)));
        	AppUtils.logNoOp("size>>>>"+size);
    	}
        // 设置采样率  
        op.inSampleSize = size;// 这里指定了缩放倍数
        // 重新读入图片，注意	这次要把 options.inJustDecodeBounds 设为 false
        bitmap = BitmapFactory.decodeFile(path, op);
        // A file that cannot be decoded produces no image and no entry.
        if(bitmap == null || bitmap.isRecycled()){
        	return;
        }
        //开始判断图片的质量，小于300k的才判断，大于的不判断
        int q =100;
        // For widths up to 1080 the half-size decode is test-compressed at quality 100; if that is
        // under 300 KB the image is decoded again at full size.
        if(w<=1080){
        	baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int jpegSize = baos.toByteArray().length;
			if(jpegSize<300*1024){
				 op.inSampleSize=1;
				 bitmap = BitmapFactory.decodeFile(path, op);
			}
        }
        // Wide images are decoded at about w/size and then scaled to exactly 1080 pixels wide;
        // e.g. 3000 decodes near 750 and is scaled to 1080.
        if(w>1080){
        	bitmap = scaleBitmap(bitmap, 1080);
        }
        
        baos = new ByteArrayOutputStream();
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    			// Retries at falling quality until the JPEG is at most 300 KB; the first retry
    			// uses 100 again, then 95, 90 and so on down to 0, after which the loop stops
    			// whatever the size.
    			while (baos.toByteArray().length >300*1024 && q >= 0) {
    				baos.reset();
    				bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
    				q = q - 5;// 每次都减少5%  
    			}
				
				Long currentTime = new Date().getTime();
				// The file name is the current time in milliseconds, so picks saved within the
				// same millisecond would share a name.
				String imgPath = Environment.getExternalStorageDirectory() + "/czy/myimg/"+currentTime+".jpg";
				FileOutputStream fos = new FileOutputStream(imgPath);// 设置储存路径
			
				try {
					baos.writeTo(fos);
				} finally {
					fos.close();
				}
				ProductImage productImage = new ProductImage();
				productImage.setImagePath(imgPath);
				productImages.add(productImage);  
				AppUtils.logNoOp("fileName>>>>"+encodeFileToBase64(imgPath));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{  
        	//释放创建的bitmap
            if (bitmap != null && !bitmap.isRecycled()) {
            	bitmap.recycle();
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
     * 提交发布
     */
    private void submit(int flag) {
		// Validation order is network, then a non-empty description, then a minimum of 10
		// characters; any failure shows a toast and sends nothing.
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		if(TextUtils.isEmpty(introEdit.getText().toString())){
			AppUtils.showToast("请输入至少10个字的定制说明");
			return;
		}
		if(introEdit.getText().toString().length()<10){
			AppUtils.showToast("请输入至少10个字的定制说明");
			return;
		}
		JSONArray array = new JSONArray();
		try {
			// Every saved image is read again from disk and sent as a JSON object with fixed type
			// "jpg" and its Base64 data.
			for (int i = 0; i < productImages.size(); i++) {
				String imgData = encodeFileToBase64(productImages.get(i).getImagePath());
				if (imgData == null) {
					continue;
				}
				JSONObject imgJson = new JSONObject();
				imgJson.put("imgtype", "jpg");
				imgJson.put("imgdata", imgData);
				array.put(imgJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject customJson = new JSONObject();
		try {
			customJson.put("intro", "" + introEdit.getText().toString());
			customJson.put("img_files", array);
			// categoryId is still 0 if no category has been picked.
			customJson.put("cate_id", categoryId);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AppUtils.logNoOp(">>>>"+customJson.toString());
		// The loading dialog is dismissed in both the success and the error listener.
		LoadingHelper.show(MyCustomActivity.this);
		// Instantiate the RequestQueue.
		RequestQueue queue = MyApplication.getSharedInstance().getRequestQueue();
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				"https://api.custom-shop.example/api/Customize/Add", customJson,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.logNoOp(response.toString());
						LoadingHelper.dismiss();
						// Response code 0 means success: a refresh broadcast is sent and the
						// screen closes; in every case the server message is shown.
						ResultMessage2 result = JsonUtils.fromJson(response.toString(),ResultMessage2.class);
						if(result.getCode() == 0){
							//发送广播刷新
							sendBroadcast(new Intent("czy.ACTION_ORDER_CUSTOM"));
							finish();
						}
						AppUtils.showToast(result.getMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						if (error != null && error.networkResponse != null) {
							AppUtils.logNoOp(">>>>" + error.networkResponse.statusCode);
							int statusCode = error.networkResponse.statusCode;
							// A 401 starts a token refresh only the first time; every network
							// response error also shows the generic network message.
							if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && loginPrompted) {
								loginPrompted = false;
								TokenRefresher.refreshToken(context);
							}
							AppUtils.showToastResource(R.string.abnormal_network);
						} else {
							AppUtils.showToast("数据异常，添加定制失败");
						}
					}
				}){

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token is read each time Volley asks for headers, so it follows later token
				// updates.
				headers.put("Authorization", "Bearer "+PrefsStore.getAccessToken());
				return headers;
			}
			
		};
		// The timeout is 500*1000 ms, i.e. 500 seconds, presumably to leave room for large Base64
		// bodies; retry count and backoff use Volley's defaults.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(500*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	private AdapterView.OnItemClickListener addImageClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// The grid shows the images followed by one add cell, so position equal to the image
			// count is that cell.
			if (position == productImages.size()) { // 图片之后的最后一格为添加按钮，图片数量未达上限才能添加
				if(productImages.size()>=3){
					AppUtils.showToast("你最多只能添加"+maxImageCount+"张图片！");
				}else{
					// The picker receives the limit and the current count so it can cap how many
					// more are chosen.
					Intent intent =new Intent("czy.ACTION_MULTIPLE_PICK").putExtra("total", maxImageCount).putExtra("size", productImages.size());
					startActivityForResult(intent,REQUEST_PICK_IMAGE);
				}
				
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEdit:
			submit(1);
			break;
		case R.id.rlCategory: //切换所属分类
			// Opens the category picker with the current selection; its result comes back in
			// onActivityResult under REQUEST_CATEGORY.
			Intent intent = new Intent(this,CategoryActivity.class);
			intent.putExtra("flag", "custom");
			intent.putExtra("parentcateid", parentCategoryId);
			intent.putExtra("cate_id", categoryId);
			startActivityForResult(intent, REQUEST_CATEGORY);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onImageRemoved(ProductImage image) {
		// Only the entry is removed; the JPEG written for it stays on storage.
		productImages.remove(image);
		if(productImages.size() == 0){
			promptText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Frees Glide's memory cache, which holds the images shown in the grid.
		Glide.get(this).clearMemory();
		super.onDestroy();
	}

	
}
