package com.ralmerex.util;

/**
 * One download task: its url, saveDir the directory to save into (ending with a separator),
 * downloadedSize the bytes fetched so far (-1 after a failure) and totalSize the total length.
 */
public class DataBean {
	private String url;
	private String saveDir;
	private String fileSuffix;
	private long downloadedSize;
	private int totalSize;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
