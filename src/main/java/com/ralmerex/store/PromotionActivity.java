/*
 * Promotion screen. On start it fetches share information from the getshare endpoint, and bindData
 * fills the title, rule, reminder and invite code views. bindData also builds a QR code from the
 * app download URL and takes the share title and description when the server sends them. The copy
 * button puts the invite code on the clipboard, and the share button opens a board of four
 * platforms; picking one shares a web link to the download URL. A long press on the QR image saves
 * it, first asking for storage permission where needed. Fields set in bindData stay null until a
 * successful response arrives.
 */
package com.ralmerex.store;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Promotion;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.QrCodeHelper;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的推广
 */
public class PromotionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set only by a successful share-info response, and read only by bindData.
     */
    private Promotion promotion;
    private ImageView qrImageView;
    /**
     * Created in bindData together with qrBitmap, so it exists whenever qrBitmap is non-null,
     * which is what both save paths check.
     */
    private QrCodeHelper qrCodeGenerator;
    private TextView nameView, ruleView, remindView, codeView;
    private Button copyButton, shareButton;
    private String inviteCode, downloadUrl;
    /**
     * QR image of the download URL. It stays null until bindData runs.
     */
    private Bitmap qrBitmap;

    /**
     * Default title and description for the shared link. bindData replaces each one only with a
     * non-empty server value.
     */
    private String shareTitle = "示例商城";
    private String shareDesc = "示例商城注册邀请！";

    private String shareUrl;
    /**
     * Reports the outcome of a share as a toast. onStart shows nothing.
     */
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
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The link is built at click time, so it uses the downloadUrl, title and description
            // bound at that moment, with the bundled share_icon drawable as its thumbnail.
            UMImage thumb = new UMImage(PromotionActivity.this, BitmapFactory.decodeResource(PromotionActivity.this.getResources(), R.drawable.share_icon));
            UMWeb web = new UMWeb(downloadUrl);
            web.setTitle(shareTitle);//标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(shareDesc);//描述
            new ShareAction(PromotionActivity.this).setPlatform(share_media)
                    .setCallback(shareListener)
                    .withMedia(web)
                    .share();
        }
    };

    @Override
    protected void initViews() {
        // leave fullscreen and let the layout extend under the system bars
        try {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Clearing the decor view's system UI visibility flags is done only on API 21 and
            // later. Older versions get just the window flags above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.aty_promotion);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("一键推广");

        qrImageView = findViewById(R.id.ivQRcode);
        nameView = findViewById(R.id.tvReferralName);
        ruleView = findViewById(R.id.tvReferralRule);
        remindView = findViewById(R.id.tvRemind);
        codeView = findViewById(R.id.tvCode);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);

        // Share info is requested as soon as the views are found. The views stay unfilled until
        // bindData runs.
        requestShareInfo();
    }

    @Override
    protected void afterCreate() {
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On API 23 and later, storage permission is checked at run time. If it is
                // missing, it is requested with request code 1 and the save continues in
                // onRequestPermissionsResult. Otherwise the image is saved at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    PromotionActivity.this.requestPermissions(permissions, 1);
                } else {
                    AppUtils.logNoOp(">>>>33333");
                    if (null != qrBitmap) {
                        qrCodeGenerator.saveToGallery(PromotionActivity.this, qrBitmap);
                    } else {
                        AppUtils.showToast("图片异常，保存失败！");
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    protected void bindData() {
        nameView.setText(promotion.getTitle() + "");
        ruleView.setText(promotion.getDesc() + "");
        remindView.setText(promotion.getReMind() + "");

        inviteCode = promotion.getInviteCode();

        // Without a server invite code, a placeholder is shown, but inviteCode itself stays empty
        // or null.
        if (TextUtils.isEmpty(inviteCode)) {
            codeView.setText("暂无邀请码");
        } else {
            codeView.setText(inviteCode + "");
        }

        qrCodeGenerator = new QrCodeHelper();

        downloadUrl = promotion.getAppDownLoadUrl();
        // The QR code encodes the same download URL that the shared link points to.
        qrBitmap = qrCodeGenerator.createQrCode(downloadUrl + "", 10);
        qrImageView.setImageBitmap(qrBitmap);

        if (!TextUtils.isEmpty(promotion.getShareTitle())) {
            shareTitle = promotion.getShareTitle();
        }

        if (!TextUtils.isEmpty(promotion.getShareDesc())) {
            shareDesc = promotion.getShareDesc();
        }
    }

    private void requestShareInfo() {
        LoadingHelper.show(context);
        StringRequest request = new StringRequest("https://api.store.example/api/member/getshare", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(result)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                // A successful result carries the promotion JSON in its data. Otherwise the server
                // message is shown as a toast.
                if (resultData.isSuccess()) {
                    AppUtils.logNoOp("response>>>" + result);
                    // bindData runs only if the parse yields an object.
                    promotion = JsonUtils.fromJson(resultData.getData(), Promotion.class);
                    if (null != promotion) {
                        bindData();
                    }
                } else {
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();

                // A 401 also starts a token refresh, but the failure dialog below is shown for
                // every error.
                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }

                // Confirming the dialog closes the screen, and hideCancel removes the other
                // choice.
                DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build()
                        .setTitle(AppUtils.getString(R.string.data_fail))
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                builder.hideCancel();
                builder.show();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button opens the share board; the long-press on the QR image saves it.
            case R.id.btnShare:
                showShareBoard();
                break;
            case R.id.btnCopy:
                // This copies the inviteCode bound by bindData, not the text in codeView, which
                // may be the placeholder.
                copyToClipboard(inviteCode);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the long-press request. Only the first result is checked, because
        // exactly one permission was asked for.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (null != qrBitmap) {
                    qrCodeGenerator.saveToGallery(PromotionActivity.this, qrBitmap);
                } else {
                    AppUtils.showToast("图片异常，保存失败！");
                }
            } else {
                AppUtils.showToast("二维码保存失败，请在下次一次操作中允许该权限！");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the apps opened for sharing are forwarded to the share SDK, which reports
        // them through shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showShareBoard() {
        // Only these four platforms appear on the board, in this order. The one picked is passed
        // to shareBoardListener.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[4];
        displaylist[0] = SHARE_MEDIA.WEIXIN;
        displaylist[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
        displaylist[2] = SHARE_MEDIA.QQ;
        displaylist[3] = SHARE_MEDIA.QZONE;
        new ShareAction(this).setDisplayList(displaylist)
                .setShareboardclickCallback(shareBoardListener)
                .open();
    }

    private void copyToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip carries the label "url", but its content is the invite code.
        ClipData clipData = ClipData.newPlainText("url", content);
        clipboardManager.setPrimaryClip(clipData);
        AppUtils.showToast("邀请码已复制到剪贴板！");
    }

    @Override
    protected void onDestroy() {
        // Asks the application to cancel its requests before the base class teardown.
        MyApplication.getSharedInstance().cancelAllRequests();
        super.onDestroy();
    }

    private void emptyHook() {

    }
}
