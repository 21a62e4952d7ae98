/*
 * Collects a member's verification form: company name, ID card number, region, address and three
 * photos (ID card front, ID card back, business licence). Starting values come from intent extras.
 * Each photo is uploaded to an OSS bucket as soon as it is chosen, and the form is then posted to
 * the server as JSON. initData binds views, reads extras, builds a date-based object-key prefix
 * and fetches temporary OSS credentials over Volley; a good reply builds the uploader on a
 * background thread. An upload label opens a camera/gallery dialog, which checks permissions and
 * launches an activity whose result onActivityResult turns into an object key and an upload.
 * filePath and fileName carry the camera target between takePhoto and onActivityResult, and
 * uploads are skipped until ossUploader exists.
 */
package com.example.online;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.upload.BitmapDecoder;
import com.ralmerex.upload.MainLooperHandler;
import com.ralmerex.upload.OssUploadTask;
import com.ralmerex.upload.OssUploader;
import com.ralmerex.upload.ProgressCallback;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.FileUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.set.SelectRegionActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData calls findViewById on the layout set in initViews, so the base activity must run
 * initViews before initData; afterCreate attaches listeners to views that initData looks up.
 */
public class AuthenticationActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 请填写真实的OssServer的URL。
    private static final String ossServerUrl = "http://oss-demo.aliyuncs.com:23450";
    // 这里是region对应的endpoint
    private static final String ossEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";

    /**
     * The same code is passed to requestPermissions and to startActivityForResult, so both a
     * permission answer and the later activity result route back to the matching slot. Pick codes
     * (11, 22, 33) never collide with camera codes (1, 2, 3).
     */
    public static final int REQUEST_TAKE_PHOTO_ZM = 1; //拍照-身份证正面
    public static final int REQUEST_TAKE_PHOTO_FM = 2; //拍照-身份证反面
    public static final int REQUEST_TAKE_PHOTO_LICENCE = 3; //拍照-营业执照
    public static final int REQUEST_PICK_ZM = 11; //相册选取-身份证正面
    public static final int REQUEST_PICK_FM = 22; //相册选取-身份证反面
    public static final int REQUEST_PICK_LICENCE = 33; //相册选取-营业执照

    private Dialog zmDialog;
    private Dialog fmDialog;
    private Dialog licenceDialog;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private TextView uploadZmText;
    private TextView uploadFmText;
    private TextView uploadLicenceText;
    private ImageView cardZmImageView;
    private ImageView cardFmImageView;
    private ImageView licenceImageView;
    private ClearEditText companyNameInput;		//公司名称
    private ClearEditText cardNoInput;          //身份证号
    private ClearEditText companyAddressInput;	//详细地址
    private Button submitButton;
    private TextView refuseReasonText;

    /**
     * Taken from the "memberId" extra, 0 when absent, and sent unchanged in the submit payload.
     */
    private int memberId; //用户ID
    /**
     * Never reassigned here, so submit always sends mRole 1.
     */
    private int mRole = 1;//角色
    /**
     * Defaults to -2, the same default loadIntentData passes to getIntExtra, so a missing extra
     * leaves it unchanged.
     */
    private int shopState = -2; //店家审核状态
    private String refuseReason; //驳回原因
    private int regionId; //地址编号
    private String companyName; //公司名称
    private String idCardNo;  //身份证号码
    private String companyAddress; //公司地址
    private String companyRegionsDesc; //公司区域
    private int mbmState; //驳回状态
    /**
     * Holds an object key, not a full URL: initially from the intent, later replaced by
     * ossDirPrefix plus the new file name. It is shown with urlPrefix in front and sent as-is in
     * submit.
     */
    private String idCardFrontUrl; //身份证正面
    private String idCardBackUrl;  //身份证反面
    private String licenceUrl; //营业执照
    /**
     * Only takePhoto assigns this, to hand it to the camera as EXTRA_OUTPUT.
     */
    private android.net.Uri photoUri;
    /**
     * Written by takePhoto and by the gallery branches of onActivityResult; the camera branches
     * read it back because the camera result carries no path.
     */
    private String filePath;
    private String fileName;
    private OSS ossClient;
    private OssConfig ossConfig; //oss配置
    private MainLooperHandler mainHandler;
    private BitmapRotator imagePathResolver; //图片路径解析类
    private String urlPrefix;  //返回URL前辍
    /**
     * Destination for gallery copies; created in loadIntentData and deleted in onDestroy.
     */
    private String tempDir = android.os.Environment.getExternalStorageDirectory() + "/Shopapp/temporary/";
    /**
     * Starts as "xall" and is extended exactly once in loadIntentData to "xall/yyyyMM/dd/". A
     * second call would append another date segment.
     */
    private String ossDirPrefix = "xall";
    private OssUploader ossUploader;
    /**
     * Each slot stays null until a photo is chosen; submit re-uploads a non-null slot whose
     * isPost() is false.
     */
    private ProductImage zmImage;
    private ProductImage fmImage;
    private ProductImage licenceImage;

    @Override
    protected void initViews() {
        // Only sets the layout; view lookups happen later in initData.
        setContentView(R.layout.aty_authentication);
    }

    @Override
    protected void initData() {
        titleView.setText("实名认证");
        refuseReasonText = findViewById(R.id.tvRefuseReason);
        companyNameInput = findViewById(R.id.etCompanyName);
        cardNoInput = findViewById(R.id.etCardNo);
        companyAddressInput = findViewById(R.id.etCompanyAddress);
        addressLayout = findViewById(R.id.rlAddress);
        addressText = findViewById(R.id.tvAddress);
        uploadZmText = findViewById(R.id.tvUploadZm);
        uploadFmText = findViewById(R.id.tvUploadFm);
        uploadLicenceText = findViewById(R.id.tvUploadYyzz);
        cardZmImageView = findViewById(R.id.ivCardZm);
        cardFmImageView = findViewById(R.id.ivCardFm);
        licenceImageView = findViewById(R.id.ivYyzz);
        submitButton = findViewById(R.id.btnSubmit);

        // Must follow the findViewById calls above, because it writes intent values into those
        // views.
        loadIntentData();
    }

    private void loadIntentData() {
        // Extra keys are read exactly as spelled; an absent int extra yields the given default and
        // an absent string yields null.
        shopState = getIntent().getIntExtra("shopState",-2);
        mbmState = getIntent().getIntExtra("mbmState",0);
        companyName = getIntent().getStringExtra("companyName");
        AppUtils.logNoOp("shopState>>>>" + shopState);
        AppUtils.logNoOp("companyName>>>>" + companyName);
        memberId = getIntent().getIntExtra("memberId",0);
        idCardNo = getIntent().getStringExtra("idcardNo");
        regionId = getIntent().getIntExtra("companyRegionid",0);
        companyAddress = getIntent().getStringExtra("companyAddress");
        companyRegionsDesc = getIntent().getStringExtra("companyRegionsDesc");
        refuseReason = getIntent().getStringExtra("refuseReason");
        urlPrefix = getIntent().getStringExtra("urlPreFix");
        idCardFrontUrl = getIntent().getStringExtra("idcardZhenurl");
        idCardBackUrl = getIntent().getStringExtra("idcardFanurl");
        licenceUrl = getIntent().getStringExtra("licenceUrl");

        // Each view is written only when its value is non-empty, so the layout's own defaults show
        // otherwise.
        if(!TextUtils.isEmpty(refuseReason)) {
            refuseReasonText.setText(refuseReason);
            refuseReasonText.setVisibility(View.VISIBLE);
        } //显示驳回原因

        if(!TextUtils.isEmpty(companyName)) {
            companyNameInput.setText(companyName);
        }

        if(!TextUtils.isEmpty(idCardNo)) {
            cardNoInput.setText(idCardNo);
        }

        if(!TextUtils.isEmpty(companyRegionsDesc)) {
            addressText.setText(companyRegionsDesc);
        }

        if(!TextUtils.isEmpty(companyAddress)) {
            companyAddressInput.setText(companyAddress);
        }

        if(!TextUtils.isEmpty(idCardFrontUrl)) {
            // The displayed image URL is urlPrefix followed by the stored key, e.g. prefix ".../"
            // plus "xall/yyyyMM/dd/abc.jpg".
            ImageLoader.load(context,urlPrefix + idCardFrontUrl,cardZmImageView);
        }

        if(!TextUtils.isEmpty(idCardBackUrl)) {
            ImageLoader.load(context,urlPrefix + idCardBackUrl,cardFmImageView);
        }

        if(!TextUtils.isEmpty(licenceUrl)) {
            ImageLoader.load(context,urlPrefix + licenceUrl,licenceImageView);
        }

        // Creates the temp directory up front so FileUtils.copyFile in the gallery branches has an
        // existing parent directory.
        File f = new File(tempDir);

        if(!f.exists()) {
            f.mkdirs();
        }

        // The "yyyy-MM-dd" pattern always yields three hyphen-separated parts, so indexes 0 to 2
        // are present.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(new Date());
        String[] array = currentDate.split("-"); //截取日前字符串

        String folderYear = array[0]; //拿到文件夹年
        String folderMonth = array[1]; //拿到文件夹月
        String folderDay = array[2];  //拿到文件夹日
        ossDirPrefix += "/" + folderYear + folderMonth + "/" + folderDay + "/"; //拼接为xall/yyyyMM/dd/

        // Used here only for getPathFromUri, which turns a gallery content Uri into a file path.
        imagePathResolver = new BitmapRotator();
        // Runs last; until its reply arrives and the init thread finishes, ossUploader is null and
        // uploadImage does nothing.
        requestOssConfig(); //请求OSS配置
    }

    /**
     * 请求OSS配置
     */
    private void requestOssConfig () {
        // Offline, the config is never fetched on this screen, so ossUploader stays null and photo
        // uploads are skipped.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network); //提示无网络
            return;
        }

        // This StringRequest constructor issues a GET; the reply is a ResultData envelope whose
        // data field is itself JSON.
        StringRequest stringRequest = new StringRequest("http://api.shopapp.example/api/oss/getassumerole", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：");
                    // The envelope is parsed first; its data string is then parsed again into
                    // OssConfig, which supplies the STS key id, secret and token.
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        ossConfig = JsonUtils.fromJson(resultData.getData(), OssConfig.class);
                        if (ossConfig != null) {
                            // mainHandler is created before initOssClient so the upload and
                            // progress callbacks built later always receive a non-null handler.
                            mainHandler = new MainLooperHandler(Looper.getMainLooper());
                            // The bucket name is fixed here and no BitmapDecoder is passed, so
                            // OssUploader gets null for it.
                            initOssClient(ossEndpoint, "shopappimage", null);
                        }
                    } else {
                        AppUtils.showToast(resultData.getMessage());
                    }
                } else {
                    AppUtils.showToast("没有获取到属性");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A 401 only triggers a token refresh; this request is not retried, and the
                // failure toast below still shows.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 401处理！
                    TokenRefresher.refreshToken(context); //刷新token
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {

            // The header is built when Volley sends the request, so it uses whatever access token
            // PrefsStore holds at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        // Queued on the application-wide Volley queue; the listeners above run later, after
        // initData has returned.
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 初始化OSSClient
     */
    public void initOssClient(String ossEndpoint, String ossBucket, final BitmapDecoder bitmapDecoder) {
        // Turns on the OSS SDK's own logging for every client built afterwards.
        OSSLog.enableLog();

        final String endpoint = ossEndpoint;
        final String bucket = ossBucket;

        // The credentials are fixed when the client is built; they come from the config fetched in
        // requestOssConfig.
        final OSSCredentialProvider credentials = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), ossConfig.getSecurityToken());

        final ClientConfiguration conf = new ClientConfiguration();
        // Connection timeout 15 000 ms, socket timeout 120 000 ms, at most 5 parallel requests and
        // 2 retries per failed request.
        conf.setConnectionTimeout(15 * 1000); // 连接超时 15s.
        conf.setSocketTimeout(2 * 60 * 1000); // socket超时 2分钟.
        conf.setMaxConcurrentRequest(5); // 最大并发请求数.
        conf.setMaxErrorRetry(2); // 失败后最大重试次数.
        // An endpoint given as an IP (api.base) is sent the bucket's own host name as its Host header.
        conf.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getHost());

        // Client construction runs off the main thread. ossClient and ossUploader are assigned
        // only when run() finishes, and uploadImage checks ossUploader for null before use.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The client receives the endpoint after MyApplication.rewriteUrl, while the Host
                // header above is built from the original endpoint's host.
                ossClient = new OSSClient(getApplicationContext(), MyApplication.rewriteUrl(endpoint), credentials, conf);
                ossUploader = new OssUploader(ossClient, bucket, bitmapDecoder);
                // Every upload made by this uploader is given ossServerUrl as its callback URL.
                ossUploader.setCallbackUrl(ossServerUrl);
            }
        });
        initThread.start();
    }

    @Override
    protected void afterCreate() {
        // All five targets share onClick, which dispatches on view id.
        addressLayout.setOnClickListener(this);
        uploadZmText.setOnClickListener(this);
        uploadFmText.setOnClickListener(this);
        uploadLicenceText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View view) {
        // The network check gates every click, so offline even opening a photo dialog or the
        // region picker is refused.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network); //提示无网络
            return;
        }

        switch(view.getId()) {
            case R.id.rlAddress: //地址
                // Started with startActivity, not for a result; the chosen region is read back in
                // onNewIntent. The flag value -222 is passed as the "flag" extra.
                startActivity(new Intent(context, SelectRegionActivity.class)
                      .putExtra("flag",regionRequestFlag));

                break;
            case R.id.btnSubmit: //提交
                submit();
                break;
            case R.id.tvUploadZm: //上传身份证正面
                showZmDialog();
                break;
            case R.id.tvUploadFm: //上传身份证反面
                showFmDialog();
                break;
            case R.id.tvUploadYyzz: //上传营业执照
                showLicenceDialog();
                break;
        }
    }
    /**
     * An instance field, so its use in onClick works even though it is declared after it.
     */
    private final int regionRequestFlag = -222; //设置区域ID

    /**
     * 提交
     */
    private void submit() {
        // Only the company name and ID number are required; photos and address are not checked.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network); //提示无网络
            return;
        }

        if(TextUtils.isEmpty(companyNameInput.getText().toString())) {
            AppUtils.showToast("请输入公司名称！");
            return;
        }

        if(TextUtils.isEmpty(cardNoInput.getText().toString())) {
            AppUtils.showToast("请输入身份证号！");
            return;
        }

        // These uploads are asynchronous and do not delay the POST below, which sends the keys
        // already stored in the URL fields.
        if(zmImage != null && !zmImage.isPost()) {  //上传身份证正面
            uploadImage(idCardFrontUrl, zmImage.getImagePath(),zmImage);
        }

        if(fmImage != null && !fmImage.isPost()) {  //上传身份证反面
            uploadImage(idCardBackUrl, fmImage.getImagePath(),fmImage);
        }

        if(licenceImage != null && !licenceImage.isPost()) { //上传营业执照
            uploadImage(licenceUrl,licenceImage.getImagePath(),licenceImage);
        }

        // org.json removes a key when put with a null value, so a photo that was never chosen and
        // had no intent value is left out of the payload.
        JSONObject json = new JSONObject();
        try {
            json.put("memberId",memberId);
            json.put("mRole",mRole);
            json.put("companyname",companyNameInput.getText().toString());
            json.put("idcardno",cardNoInput.getText().toString());
            json.put("idcardZhenurl",idCardFrontUrl);
            json.put("idcardFanurl",idCardBackUrl);
            json.put("licenceUrl",licenceUrl);

            AppUtils.logNoOp(">>>" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading indicator is dismissed first thing in both the success and error listeners.
        LoadingHelper.show(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.shopapp.example/api/member/perfectinfo", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LoadingHelper.dismiss();
                if(jsonObject == null)
                    return;

                AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());

                if(!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);

                    if(resultData == null) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }

                    // On success the screen closes; the server message is shown either way.
                    if(resultData.isSuccess()) {
                        finish();
                    }
                    AppUtils.showToast(""+resultData.getMessage());
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                // Errors map to toasts: no error object gives data_fail, no response or no body
                // gives not_network, and any other response gives data_fail.
                if(volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if(volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                if(volleyError.networkResponse.data == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                AppUtils.showToastResource(R.string.data_fail);
            }
        });

        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 选择身份证正面
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showZmDialog() {
        // The dialog is built once and reused on later clicks. Each choice dismisses it, then
        // either proceeds or asks for a permission under its own request code, which
        // onRequestPermissionsResult uses to resume the same action.
        if (zmDialog == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            View takePictureText = v.findViewById(R.id.tvPaizhao);
            View chooseImageText = v.findViewById(R.id.tvChooseImg);

            takePictureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zmDialog.dismiss();

                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.CAMERA};
                        // requestPermissions is an API 23 Activity method, hence the RequiresApi
                        // annotation on this method.
                        requestPermissions(perms,REQUEST_TAKE_PHOTO_ZM);
                    } else {
                        takePhoto(REQUEST_TAKE_PHOTO_ZM);
                    }

                }
            });

            chooseImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zmDialog.dismiss();

                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // The gallery choice asks for storage permission under REQUEST_PICK_ZM,
                        // and its result resumes pickImage.
                        requestPermissions(perms,REQUEST_PICK_ZM);
                    } else {
                        pickImage(REQUEST_PICK_ZM);
                    }
                }
            });

            zmDialog = new Dialog(context, R.style.AlertDialogStyle);
            zmDialog.setContentView(v);

            Window dialogWindow = zmDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);

        }

        zmDialog.show();
    }

    /**
     *  选择身份证反面
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFmDialog() {
        // Same structure as showZmDialog, bound to the FM request codes and to fmDialog.
        if (fmDialog == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            View takePictureText = v.findViewById(R.id.tvPaizhao);
            View chooseImageText = v.findViewById(R.id.tvChooseImg);

            takePictureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fmDialog.dismiss();
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.CAMERA};
                        requestPermissions(perms,REQUEST_TAKE_PHOTO_FM);
                    } else {
                        takePhoto(REQUEST_TAKE_PHOTO_FM);
                    }

                }
            });

            chooseImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fmDialog.dismiss();

                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(perms,REQUEST_PICK_FM);
                    } else {
                        pickImage(REQUEST_PICK_FM);
                    }
                }
            });

            fmDialog = new Dialog(context, R.style.AlertDialogStyle);
            fmDialog.setContentView(v);

            Window dialogWindow = fmDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);

        }

        fmDialog.show();
    }

    /**
     * 选择营业执照
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showLicenceDialog() {
        // Same structure as showZmDialog, bound to the licence request codes and to licenceDialog.
        if (licenceDialog == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            View takePictureText = v.findViewById(R.id.tvPaizhao);
            View chooseImageText = v.findViewById(R.id.tvChooseImg);

            takePictureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    licenceDialog.dismiss();
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.CAMERA};
                        requestPermissions(perms,REQUEST_TAKE_PHOTO_LICENCE);
                    } else {
                        takePhoto(REQUEST_TAKE_PHOTO_LICENCE);
                    }
                }
            });

            chooseImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    licenceDialog.dismiss();
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(perms,REQUEST_PICK_LICENCE);
                    } else {
                        pickImage(REQUEST_PICK_LICENCE);
                    }
                }
            });

            licenceDialog = new Dialog(context, R.style.AlertDialogStyle);
            licenceDialog.setContentView(v);

            Window dialogWindow = licenceDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);

        }

        licenceDialog.show();
    }

    /**
     * 拍照
     */
    private void takePhoto(int requestCode) {
        // Ensures /Shopapp/ exists; camera files are written there directly, outside tempDir.
        File sdcardDir = new File(android.os.Environment.getExternalStorageDirectory() + "/Shopapp/");
        if (!sdcardDir.exists()) {
            sdcardDir.mkdirs();
        }

        // A UUID string is 36 characters including 4 hyphens; removing them leaves 32 hex digits,
        // so the name is 32 characters plus ".jpg".
        fileName = UUID.randomUUID() + ".jpg";
        fileName = fileName.replace("-","");
        // Kept in fields because the camera result returns only the request code; onActivityResult
        // reads filePath and fileName back.
        filePath = Environment.getExternalStorageDirectory() + "/Shopapp/" + fileName;
        File imageFile = new File(filePath);
        // Pre-creates an empty file at the target path; a failure here is only printed and the
        // camera is still launched.
        if(!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(imageFile);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
        }

        Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The request code comes back in onActivityResult and selects which slot receives the
        // photo.
        startActivityForResult(callCameraIntent, requestCode);
    }

    /**
     * 相册选图
     */
    private void pickImage(int requestCode) {
        // The picked image's content Uri comes back as data.getData() in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Offline, a returned photo or pick is dropped before any slot is updated.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network); //提示无网络
            return;
        }

        // A cancelled camera or picker returns a non-OK result, which leaves every slot as it was.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO_ZM: //拍照-身份证正面
                    // Camera branches use the filePath and fileName set by takePhoto; the key
                    // becomes, e.g., "xall/yyyyMM/dd/" plus the 32-hex name and ".jpg".
                    ImageLoader.load(context,filePath, cardZmImageView);
                    zmImage = new ProductImage();
                    zmImage.setImagePath(filePath);
                    zmImage.setImageName(fileName);
                    idCardFrontUrl = ossDirPrefix + fileName;
                    // The indicator shown here is dismissed by the upload callbacks, or by
                    // uploadImage when offline.
                    LoadingHelper.show(context);
                    uploadImage(idCardFrontUrl, filePath, zmImage);
                    break;
                case REQUEST_TAKE_PHOTO_FM: //拍照-身份证反面
                    ImageLoader.load(context,filePath, cardFmImageView);
                    fmImage = new ProductImage();
                    fmImage.setImagePath(filePath);
                    fmImage.setImageName(fileName);
                    idCardBackUrl = ossDirPrefix + fileName;
                    LoadingHelper.show(context);
                    uploadImage(idCardBackUrl, filePath, fmImage);
                    break;
                case REQUEST_TAKE_PHOTO_LICENCE: //拍照-营业执照
                    ImageLoader.load(context,filePath, licenceImageView);
                    licenceImage =  new ProductImage();
                    licenceImage.setImagePath(filePath);
                    licenceImage.setImageName(fileName);
                    licenceUrl = ossDirPrefix + fileName;
                    LoadingHelper.show(context);
                    uploadImage(licenceUrl, filePath,licenceImage);
                    break;
                case REQUEST_PICK_ZM:  //相册选取-身份证正面
                    android.net.Uri uri = data.getData(); //获取图片路径对象
                    // The picked image is resolved to a file path, then copied under a fresh name
                    // into tempDir and uploaded from there.
                    filePath = imagePathResolver.getPathFromUri(context, uri);
                    ImageLoader.load(context,filePath, cardZmImageView);

                    File oldFile1 = new File(filePath);
                    String oldName1 = oldFile1.getName();
                    int index1 = oldName1.indexOf(".");
                    // The extension is taken from the last dot, dot included: "a.b.png" gives
                    // ".png" and a name with no dot gives "".
                    String extStr = oldName1.lastIndexOf(".") >= 0 ? oldName1.substring(oldName1.lastIndexOf(".")) : "";
                    UUID uuId1 = UUID.randomUUID();
                    String uuIdStr = uuId1 + extStr;
                    String newName1 = uuIdStr.replace("-","");
                    AppUtils.logNoOp(">>>" + oldFile1.getAbsolutePath());
                    File newFile1 = new File(tempDir + "/" + newName1);
                    try {
                        // A failed copy is only printed; the slot below still points at newFile1's
                        // path.
                        FileUtils.copyFile(oldFile1,newFile1);
                        AppUtils.logNoOp(">>>" + newFile1.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    zmImage = new ProductImage();
                    zmImage.setImagePath(newFile1.getAbsolutePath());
                    zmImage.setImageName(newFile1.getName());
                    // The object key uses the copied file's name, e.g. "xall/yyyyMM/dd/" plus 32
                    // hex digits and the original extension.
                    idCardFrontUrl = ossDirPrefix + zmImage.getImageName();
                    LoadingHelper.show(context);
                    uploadImage(idCardFrontUrl, zmImage.getImagePath(), zmImage);
                    break;
                // Same steps as the front-side gallery case, filling fmImage and idCardBackUrl.
                case REQUEST_PICK_FM:  //相册选取-身份证反面
                    android.net.Uri uri2 = data.getData(); //获取图片路径对象
                    filePath = imagePathResolver.getPathFromUri(context, uri2);
                    ImageLoader.load(context,filePath, cardFmImageView);
                    File oldFile2 = new File(filePath);
                    String oldName2 = oldFile2.getName();
                    String extStr2 = oldName2.lastIndexOf(".") >= 0 ? oldName2.substring(oldName2.lastIndexOf(".")) : "";
                    UUID uuId2 = UUID.randomUUID();
                    String uuIdStr2 = uuId2 + extStr2;
                    String newName2 = uuIdStr2.replace("-","");

                    AppUtils.logNoOp(">>>" + oldFile2.getAbsolutePath());
                    File newFile2 = new File(tempDir + "/" + newName2);
                    try {
                        FileUtils.copyFile(oldFile2,newFile2);
                        AppUtils.logNoOp(">>>" + newFile2.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    fmImage = new ProductImage();
                    fmImage.setImagePath(newFile2.getAbsolutePath());
                    fmImage.setImageName(newFile2.getName());
                    idCardBackUrl = ossDirPrefix + fmImage.getImageName();
                    LoadingHelper.show(context);
                    uploadImage(idCardBackUrl, fmImage.getImagePath(), fmImage);
                    break;
                // Same steps as the front-side gallery case, filling licenceImage and licenceUrl.
                case REQUEST_PICK_LICENCE:  //相册选取-营业执照
                    android.net.Uri uri3 = data.getData(); //获取图片路径对象
                    filePath = imagePathResolver.getPathFromUri(context, uri3);
                    ImageLoader.load(context,filePath, licenceImageView);
                    File oldFile3 = new File(filePath);
                    String oldName3 = oldFile3.getName();
                    String extStr3 = oldName3.lastIndexOf(".") >= 0 ? oldName3.substring(oldName3.lastIndexOf(".")) : "";
                    UUID uuId3 = UUID.randomUUID();
                    String uuIdStr3 = uuId3 + extStr3;
                    String newName3 = uuIdStr3.replace("-","");

                    AppUtils.logNoOp(">>>" + oldFile3.getAbsolutePath());
                    File newFile3 = new File(tempDir + "/" + newName3);
                    try {
                        FileUtils.copyFile(oldFile3, newFile3);
                        AppUtils.logNoOp(">>>" + newFile3.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    licenceImage = new ProductImage();
                    licenceImage.setImagePath(newFile3.getAbsolutePath());
                    licenceImage.setImageName(newFile3.getName());
                    licenceUrl = ossDirPrefix + licenceImage.getImageName();
                    LoadingHelper.show(context);
                    uploadImage(licenceUrl, licenceImage.getImagePath(), licenceImage);
                    break;
            }
        }
    }

    /**
     * 上传图片至OSS
     */
    private void uploadImage(String objectKey, final String filePath, final ProductImage prodImage) {
        // The filePath parameter shadows the field of the same name.
        AppUtils.logNoOp("path>>>" + filePath);
        // Offline, the indicator shown by the caller is dismissed here, since no callback will
        // arrive.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network); //提示无网络
            LoadingHelper.dismiss();
            return;
        }

        // No upload happens until the init thread has built ossUploader.
        if(ossUploader != null) {
            // Each upload gets its own completion callback tied to prodImage and its own progress
            // listener.
            ossUploader.upload(objectKey, filePath, createUploadCallback(prodImage), (new ProgressListenerFactory()).createProgressListener());
        }
    }

    /**
     * Builds a task bound to mainHandler and the given image; onSuccess and onFailure cast the
     * generic request and result to put-object types before handling them.
     */
    public OssUploadTask<PutObjectRequest, PutObjectResult> createUploadCallback(final ProductImage prodImage) {
        return new OssUploadTask<PutObjectRequest, PutObjectResult>(mainHandler,prodImage) {
            @Override
            public void onFailure(OSSRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                handleFailure((PutObjectRequest) request,clientException,serviceException);
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                String uploadedObjectKey = request.getObjectKey();
                String eTag = result.getETag();
                String requestId = result.getRequestId();
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();

                // The dismissal is passed as the first of the two runnables given to
                // postCallbacks, with no second runnable.
                postCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.dismiss();
                        AppUtils.logNoOp(">>>上传成功");
                    }
                }, null);
                super.onSuccess(request, result);
            }

            // When both exceptions are present, info ends with the service exception's text
            // because that branch runs second.
            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LoadingHelper.dismiss();
                String info = "";
                AppUtils.logNoOp(">>>上传失败");
                // 请求发生异常
                if (clientException != null) {
                    // 本地异常,如网络异常等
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
                final String finalInfo = info;

                postCallbacks(null, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                super.onFailure(request,clientException,serviceException);
            }

        };
    }

    /**
     * Builds progress callbacks bound to mainHandler, so each log step is posted through that
     * handler.
     */
    private class ProgressListenerFactory<T> {
        public ProgressCallback<T> createProgressListener() {
            return new ProgressCallback<T>(mainHandler) {

                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    // Multiplying in long before dividing keeps the fraction: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25.
                    final int progress = (int) (100L * currentSize / totalSize);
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
     * 请求权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case checks the current permission state rather than grantResults. If granted, it
        // resumes the action the request code names; otherwise it tells the user which permission
        // to enable.
        switch(requestCode) {
            case REQUEST_TAKE_PHOTO_ZM:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_TAKE_PHOTO_ZM);
                }
                break;

            case REQUEST_TAKE_PHOTO_FM:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_TAKE_PHOTO_FM);
                }
                break;

            case REQUEST_TAKE_PHOTO_LICENCE:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_TAKE_PHOTO_LICENCE);
                }
                break;
            case REQUEST_PICK_ZM:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_PICK_ZM);
                }
                break;

            case REQUEST_PICK_FM:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_PICK_FM);
                }
                break;

            case REQUEST_PICK_LICENCE:
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_PICK_LICENCE);
                }
                break;
        }

        // The superclass still sees every result after the cases here have run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the region picker's reply; a missing regionId extra resets regionId to 0.
        String provinceName = intent.getStringExtra("provinceName");
        String cityName = intent.getStringExtra("cityName");
        String regionName = intent.getStringExtra("regionName");
        regionId = intent.getIntExtra("regionId",0);

        // The label is the three names joined with no separator.
        addressText.setText(provinceName+cityName+regionName);
        AppUtils.logNoOp("provinceName>>>"+provinceName);

    }

    @Override
    protected void onDestroy() {
        // Deletes the gallery copies in tempDir; camera photos under /Shopapp/ lie outside it and
        // are left in place.
        FileUtils.deleteFile(tempDir); //删除临时目录的所有图片
        super.onDestroy();
    }


}
