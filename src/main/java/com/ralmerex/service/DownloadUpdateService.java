/*
 * Downloads an update APK in the background and then installs it. onStartCommand passes the "url"
 * extra to the binder's startDownload, which shows an ongoing notification and starts
 * UpdateDownloadThread. That thread reads the content length, splits the file across three
 * RangeDownloadThread workers and sums their byte counts once a second. Each sum is posted to the
 * handler as message 3, which redraws the notification; when the sum equals totalSize it launches
 * the package installer and stops the service. A non-null notificationBuilder marks a download in
 * progress, and messages 0 and -1 clear it so a later start can run.
 */
package com.ralmerex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.RangeDownloadThread;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 说明：更新下载服务
 */
public class DownloadUpdateService extends Service
{

	/**
	 * A field initializer runs once the object exists, so this holds the service itself for
	 * building views, intents and the notification.
	 */
	private Context context = this;
	private UpdateDownloadBinder binder = new UpdateDownloadBinder();
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private Notification notification;
	private static final int NOTIFY_ID = 0;
	/**
	 * The APK is always saved as Hemu.apk inside this folder.
	 */
	public String downloadDir = Environment.getExternalStorageDirectory() + "/hemu/";
	File apkFile;
	private int downloadedSize;
	private String apkPath;
	/**
	 * The binder and onDestroy write this flag and the polling thread reads it on every pass, so
	 * it is volatile to make each change visible across threads.
	 */
	private volatile boolean cancelled;

