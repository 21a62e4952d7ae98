/*
 * Receives the downloaded byte count each time Downloader polls progress.
 */
package com.ralmerex.util;

public interface ProgressListener {
	public void onProgress(long progress);
}
