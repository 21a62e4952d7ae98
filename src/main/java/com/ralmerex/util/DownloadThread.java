/*
 * Streams one HTTP resource into a local file on its own thread, resuming from the byte count held
 * in a shared DataBean. run() requests the remaining range, seeks the file to that offset and
 * writes each chunk there, then updates the bean and persists it through the owning Downloader.
 * Downloader polls the same bean, so the value -1 written on failure and equality with the total
 * size are the signals it waits for. Calling setRunning(false) from another thread ends the loop
 * before the next read.
 */
package com.ralmerex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private Downloader downloader;
	private volatile boolean running = false;

	/**
	 * 采用一个稳定数据常量来标识要下载的数据
	 */
	private DataBean task = null;
	private File file;

	public DownloadThread(Downloader downloader, DataBean task, File file) {
		this.file = file;
		this.downloader = downloader;
		this.task = task;
	}

	@Override
	public void run() {
		running = true;
		InputStream stream = null;
		RandomAccessFile openedFile = null;
		// Nothing is fetched when the stored count already reaches the total size.
		if (task.getDownloadedSize() < task.getTotalSize()) {// 未下载完成
			try {
				// 打开网络连接
				HttpURLConnection conn = (HttpURLConnection) new URL(this.task.getUrl()).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", this.task.getUrl());
				conn.setRequestProperty("Charset", "UTF-8");
				// The range starts at the saved count, so only bytes not yet on disk are
				// requested.
				conn.setRequestProperty("Range", "bytes=" + task.getDownloadedSize() + "-" + task.getTotalSize());
				conn.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				conn.setRequestProperty("Connection", "Keep-Alive");

				stream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				openedFile = new RandomAccessFile(file, "rwd");
				// Seeking to the saved count makes the first write land right after the bytes
				// already in the file, matching the Range start.
				openedFile.seek(task.getDownloadedSize());
				while (running && (len = stream.read(buffer, 0, 1024)) != -1) {
					if (len != 0) {
						openedFile.write(buffer, 0, len);
						task.setDownloadedSize(task.getDownloadedSize() + len);
						// Persisting after every chunk lets a later run resume from the last
						// written byte.
						downloader.saveTask(task);
					} else {
						continue;
					}

					if (task.getDownloadedSize() == task.getTotalSize()) {// 下载完成
						finished = true;
						running = false;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Downloader.download polls for this -1 and stops waiting when it sees it.
				task.setDownloadedSize(-1L);// 置下载失败

			} finally {
				try {
					if (openedFile != null) {
						openedFile.close();
					}
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {

				}
			}

		}

	}

	/**
	 * 下载是否完成
	 * 
	 * @return
	 */
	public boolean isFinished() {
		return finished;
	}

	public File getFile() {
		return file;
	}

	public void setRunning(boolean isRunning) {
		this.running = isRunning;
	}

	private volatile boolean finished = false;
}