	@Override
	public void onCreate()
	{
		super.onCreate();

		AppUtils.logNoOp(".>>>>onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restarted sticky service can receive a null intent, which carries no URL, so only a
		// failure toast is shown.
		if (intent == null)
		{
			AppUtils.showToast("更新失败");
			return START_STICKY_COMPATIBILITY;
		}
		String downloadUrl = MyApplication.rewriteUrl(intent.getStringExtra("url"));
		String appName = "禾木汇";
		binder.startDownload(appName, downloadUrl);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Raising the flag makes the polling loop interrupt its workers and post message 0 on its
		// next pass, which removes the notification.
		cancelled = true;
		if (notification != null)
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		binder.stopDownload();
	}

	public class UpdateDownloadBinder extends Binder
	{
		public void startDownload(String appName, String downloadUrl)
		{

			// notificationBuilder is set in showStartNotification and cleared by handler messages
			// 0 and -1, so a second start during a running download only shows a toast.
			if (notificationBuilder == null)
			{
				downloadedSize = 0;
				cancelled = false;
				AppUtils.logNoOp(">>>创建通知");
				showStartNotification(appName);
				DownloadUpdateService.this.startDownload(downloadUrl);
			}
			else
			{
				AppUtils.showToast("正在后台更新中，请稍后");
			}

		}

		public int getDownloadedSize()
		{
			return downloadedSize;
		}

		public void cancel()
		{
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}

		public void stopDownload()
		{
			cancelled = true;
			binder.cancel();
			if (notification != null)
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			stopSelf();
		}

	}

	private void showStartNotification(String title)
	{
		AppUtils.showToast("开始下载更新，请稍后");
		notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setContentTitle("开始下载").setTicker("开始下载").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.store_appmgr_btn_icon_retry);
		notification = notificationBuilder.build();
		// The ongoing flag keeps the notification from being swiped away while the download runs;
		// completion and stopping switch it to auto cancel.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The fileName view is filled here; the progress and rate views are filled by the
		// handler's progress messages.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
		views.setTextViewText(R.id.fileName, title);

		notification.contentView = views;
		Intent contentIntent = new Intent();
		PendingIntent pending = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pending;
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private void startDownload(String downloadUrl)
	{

		// mkdir creates only the last folder level, so this relies on external storage itself
		// being present.
		final File file = new File(downloadDir);
		if (!file.exists())
			file.mkdir();
		apkPath = downloadDir + "Hemu.apk";
		File apkPathFile = new File(apkPath);
		// 文件已经存在
		if (apkPathFile.isFile() && apkPathFile.exists())
			apkPathFile.delete();
		// The earlier file is deleted just above so the workers write into a new file; three
		// workers are requested below.
		AppUtils.logNoOp(">>>download file  path:" + apkPath);
		// 启动多线程下载
		new UpdateDownloadThread(downloadUrl, 3, apkPath).start();

	}

	/**
	 * 文件大小
	 */
	int totalSize = 0;

	// 下载线程
	class UpdateDownloadThread extends Thread
	{

		/**
		 * 线程数目
		 */
		private int threadCount;

		/**
		 * 最终保存路径
		 */
		private String savePath;

		/**
		 * 下载链接
		 */
		private String url;

		/**
		 * 每条线程的下载内容大小
		 */
		private int blockSize;

		public UpdateDownloadThread(String url, int threadCount, String savePath)
		{
			this.url = url;
			this.threadCount = threadCount;
			this.savePath = savePath;
		}

		@Override
		public void run()
		{

			RangeDownloadThread[] threads = new RangeDownloadThread[threadCount];

			try
			{
				URL url = new URL(this.url);
				URLConnection probe = url.openConnection();
				// getContentLength returns -1 when the server sends no length, and the ranges
				// cannot be split without one, so zero or less aborts below.
				int fileSize = probe.getContentLength();
				if (probe instanceof HttpURLConnection)
					((HttpURLConnection) probe).disconnect();
				if (fileSize <= 0)
				{
					AppUtils.showToast("更新失败");
					// Message 0 removes the notification and the in-progress marker, so the user
					// can start again.
					handler.sendMessage(handler.obtainMessage(0));
					return;
				}
				totalSize = fileSize;
				// Rounds up so the blocks cover the whole file: 10 bytes over 3 threads gives
				// 10/3+1 = 4, while 9 bytes gives exactly 3.
				blockSize = (fileSize % threadCount == 0) ? fileSize / threadCount : fileSize / threadCount + 1;
				AppUtils.logNoOp("fileSize:" + fileSize + "  blockSize:" + blockSize);
				File file = new File(this.savePath);
				for (int i = 0; i < threads.length; i++)
				{
					threads[i] = new RangeDownloadThread(url, file, blockSize, (i + 1), threadCount, totalSize);
					threads[i].setName("Thread:" + i);
					threads[i].start();
				}
				boolean isFinished = false;
				int downloadedAllSize = 0;
				while (!isFinished)
				{
					// Cancellation is checked before each sum, so a stop takes effect within about
					// one polling interval.
					if (cancelled)
					{
						for (int i = 0; i < threads.length; i++)
							threads[i].interrupt();
						handler.sendMessage(handler.obtainMessage(0));
						return;
					}

					// The sum is rebuilt from zero on each pass, and the loop ends only when every
					// worker reports finished.
					downloadedAllSize = 0;
					isFinished = true;
					for (int i = 0; i < threads.length; i++)
					{
						downloadedAllSize += threads[i].getDownloadedBytes();
						if (!threads[i].isFinished())
						{
							isFinished = false;
						}
					}

					// Progress is posted on every pass, including the one that sees all workers
					// finished, so the handler receives the full count it compares with totalSize.
					Message msg = new Message();
					msg.what = 3;
					msg.getData().putLong("size", downloadedAllSize);
					handler.sendMessage(msg);

					Thread.sleep(1 * 1000);
				}
			}
			catch (Exception e)
			{
				// Any failure here, including an interrupted sleep, posts -1, which makes the
				// handler show a failure toast and clear the notification.
				e.printStackTrace();
				// 通知下载失败
				handler.sendMessage(handler.obtainMessage(-1));
			}

		}
	}

	/**
	 * The handler is created on the main thread along with the service, so these messages run
	 * there, where the notification views can be updated.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				// 取消通知
				case 0:
					notificationManager.cancel(NOTIFY_ID);
					notificationBuilder = null;
					break;
				case 3:
					long fileSize = msg.getData().getLong("size");
					// The sum is copied into downloadedSize so bound clients can read progress
					// through getDownloadedSize.
					downloadedSize = (int) fileSize;
					notification.contentView.setProgressBar(R.id.progress, totalSize, (int) fileSize, false);
					// Float division avoids rounding to zero: 512 of 1024 bytes gives 0.5 * 100 =
					// 50%.
					int rate = (int) ((float) fileSize / (float) totalSize * 100);
					notification.contentView.setTextViewText(R.id.rate, rate + "%");

					// Completion requires the summed worker counts to equal the probed length
					// exactly.
					if (fileSize == totalSize)
					{
						AppUtils.showToast("下载完成");

						notification.flags = Notification.FLAG_AUTO_CANCEL;

						notification.defaults = Notification.DEFAULT_SOUND;
						notification.contentView = null;
						// The builder gets a finished title and a pending intent carrying
						// completed=yes, then the notification is removed and installation starts.
						Intent contentIntent = new Intent(context, DownloadUpdateService.class);
						contentIntent.putExtra("completed", "yes");
						PendingIntent pending = PendingIntent.getActivity(context, 0, contentIntent,

						PendingIntent.FLAG_UPDATE_CURRENT);
						notificationBuilder.setContentTitle("下载完成").setTicker("下载完成").setContentText("文件已下载完毕").setContentIntent(pending);
						notificationManager.cancel(NOTIFY_ID);

						// 安装APK
						installApk();
						stopSelf();

					}
					else
					{
						notificationManager.notify(NOTIFY_ID, notification);
					}
					break;
				// 下载失败
				case -1:
					AppUtils.showToast("下载失败");
					notificationManager.cancel(NOTIFY_ID);
					notificationBuilder = null;
					break;
			}
		};
	};

	// 安装apk
	private void installApk()
	{

		apkFile = new File(apkPath);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			//临时授权目标应用读取该Uri所代表的文件
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			//参数1 上下文, 参数2 在AndroidManifest中的authorities, 参数3  共享的文件
			Uri apkUri = FileProvider.getUriForFile(DownloadUpdateService.this, getPackageName() + ".fileprovider", apkFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		else
		{
			// NEW_TASK is set on both branches because a service has no activity task to start
			// from.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}
		startActivity(intent);

	}

}
