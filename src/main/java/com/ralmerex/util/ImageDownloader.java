/*
 * Each URL goes through MyApplication.rewriteUrl and is streamed in 4 KB chunks into savePath. The
 * file is then announced to the media scanner and turned into a FileProvider Uri under the
 * authority "<package>.fileprovider". The URLs run in turn on one new thread, which also runs
 * every callback.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.example.online.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads images into savePath on a background thread. Share type 0 only saves them (onSaved);
 * any other type hands their Uris to onShare. Any failure ends with onFailed.
 */
public class ImageDownloader {

	public interface DownloadCallback {
		void onSaved();

		void onFailed();

		void onShare(ArrayList<Uri> uris);
	}

	private Context context;
	private String savePath;
	private String[] urls;
	private int shareType;
	private DownloadCallback callback;

	public ImageDownloader(Context context, String savePath, String[] urls, int shareType, DownloadCallback callback) {
		this.context = context;
		this.savePath = savePath;
		this.urls = urls;
		this.shareType = shareType;
		this.callback = callback;
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				try {
					for (String url : urls) {
						// The name is the text after the last '/': ".../img/a.jpg" gives "a.jpg",
						// so URLs ending alike overwrite one file.
						File file = new File(savePath, url.substring(url.lastIndexOf('/') + 1));
						InputStream in = new URL(MyApplication.rewriteUrl(url)).openStream();
						try {
							// The nested finally blocks close both streams even when the copy
							// throws.
							OutputStream out = new FileOutputStream(file);
							try {
								byte[] buffer = new byte[4096];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
					}
				} catch (Exception e) {
					// The first failure skips the remaining URLs; files already written stay on
					// disk and no Uris are passed on.
					e.printStackTrace();
					callback.onFailed();
					return;
				}
				if (shareType == 0) {
					callback.onSaved();
				} else {
					callback.onShare(uris);
				}
			}
		}).start();
	}
}
