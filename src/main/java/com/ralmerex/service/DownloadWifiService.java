/*
 * Downloads an update APK on a background thread without a notification and hands it to
 * UpdateDialogActivity once it is complete. onStartCommand passes the rewritten "url" extra to the
 * binder, which starts a WifiDownloadTask. The task fetches the length with a GET, deletes the
 * earlier file of the same name and runs a Downloader whose progress callback posts message 3 to
 * the handler. When a reported position equals totalSize, the handler opens the dialog with the
 * file path and stops the service. Setting cancelled makes the next progress callback stop the
 * downloader.
 */
package com.ralmerex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DataBean;
import com.ralmerex.util.Downloader;
import com.ralmerex.util.ProgressListener;
import com.example.online.MyApplication;
import com.example.online.UpdateDialogActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWifiService extends Service
{

	private Context context = this;
	private WifiDownloadBinder binder = new WifiDownloadBinder();
	public static String downloadDir = Environment.getExternalStorageDirectory() + "/hemu/";
	File apkFile;
	private int downloadedSize;
	private volatile boolean cancelled;
	private WifiDownloadTask downloadTask;

	@Override
	public void onCreate()
	{
		super.onCreate();

		AppUtils.logNoOp(".>>>>onCreate");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent after a restart carries no URL, so nothing starts.
		if (intent == null) return START_STICKY_COMPATIBILITY;
		String downloadUrl = MyApplication.rewriteUrl(intent.getStringExtra("url"));
		binder.startDownload("禾木汇", downloadUrl);
		AppUtils.logNoOp(">>>>" + downloadUrl);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cancelled = true;
		binder.stopDownload();
	}

	public class WifiDownloadBinder extends Binder
	{
		/**
		 * There is no in-progress check here: each call resets progress and the cancel flag and
		 * starts a new task thread.
		 */
		public void startDownload(String appName, String downloadUrl)
		{

			downloadedSize = 0;
			cancelled = false;
			downloadTask = new WifiDownloadTask(downloadUrl);
			new Thread(downloadTask).start();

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
			stopSelf();
		}

	}

	/**
	 * 文件大小
	 */
	int totalSize = 0;

	private final class WifiDownloadTask implements Runnable
	{
		private String url;

		public WifiDownloadTask(String url)
		{
			this.url = url;
		}

		/**
		 * 获取文件长度
		 */
		public int getFileLength(String url) throws IOException, Exception
		{
			URL getUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Identity encoding keeps the body uncompressed, so the reported length matches the
			// bytes that will be saved.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Referer", url);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// 获得文件的长度
				return conn.getContentLength();
			}
			// Any status other than 200 yields 0, which run treats as a failure.
			return 0;
		}

		@Override
		public void run()
		{
			try
			{
				DataBean dataBean = new DataBean();
				dataBean.setUrl(url);
				dataBean.setSaveDir(downloadDir);
				dataBean.setFileSuffix(".apk");
				totalSize = getFileLength(dataBean.getUrl());
				// 取不到文件长度就不下载，也不提示安装
				if (totalSize <= 0)
				{
					handler.sendMessage(handler.obtainMessage(-1));
					return;
				}
				dataBean.setTotalSize(totalSize);
				// 上次留下的同名文件先删掉，新文件从头写起
				new File(downloadDir + url.substring(url.lastIndexOf('/') + 1)).delete();
				Downloader downloader = new Downloader(context, dataBean, 1);
				apkFile = downloader.getFile();
				downloader.download(new ProgressListener()
				{

					@Override
					public void onProgress(long position)
					{
						// Cancellation is noticed only when progress is reported; both the
						// downloader and its thread are told to stop, and no further progress is
						// posted.
						if (cancelled)
						{
							downloader.setRunning(false);
							downloader.getThread().setRunning(false);
							return;
						}
						Message msg = new Message();
						msg.what = 3;
						msg.getData().putLong("size", position);
						handler.sendMessage(msg);

					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 通知下载失败
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}

	}

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case 0:
					break;
				case 3:
					long fileSize = msg.getData().getLong("size");
					downloadedSize = (int) fileSize;
					// Only what 3 does any work here; completion is recognised when a position
					// equals the length fetched earlier, and apkFile was taken from the downloader
					// before the download began.
					if (fileSize == totalSize)
					{
						startActivity(new Intent(context, UpdateDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("file_path", apkFile.getPath()));
						stopSelf();
					}

					break;
			}
		};
	};
}
