/*
 * Hosts a store web page in a WebView and connects it to native features: sharing, phone calls,
 * saving images, popup-aware back navigation and picture upload to OSS object storage. The page
 * reaches native code through the object exposed as myObj, and the FragmentCallback methods
 * receive share data, phone numbers, image lists, popup state and upload starts. Startup loads the
 * intent's URL, then prepares a temp directory and a dated upload prefix, then fetches temporary
 * storage credentials with Volley and builds the OSS client on a background thread. An upload goes
 * from onUploadStart (stores the JS callback id and resets counters) to the media picker, then to
 * onActivityResult (copies the files and sets uploadTotal), then to uploadImage. Each success or
 * failure callback advances uploadedCount, and the one that reaches uploadTotal calls the page's
 * UploadSuccess with the list of stored object keys. Broadcasts for reload, order list and paid
 * orders redirect the page while the activity is alive.
 */
package com.ralmerex.goods;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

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
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.FileUtils;
import com.ralmerex.util.FragmentCallback;
import com.ralmerex.util.ImageShare;
import com.ralmerex.util.JsBridge;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UrlUtils;
import com.ralmerex.model.Goods;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.SavePicDialog;
import com.ralmerex.myview.LoadingHelper;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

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

import org.json.JSONObject;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class WebGoodsActivity extends BaseFragmentActivity implements FragmentCallback {
    /**
     * Request code for the media picker launched in onUploadStart; onActivityResult starts the
     * uploads only when the returned requestCode equals this value.
     */
    public static final int UPLOAD_REQUEST_CODE = 5;
    /**
     * Endpoint handed to initOssClient once credentials arrive; its host name is also used to
     * build the Host header value sent with each request.
     */
    private static final String ossEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Callback address given to the uploader right after it is built in initOssClient.
     */
    private static final String ossCallbackUrl = "http://oss-demo.aliyuncs.com:23450";

    /**
     * Kept so that the permission callback for request code 1 can open the save dialog for the
     * same image once the user grants storage access.
     */
    private String longPressImageUrl;
    private Button finishButton;
    /**
     * Set by onPopupStateChanged and cleared on every URL override; while true, the back button,
     * the key listener and onKeyDown all call the page's closePopWindow instead of going back in
     * history.
     */
    private boolean popupShowing;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Registers the receiver once only: actionFilter is null just before the first call, so a
     * repeated call does not register it twice. onDestroy unregisters it.
     */
    public void registerActionReceiver() {
        if (actionFilter == null) {
            actionFilter = new IntentFilter();
            actionFilter.addAction("czy.ACTION_WEB_RELOAD");
            actionFilter.addAction("czy.ACTION_WEB_LOAD_VSHOP");
            actionFilter.addAction("czy.ACTION_WEB_PAYOK");
            registerReceiver(actionReceiver, actionFilter);
        }
    }
    private IntentFilter actionFilter;
    /**
     * Handles three actions: reload the current page, open the order list, or open the signed
     * pay-ok page for the order in the broadcast.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals("czy.ACTION_WEB_RELOAD")){
                webView.reload();
            } else if(action.equals("czy.ACTION_WEB_LOAD_VSHOP")){
                webView.loadUrl("http://vshop.shop.example/My/OrderList");
            } else if(action.equals("czy.ACTION_WEB_PAYOK")){
                // A broadcast without the extra gives 0, so the signed URL then carries orderId
                // "0".
                int orderId=intent.getIntExtra("orderId",0);
                Map<String,String> params=new HashMap<>();
                params.put("orderId",orderId+"");
                // The id travels as text, so order 42 becomes the parameter value "42" before
                // signUrl builds the final URL.
                webView.loadUrl(UrlUtils.signUrl("http://vshop.shop.example/Order/OrderPayOk",params));
            }
        }
    };
    @Override
    protected void initViews() {
        setContentView(R.layout.aty_store_preview);
        registerActionReceiver();
    }
    @Override
    protected void initData() {
        // Back button order: close an open page popup first, else step back in WebView history,
        // else close the activity.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing) {
                    webView.loadUrl("javascript:closePopWindow()");
                } else if (webView.canGoBack()) {
                    // Switching to LOAD_CACHE_ELSE_NETWORK before goBack lets the previous page
                    // come from cache; the mode stays in effect for later loads, since only
                    // initData sets LOAD_DEFAULT.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        finishButton = (Button) findViewById(R.id.btnFinish);
        finishButton.setVisibility(View.VISIBLE);
        // Unlike the back button, this closes the activity at once, whatever history the WebView
        // holds.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // The page to open arrives as the "urlStr" extra; a missing or empty value is handled
        // below by a toast and finish.
        String urlStr = getIntent().getStringExtra("urlStr");

        // Page scripts can call the JsBridge methods under the name myObj;
        // shouldOverrideUrlLoading keeps pages from other hosts out of this WebView.
        webView.addJavascriptInterface(new JsBridge(context), "myObj");
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabasePath(context.getFilesDir().getAbsolutePath()
                + "cache/");
        // Enable database
        webSettings.setDatabaseEnabled(true);
        //设置可以自动适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // From API 21 mixed content is blocked by default, so http resources on an https page need
        // this setting; earlier versions allow them without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 允许混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Checked after the WebView is set up but before loading; returning here also skips
        // prepareUploadDir, so no storage credentials are fetched.
        if (TextUtils.isEmpty(urlStr)) {
            AppUtils.showToastResource(R.string.data_fail);
            finish();
            return;
        }
        webView.loadUrl(urlStr);
        //准备上传临时目录
        prepareUploadDir();

    }

    //准备上传临时目录
    private void prepareUploadDir() {
        // If the directory cannot be made, the copies in onActivityResult throw IOException and
        // each such picture is taken off uploadTotal.
        File temporaryPath = new File(tempDir);
        if (!temporaryPath.exists()) {
            temporaryPath.mkdirs();
        }
        // The date is split into parts so the prefix gets year and month in one segment and day in
        // the next: "xall" becomes "xall/YYYYMM/DD/".
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        String[] dateParts = date.split("-");
        String year = dateParts[0];
        String month = dateParts[1];
        String day = dateParts[2];
        // The field is extended in place, so this must run once per activity; a second call would
        // add another date segment after the first.
        uploadPathPrefix = uploadPathPrefix + "/" + year + month + "/" + day + "/";
        AppUtils.logNoOp(">>>" + uploadPathPrefix);
        //获取OSS操作凭证
        fetchOssConfig();
    }

    @Override
    protected void afterCreate() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                popupShowing = false;
                AppUtils.logNoOp("url>>>>"+url);
                try {
                    // 只在WebView内加载本站的http和https链接；其他站点交给浏览器，接触不到myObj
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        String host = Uri.parse(url).getHost();
                        // String.valueOf turns a null current URL into "null", which parses with a
                        // null host, so equalsIgnoreCase fails and the link goes outside. Example:
                        // on a page from a.example, a link to a.example/x stays here, one to
                        // b.example opens externally.
                        if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                            view.loadUrl(url);
                        } else {
                            try {
                                // ActivityNotFoundException means no installed app handles the
                                // link; it is only logged and the link is still consumed.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                }
                return false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppUtils.logNoOp("url>>>>shouldOverrideUrlLoading");
                popupShowing = false;
               return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // 显示web页面的标题
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on every update, so a new page load shows it again after
                // it was hidden at 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                AppUtils.logNoOp("newProgress>>>"+newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits are handled; for IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE getExtra
                // holds the image URL.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    longPressImageUrl = result.getExtra();
                    //获取图片
                    AppUtils.logNoOp(">>>>" + longPressImageUrl);

                    // Before API 23 the storage permission is granted at install, so the dialog
                    // opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //检查权限列表
                        if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE};
                            // Request code 1 is answered in onRequestPermissionsResult, which
                            // opens the dialog for longPressImageUrl if granted.
                            requestPermissions(permissions, 1);
                        } else {
                            //显示界面
                            SavePicDialog.show(context, longPressImageUrl);
                        }
                    } else {
                        //显示界面
                        SavePicDialog.show(context, longPressImageUrl);
                    }
                }
                // The long press is consumed in every case, images or not, so the WebView's own
                // long-press handling never runs.
                return true;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; every other event returns false and reaches the
                // activity, where onKeyDown applies the same popup-then-history order.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && popupShowing) {
                        webView.loadUrl("javascript:closePopWindow()");
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Image list saved by onSaveImages for request code 3, and the number saved by onCallPhone for
     * request code 4, so the permission callback can finish the action.
     */
    private String[] pendingImageUrls;
    private String phoneNumber;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logNoOp(">>>权限回调");
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SavePicDialog.show(context, longPressImageUrl);
                } else {
                    AppUtils.showToast("该功能需要读写（存储）权限，请在下次一次操作中允许该权限！");
                }
                break;
            case 3:
                boolean granted = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    AppUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    downloadImages(pendingImageUrls);
                }
                break;
            case 4:
                //执行拨打电话功能
                boolean callGranted = ContextCompat.checkSelfPermission(context, CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                if (!callGranted) {
                    //无拨打电话权限
                    AppUtils.showToastResource(R.string.not_call_phone);
                } else {
                    // Dials the number stored by onCallPhone, since the dialog's own copy is gone
                    // by the time the user answers the permission prompt.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && popupShowing) {
            webView.loadUrl("javascript:closePopWindow()");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picker result and the temp copies built from it; productImages is cleared on each result, so
     * only the latest selection is uploaded.
     */
    private ArrayList<Media> selectedMedia;
    private List<ProductImage> productImages = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the media picker's result code is checked here; the request code is checked after
        // copying, so copies are made for any request returning this code.
        if (resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            productImages.clear();
            // uploadTotal is set only for a non-empty selection; an empty one leaves it unchanged
            // and uploads nothing.
            if (selectedMedia != null && selectedMedia.size() > 0) {
                uploadTotal = selectedMedia.size();
            }
            for (Media media : selectedMedia) {
                File file = new File(media.path);
                String fileName = file.getName();
                int idx = fileName.indexOf(".");
                // Suffix runs from the last dot: "IMG_1.jpg" gives ".jpg", a name with no dot
                // gives "".
                String sfx = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                String uuidName = UUID.randomUUID() + sfx;
                // Removing the UUID's hyphens leaves 32 hex characters plus the suffix, so each
                // copy gets a fresh name in the temp directory and in storage.
                String newName = uuidName.replace("-", "");
                AppUtils.logNoOp(">>>" + file.getAbsolutePath());
                File tempFile = new File(tempDir + "/" + newName);
                try {
                    FileUtils.copyFile(file, tempFile);
                    AppUtils.logNoOp(">>>" + tempFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy lowers the expected total. Example: two pictures picked, both
                    // fail: 2 to 1 to 0, and the page gets UploadSuccess with an empty list at
                    // once.
                    uploadTotal--;
                    if (uploadTotal == 0) {
                        webView.loadUrl("javascript:UploadSuccess('" + jsCallbackId + "',[])");
                    }
                    continue;
                }
                ProductImage image = new ProductImage();
                image.setImagePath(tempFile.getAbsolutePath());
                image.setImageName(tempFile.getName());
                productImages.add(image);
            }
            if (requestCode == UPLOAD_REQUEST_CODE) {
                // The Handler belongs to the current (main) thread; after 50 ms each copied file
                // is sent as it is under prefix plus its generated name.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        for (int i = 0; i < productImages.size(); i++) {
                            // 上传图片
                            uploadImage(uploadPathPrefix + productImages.get(i).getImageName(), productImages.get(i).getImagePath(), productImages.get(i));
                        }
                    }
                }, 50);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //按比例缩放图片
    public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        // createBitmap可能直接返回原图，此时不能回收
        if (newBM != origin) {
            origin.recycle();
        }
        return newBM;
    }

    //压缩并上传文件
    public void compressAndUpload(String filePath, ProductImage image) {
        // 对图片进行压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, so rawBitmap is null here and outWidth/outHeight
        // carry the dimensions.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap rawBitmap = BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;

        AppUtils.logNoOp("w>>>>" + w);
        int sampleSize = 0;
        if (w > 1024) {
            double scale = w / 1024f;
            // Sample size is the power of two at or above width/1024. Example: width 3000 gives
            // 2.93, log2 1.55, ceil 2, size 4, so the decode is 750 wide and scaleBitmap then
            // stretches it to 1024.
            sampleSize = (int) Math.pow(2, Math.ceil(Math.log(scale) / Math.log(2)));
            AppUtils.logNoOp("size>>>>" + sampleSize);
        }
        // For widths up to 1024 this stays 0, which BitmapFactory treats as 1 (no subsampling).
        options.inSampleSize = sampleSize; // 设置缩放比例
        AppUtils.logNoOp("srcPath>>>>" + filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap != null && !bitmap.isRecycled()) {
            if (w > 1024) {
                bitmap = scaleBitmap(bitmap, (int) 1024f);
            }
            //把压缩后的数据存放到baos中
            // 获取图片旋转角度
            BitmapRotator rotator = new BitmapRotator();
            // The angle is read by BitmapRotator from the file at filePath and applied to the
            // decoded bitmap.
            int degree = rotator.getRotation(filePath);
            bitmap = rotator.rotate(degree, bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most JPEG detail; size is reduced by the width limit, not by
            // compression.
            int quality = 100;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                try {
                    // The re-encoded image replaces the file at filePath, so the upload below
                    // sends the shrunk version.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        baos.writeTo(fos);
                    } finally {
                        fos.close();
                    }

                    File file = new File(filePath);
                    uploadImage(uploadPathPrefix + file.getName(), filePath, image);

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
        } else {
            // Reached when the decode gives no bitmap, such as an unreadable or non-image file.
            AppUtils.showToast("该图片无法设置为头像");
        }
    }

    // 第三方分享内容
    private String shareTitle;// 分享标题
    private String shareBody;// 分享内容
    private String shareImageUrl;// 分享图片网址
    private String shareUrl;// 分享链接
    // 分享回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.showToast("分享取消");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    private void showShareBoard() {
        // The board offers exactly these four platforms; the tap is handled by shareBoardListener.
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        new ShareAction(this)
                .setDisplayList(platforms)
                .setShareboardclickCallback(shareBoardListener)
                .open();
    }

    // 分享板回调
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareType) {
            UMImage thumb = new UMImage(WebGoodsActivity.this, shareImageUrl);
            if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
                // This changes the field itself: with title "A" and body "B" it becomes "AB", and
                // stays so until onShareInfo sets it again.
                shareTitle = shareTitle + shareBody;
            }
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);
            web.setThumb(thumb);
            web.setDescription(shareBody);
            new ShareAction(WebGoodsActivity.this)
                    .setPlatform(shareType).setCallback(shareListener)
                    .withMedia(web).share();
        }
    };

    /**
     * Temp copies for upload live under external storage; prepareUploadDir creates the directory.
     */
    private String tempDir = Environment.getExternalStorageDirectory() + "/Czy/temporary/";
    /**
     * Object key prefix; prepareUploadDir appends the date folders and uploadImage appends the
     * file name.
     */
    private String uploadPathPrefix = "xall";

    /**
     * Empty or null lists only toast; otherwise ImageShare downloads the images starting at index
     * 0, and its completion callback does nothing here.
     */
    private void downloadImages(String[] imageUrls) {
        if (imageUrls == null || imageUrls.length == 0) {
            AppUtils.showToast("没有可下载图片");
            return;
        }
        ImageShare share = new ImageShare(this);
        share.setListener(new ImageShare.ShareCallback() {
            @Override
            public void onComplete() {
            }
        });
        share.downloadAndShare(imageUrls, 0);
    }



    private OSS ossClient;
    private OssConfig ossConfig;

    // 获取临时操作oss的身份凭证
    private void fetchOssConfig() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        StringRequest request = new StringRequest(
                "https://api.shop.example/api/oss/getassumerole",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // The data field of the response is itself JSON and is parsed
                                // again into OssConfig; a fresh main-looper handler is made before
                                // the client so upload callbacks use it.
                                ossConfig = JsonUtils.fromJson(resultData.getData(), OssConfig.class);
                                if (ossConfig != null) {
                                    uploadHandler = new MainLooperHandler(Looper.getMainLooper());
                                    initOssClient(ossEndpoint, "czyimage", imageDecoder);
                                }
                            } else {
                                AppUtils.showToast(resultData.getMessage());
                            }
                        } else {
                            AppUtils.showToast("没有获取到属性");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            // A 401 starts a token refresh, but this request is not retried, so
                            // credentials stay missing until the activity is opened again.
                            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                TokenRefresher.refreshToken(context);
                            }
                        }
                        AppUtils.showToastResource(R.string.data_fail);
                    }


                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

        };

        MyApplication.getSharedInstance().addToRequestQueue(request);

    }


    private OssUploader imageUploader;

    // 构造client实例，并初始化imageUploader实例
    public void initOssClient(final String endpoint, final String bucket, BitmapDecoder decoder) {
        //设置Debug模式，打印所有的日志
        OSSLog.enableLog();

        //STS鉴权模式
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), ossConfig.getSecurityToken());

        //网络配置
        ClientConfiguration conf = new ClientConfiguration();
        // Times are in milliseconds: 15000 to connect and 120000 for socket reads.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(2 * 60 * 1000); // socket超时2分钟
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // An endpoint given as an IP (api.base) is sent the bucket's own host name as its Host header.
        conf.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getHost());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on a new thread, so imageUploader stays null until this thread ends, and
                // uploads started before then take the failure path in uploadImage.
                ossClient = new OSSClient(getApplicationContext(), MyApplication.rewriteUrl(endpoint), credentialProvider, conf);
                imageUploader = new OssUploader(ossClient, bucket, decoder);
                imageUploader.setCallbackUrl(ossCallbackUrl);
            }
        }).start();

    }

    private BitmapDecoder imageDecoder;

    /**
     * Upload state shared by all callbacks of one batch: finished uploads (success or failure),
     * expected total, object keys still counted as stored, and the JS array text sent to the page.
     */
    private int uploadedCount;
    private int uploadTotal;
    String uploadResult;
    private List<String> uploadedNames=new ArrayList<>();
    // 构造上传回调
    public OssUploadTask<PutObjectRequest, PutObjectResult> createUploadCallback(final ProductImage image) {
        return new OssUploadTask(uploadHandler, image) {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // The uploads end on OSS's own threads: one at a time, so that none of the counts is lost.
                synchronized (WebGoodsActivity.this) {
                    onUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
                }
            }
            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                synchronized (WebGoodsActivity.this) {
                    onUploadFailure((PutObjectRequest) request, clientException, serviceException);
                }
            }
            // 上传成功的回调
            public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds a JS array literal from the keys: one key "a" gives "['a']", keys a, b, c
                // give "['a','b','c']". Failures remove their keys, so the finished list holds
                // only stored objects.
                uploadedCount++;
                if (uploadedCount == uploadTotal) {
                    // 返回处理结果给网页
                    uploadResult = "";
                    if (uploadedNames.size() == 1) {
                        uploadResult = "['" + uploadedNames.get(0) + "']";
                    } else {
                        for (int i = 0; i < uploadedNames.size(); i++) {
                            if (i == 0) {
                                uploadResult = uploadResult + "['" + uploadedNames.get(i);
                            } else if (i == (uploadedNames.size() - 1)) {
                                uploadResult = uploadResult + "','" + uploadedNames.get(i) + "']";
                            } else {
                                uploadResult = uploadResult + "','" + uploadedNames.get(i);
                            }
                        }
                    }
                    // The WebView must be called on the main thread, while this callback runs on
                    // an upload thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logNoOp("imgStr>>>" + "javascript:UploadSuccess('" + jsCallbackId + "'," + uploadResult + ")");
                            webView.loadUrl("javascript:UploadSuccess('" + jsCallbackId + "'," + uploadResult + ")");
                        }
                    });

                }
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                String objKey = request.getObjectKey();
                String eTag = result.getETag();
                String requestId = result.getRequestId();
                String callbackResult = result.getServerCallbackReturnBody();
                // Dismisses the loading indicator through postCallbacks; the failure slot is null
                // here.
                postCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp(">>>上传成功");
                    }
                }, null);
                super.onSuccess(request, result);
            }

            // 上传失败的回调
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The failed key comes out so the page gets only stored objects. Example: keys a,
                // b, c with b failing ends as "['a','c']".
                uploadedNames.remove(request.getObjectKey());
                uploadedCount++;
                if (uploadedCount == uploadTotal) {
                    // 返回处理结果给网页
                    uploadResult = uploadedNames.isEmpty() ? "[]" : "";
                    if (uploadedNames.size() == 1) {
                        uploadResult = "['" + uploadedNames.get(0) + "']";
                    } else {
                        for (int i = 0; i < uploadedNames.size(); i++) {
                            if (i == 0) {
                                uploadResult = uploadResult + "['" + uploadedNames.get(i);
                            } else if (i == (uploadedNames.size() - 1)) {
                                uploadResult = uploadResult + "','" + uploadedNames.get(i) + "']";
                            } else {
                                uploadResult = uploadResult + "','" + uploadedNames.get(i);
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logNoOp("imgStr>>>" + "javascript:UploadSuccess('" + jsCallbackId + "'," + uploadResult + ")");
                            webView.loadUrl("javascript:UploadSuccess('" + jsCallbackId + "'," + uploadResult + ")");
                        }
                    });
                }

                LoadingHelper.dismiss();
                // Request exception
                String info = "";
                AppUtils.logNoOp(">>>上传失败");
                // When both exceptions are present, info keeps the service exception's text.
                if (clientException != null) {
                    // Client exception
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }

                postCallbacks(
                        null,
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        }
                );
                super.onFailure(request, clientException, serviceException);
            }

        };
    }

    /**
     * Progress is computed in long arithmetic: 512000 of 2048000 bytes gives 25, logged through
     * the handler.
     */
    private class ProgressCallbackFactory<T> {
        public ProgressCallback<T> createProgressCallback() {
            return new ProgressCallback<T>(uploadHandler) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    int percent = (int) (currentSize * 100 / totalSize);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logNoOp("进度: " + String.valueOf(percent) + "%");
                        }
                    });
                    super.onProgress(request, currentSize, totalSize);
                }
            };
        }
    }

    /**
     * Replaced by a new main-looper handler when credentials arrive in fetchOssConfig.
     */
    private MainLooperHandler uploadHandler = new MainLooperHandler(Looper.getMainLooper());

    // 构造上传请求，填充必要的字段。
    private void uploadImage(String objectKey, String filePath, ProductImage image) {
        AppUtils.logNoOp("path>>>" + filePath);
        // The key is recorded before any check so that every failure path below can remove it
        // again.
        uploadedNames.add(objectKey);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            LoadingHelper.dismiss();
            // Counted as a failed upload, so that the page still gets its result.
            createUploadCallback(image).onFailure(new PutObjectRequest(null, objectKey, filePath), null, null);
            return;
        }
        final OssUploadTask<PutObjectRequest, PutObjectResult> uploadCallback = createUploadCallback(image);

        if (imageUploader != null) {
            imageUploader.upload(objectKey, filePath, uploadCallback, new ProgressCallbackFactory().createProgressCallback());
        } else {
            // No storage credentials: counted as a failed upload too.
            uploadCallback.onFailure(new PutObjectRequest(null, objectKey, filePath), null, null);
        }
    }

    /**
     * Fetches one bargain item by id and opens order submission with it as a single product, plus
     * the activity price, id and type; source 0 is passed as the order origin.
     */
    private void loadBargainGoods(int goodsId) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        String urlSuffix = "?goodsId=" + goodsId;
        StringRequest request = new StringRequest(
                "https://api.shop.example/api/NGoods/GetBargainBuyGoods" + urlSuffix,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            //返回结果
                            AppUtils.logNoOp("response>>>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                Goods goods = JsonUtils.fromJson(resultData.getData(), Goods.class);
                                List<ProductModel> products = new ArrayList<>();
                                ProductModel productModel = new ProductModel();
                                productModel.setGoods_name(goods.getGoodsName());// 商品名称
                                productModel.setGoods_id(goods.getGoodsId());// 商品Id
                                productModel.setProduct_id(goods.getProductId());// 货品ID
                                productModel.setSaleprice(goods.getSalePrice());// 销售价
                                productModel.setCost_price(goods.getCostPrice());// 成本价格
                                productModel.setActivityNums(goods.getNums());// 购买数量
                                productModel.setImg_default(goods.getImgDefault());// 商品默认图
                                productModel.setSupplier_id(goods.getUserId());
                                productModel.setProduct_sn(goods.getGoodsSn());
                                productModel.setPcate_id(goods.getPcateId());
                                products.add(productModel);

                                Intent intent = new Intent(context, OrderSubmitActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("source", 0);// 订单来源
                                bundle.putDouble("amount", goods.getAmount());// 活动价格
                                bundle.putInt("activity_id", goods.getActivityId());
                                bundle.putInt("activity_type", goods.getActivityType());
                                bundle.putParcelableArrayList("products",
                                        (ArrayList<? extends Parcelable>) products);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                AppUtils.showToast(resultData.getMessage());
                            }
                        } else {
                            AppUtils.showToastResource(R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingHelper.dismiss();
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                TokenRefresher.refreshToken(context);
                            }
                        }
                        // On a request error the dialog offers only OK, which closes this
                        // activity.
                        DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
                                .setTitle("数据异常")
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        builder.hideCancel();
                        builder.show();
                    }
                }

        )

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }


        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Detaching both clients before the cache is cleared keeps callbacks from reaching this
     * activity while it closes.
     */
    @Override
    public void onDestroy() {

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

        if (webView != null) {
            webView.clearCache(true);
        }

        if (actionReceiver != null) {
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is caught, and the field is nulled so this runs once.
                unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            actionReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onShareInfo(String jsonData) {
        try {
            AppUtils.logNoOp(">>>" + jsonData);
            JSONObject shareInfo = new JSONObject(jsonData);
            shareTitle = shareInfo.getString("title");
            shareBody = shareInfo.getString("body");
            shareImageUrl = shareInfo.getString("imgUrl");
            shareUrl = shareInfo.getString("url");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareBoard();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallPhone(String phoneNumbers) {
        AppUtils.logNoOp(">>>" + phoneNumbers);
        // Stored before the empty check so the permission callback for code 4 can dial it.
        phoneNumber = phoneNumbers;
        if (TextUtils.isEmpty(phoneNumbers)) {
            return;
        }
        new DeleteDialogBuilder(context).build()
                .setTitle("温馨提示")
                .setContent("是否拨打该联系人电话" + phoneNumbers)
                .setOkText("拨打")
                .setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later a missing CALL_PHONE grant requests it with code 4 and
                // returns; onRequestPermissionsResult places the call if it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean granted=checkSelfPermission(CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        String[] permissions=new String[]{CALL_PHONE};
                        requestPermissions(permissions,4);
                        return;
                    }else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumbers));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumbers));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        })
        .show();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onSaveImages(String[] imageUrls) {

        if (imageUrls == null || imageUrls.length == 0) {
            AppUtils.showToast("图片地址错误");
            return;
        }
        pendingImageUrls = imageUrls;
        boolean granted = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 3);
            return;
        }
        downloadImages(imageUrls);
    }

    @Override
    public void onPopupStateChanged(int isShow) {
        AppUtils.logNoOp("isShow>>>" + isShow);
        if (isShow == 1) {
            popupShowing = true;
        } else {
            popupShowing = false;
        }
    }

    @Override
    public void onUploadStart(String callbackId) {
        jsCallbackId = callbackId;
        uploadedNames.clear();
        uploadedCount = 0;
        jsCallbackId = callbackId;
        // The pictures come from the media picker; onActivityResult uploads them.
        startActivityForResult(new Intent(context, PickerActivity.class).putExtra("select_mode", 100), UPLOAD_REQUEST_CODE);
    }

    //js端接口回调ID
    private String jsCallbackId;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

}
