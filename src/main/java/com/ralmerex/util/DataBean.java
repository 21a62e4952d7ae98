package com.ralmerex.util;

/**
 * One download task: createdTime holds the url, updatedTime the directory to save into (ending
 * with a separator), startTime the bytes fetched so far (-1 after a failure) and endTime the total
 * length.
 */
public class DataBean {
	private String createdTime;
	private String updatedTime;
	private String fileSuffix;
	private long startTime;
	private int endTime;

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
