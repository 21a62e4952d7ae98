/*
 * About screen that shows the app version, a QR code for the download page, a manual update check
 * and a share board. initData sizes and fills the QR image, and afterCreate wires the clicks.
 * Tapping the update row clears the reminder preference and asks VersionChecker to check; its
 * callbacks land in onUpdateConfirmed, onNoUpdate and onUpdateCanceled. A confirmed update stores
 * its URL and version, obtains storage permission on Android M and later, then hands the download
 * to VersionUpdateConfig. The share button opens a board whose selection builds a web link with
 * the QR bitmap as its thumbnail.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.QrCodeHelper;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.VersionChecker;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener, VersionChecker.UpdateCallback
{

	private ImageView qrCodeView;
	private RelativeLayout updateLayout;
	private TextView versionView;
	private VersionChecker updateChecker;
	private String versionName;
	private RelativeLayout usedHelpLayout;
	private QrCodeHelper qrCodeHelper;

	@Override
	protected void initViews()
	{
		setContentView(R.layout.aty_about);

	}

	@Override
	protected void initData()
	{
		updateChecker = new VersionChecker(context);
		versionName = updateChecker.getLocalVersionName();

		backButton.setVisibility(View.VISIBLE);
		titleView.setText("关于我们");
		qrCodeView = (ImageView) findViewById(R.id.ivQRcode);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The QR view is made square at half the screen width, for example 540 by 540 pixels on a
		// screen 1080 pixels wide.
		params.width = new ScreenMetrics(this).getScreenWidth() * 1 / 2;
		params.height = params.width;
		qrCodeView.setLayoutParams(params);
		updateLayout = (RelativeLayout) findViewById(R.id.rlUpdate);
		usedHelpLayout = (RelativeLayout) findViewById(R.id.rlUsedHelp);
		versionView = (TextView) findViewById(R.id.tvVersion);
		// An empty version name leaves the layout's own text unchanged.
		if (!TextUtils.isEmpty(versionName)) versionView.setText("当前版本" + versionName);
		showQrCode();

	}

	protected void showQrCode()
	{
		qrCodeHelper = new QrCodeHelper();
		// shareUrl is set by its field initializer, so it already holds the link when initData
		// reaches this call.
		qrBitmap = qrCodeHelper.createQrCode(shareUrl, 8);
		qrCodeView.setImageBitmap(qrBitmap);
	}

	@Override
	protected void afterCreate()
	{

		updateLayout.setOnClickListener(this);
		usedHelpLayout.setOnClickListener(this);
		saveButton.setText("分享");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy()
	{
		// Recycling frees the bitmap's memory; nulling it makes the share listener fall back to
		// the drawable icon.
		if (qrBitmap != null && !qrBitmap.isRecycled())
		{
			qrBitmap.recycle();
			qrBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.rlUpdate:
				// The reminder flag is cleared for a manual check and set back to true in
				// onUpdateCanceled.
				PrefsStore.setUpdateRemind(false);
				updateChecker.checkVersion();
				break;
			case R.id.btnSave:
				showShareBoard();
				break;
		}

	}

	private final String shareUrl = "http://www.hemu.example/Home/Appdload";
	private String shareTitle = "禾木汇客户端下载";
	private String shareText = "禾木汇APP，全国最专业的红木供销平台";
	private Bitmap qrBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK needs the activity result forwarded so that its callbacks, such as
		// shareListener, can fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private SHARE_MEDIA[] getDisplayList()
	{
		// These four platforms are offered on the share board.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
		{ SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		return displaylist;
	}

	private void showShareBoard()
	{

		// Choosing a platform on the board calls shareBoardListener, which performs the actual
		// share.
		ShareAction sharebBoardConfig = new ShareAction(this).setDisplayList(getDisplayList()).setShareboardclickCallback(shareBoardListener);
		sharebBoardConfig.open();
	}

	private UMShareListener shareListener = new UMShareListener()
	{

		@Override
		public void onStart(SHARE_MEDIA share_media)
		{
		}

		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			AppUtils.showToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			AppUtils.showToast("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			AppUtils.showToast("分享取消");
		}
	};

	private ShareBoardlistener shareBoardListener = new ShareBoardlistener()
	{

		@Override
		public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA share_media)
		{

			UMImage localImage = null;
			// Falls back to the bundled share icon when the QR bitmap is gone, as it is after
			// onDestroy.
			if (qrBitmap != null)
			{
				localImage = new UMImage(AboutActivity.this, qrBitmap);
			}
			else
			{
				localImage = new UMImage(AboutActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
			}
			UMWeb web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(localImage);
			web.setDescription(shareText);

			new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(shareListener)

			.withMedia(web)

			.share();
		}
	};

	@Override
	public void onUpdateConfirmed(String url, int forceFlag, String versionName)
	{
		// The URL and version are kept in fields because the permission result arrives in a
		// separate callback that must still start the download.
		this.updateVersion = versionName;
		this.updateUrl = url;
		// Runtime permission checks exist only from M; on earlier versions the manifest permission
		// is granted at install, so the download starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (storagePermission != PackageManager.PERMISSION_GRANTED)
			{

				// Request code 2 is the one matched in onRequestPermissionsResult.
				requestPermissions(new String[]
				{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);

				return;
			}
			else
			{
				startUpdateService(updateVersion, updateUrl);
				return;
			}
		}
		startUpdateService(updateVersion, updateUrl);

	}

	private String updateVersion;
	private String updateUrl;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		switch (requestCode)
		{
			// An empty grant array, as when the request is interrupted, counts as a denial and
			// shows the settings hint.
			case 2:

				/*
				 * 判断之前请求的权限是否被允许 , 其实在这里只有一个权限
				 */
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					//调用服务
					AppUtils.logNoOp(">>>启动服务");

					startUpdateService(updateVersion, updateUrl);

				}
				else
				{
					//权限被拒绝了
					AppUtils.showToast("更新失败，请在设置中打开读写权限！");
				}
				break;
			default:
				// Other request codes are passed to the base class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	private void startUpdateService(String updateVersion, String updateUrl)
	{
		AppUtils.logNoOp(">>>启动服务");
		// The download goes to the library's VersionUpdateConfig singleton with the rewritten URL,
		// not to the services in this package.
		androidkun.com.versionupdatelibrary.entity.VersionUpdateConfig.getInstance().setContext(context).setDownLoadURL(MyApplication.rewriteUrl(updateUrl)).setNewVersion(updateVersion).setNotificationIconRes(R.drawable.icon_2).setNotificationSmallIconRes(R.drawable.icon_2).setNotificationTitle("版本更新").startDownLoad();
	}

	@Override
	public void onNoUpdate()
	{
		AppUtils.showToast("当前版本已经是最新版本");
	}

	@Override
	public void onUpdateCanceled()
	{
		// Restores the reminder flag that was cleared when the manual check started.
		PrefsStore.setUpdateRemind(true);
	}

}
