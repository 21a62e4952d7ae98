/*
 * Downloads one byte range of a file over HTTP on its own thread and writes it at the matching
 * offset of a shared local file, so several instances with different segment indexes can fill one
 * file in parallel. Callers poll isFinished and getDownloadedBytes, and interrupting the thread
 * ends the read loop at its next check.
 */
package com.ralmerex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

//文件的下载，利用到thread和rangefile来进行下载
public class RangeDownloadThread extends Thread {
	private static final String TAG = "x";
	private URL url;
	private int position;
	private int segmentSize;
	private File file;
	private int segmentIndex;
	/**
	 * Used for both the connect and the read timeout.
	 */
	private int timeoutMillis = 30000;// 默认超时30秒
	private static final int BUFFER_SIZE = 1024 * 1024;// 缓存1M
	private boolean finished = false;
	private int downloadedBytes = 0;
	private int fileLength;
	private int segmentCount;

	public RangeDownloadThread(URL url, File file, int segmentSize, int segmentIndex, int segmentCount, int fileLength) {
		this.url = url;
		this.file = file;
		this.segmentIndex = segmentIndex;
		this.segmentSize = segmentSize;
		this.fileLength = fileLength;
		this.segmentCount = segmentCount;
	}

	@Override
	public void run() {
		// segmentIndex is 1-based and ranges are inclusive. With fileLength 1000, segmentCount 3
		// and segmentSize 334, the segments cover 0-333, 334-667 and 668-999, and the last one is
		// always clipped to fileLength - 1.
		int startPosition = segmentSize * (segmentIndex - 1);
		int endPosition = segmentSize * segmentIndex - 1;
		if (segmentIndex == segmentCount) {
			endPosition = fileLength - 1;
		}

		BufferedInputStream bis = null;
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		byte[] buf = new byte[BUFFER_SIZE];
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeoutMillis);
			connection.setRequestMethod("GET");
			connection.setReadTimeout(timeoutMillis);
			connection.setAllowUserInteraction(true);

			connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);

			// Mode "rwd" writes each change to the file's content synchronously to the storage
			// device.
			randomAccessFile = new RandomAccessFile(file, "rwd");
			randomAccessFile.seek(startPosition);
			bis = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
			int bytesize = 0;
			position = startPosition;
			while (position <= endPosition && !isInterrupted() && (bytesize = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
				randomAccessFile.write(buf, 0, bytesize);
				position = position + bytesize;
				if (position > endPosition) {
					// Counts only the bytes inside the range. With endPosition 99, position 90 and
					// a 20-byte read, position becomes 110, and 20 - 11 + 1 = 10 bytes are added,
					// which are bytes 90 to 99.
					downloadedBytes += bytesize - (position - endPosition) + 1;// 写入文件的字节数
				} else {
					downloadedBytes += bytesize;
				}
			}
			// Reached whenever the loop ends without an IOException, including after an interrupt.
			finished = true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}
}
