/*
 * Drives one single-threaded download of a DataBean. The constructor derives the target file from
 * the URL's last path segment and creates it. download() starts a DownloadThread, records the task
 * in DownloadStore and then blocks, polling the shared bean every two seconds. The thread calls
 * back into saveTask to persist progress, and saveTask is synchronized on this object. The header
 * helpers are static and do not touch download state.
 */
package com.ralmerex.util;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class Downloader {
	private DownloadThread thread;
	/**
	 * 采用一个稳定数据常量来标识要下载的数据
	 */
	private DataBean task = null;
	/**
	 * 下载线程数
	 */
	private int threadCount = 1;

	private boolean running = true;

	private DownloadStore store;
	/**
	 * 与截取文件名称一致的文件流
	 */
	private File file;
	private Context context;

	/**
	 * 创建一个下载器
	 * @param ctx 上下文
	 * @param task 下载资源
	 * @param threadCount 下载线程数
	 */
	public Downloader(Context ctx, DataBean task, int threadCount) {
		try {
			context = ctx;
			this.task = task;
			this.threadCount = threadCount;
			store = new DownloadStore(context);
			// The file name is everything after the last '/', so ".../img/a.jpg" gives "a.jpg",
			// and a URL ending in '/' gives an empty name.
			String fileName = this.task.getUrl().substring(this.task.getUrl().lastIndexOf('/') + 1);
			// Plain concatenation, so getSaveDir() must end with a path separator.
			this.file = new File(task.getSaveDir() + fileName);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			if (!file.exists()) {
				file.createNewFile();
				// A file that had to be created holds no bytes, so the stored task for this URL is
				// deleted.
				store.deleteTask(task.getUrl());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 保持你要下载的数据条目信息
	 * @param task 一个下载资源
	 */
	public synchronized void saveTask(DataBean task) {
		store.updateTask(task);
	}

	/**
	 * 获取文件流进行下载
	 * @param listener 监听回显1
	 * @throws Exception 下载失败的异常
	 */
	public void download(ProgressListener listener) throws Exception {
		try {
			/******* 下载文件流 *********/
			thread = new DownloadThread(this, this.task, this.file);
			thread.setPriority(7);
			thread.start();
			store.insertTask(this.task);
			// Returns when the bean shows -1 or reaches the total. Clearing running ends only this
			// poll; the thread itself is stopped through getThread().setRunning(false).
			while (running && this.task.getDownloadedSize() <= this.task.getTotalSize()) {// 循环判断下载文件流任务是否完成
				Thread.sleep(2000);
				if (this.task.getDownloadedSize() == -1) {// 下载过程失败
					return;
				}
				if (listener != null) {
					listener.onProgress(this.task.getDownloadedSize());
				}
				if (this.task.getDownloadedSize() == this.task.getTotalSize())// 下载过程成功
					return;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取http响应头字段
	 * @param http
	 * @return Map<String, String>
	 */
	public static Map<String, String> getHeaders(HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		// The loop ends at the first index with no value; index 0 usually holds the status line
		// with a null key.
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

	/**
	 * 打印http响应头字段
	 * @param http
	 * @return void
	 */
	public static void printHeaders(HttpURLConnection http) {
		Map<String, String> headers = getHeaders(http);
		Iterator<Entry<String, String>> it = headers.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
		}
	}

	public DownloadThread getThread() {
		return thread;
	}


	public File getFile() {
		return file;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
