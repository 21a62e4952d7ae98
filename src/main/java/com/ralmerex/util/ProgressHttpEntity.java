/*
 * Wraps another HTTP entity so the bytes it writes pass through a counting stream. After every
 * write, the listener receives the running total. Every other entity behaviour comes from the
 * HttpEntityWrapper base.
 */
package com.ralmerex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {

	private final ProgressListener progressListener;

	public ProgressHttpEntity(HttpEntity wrappedEntity, ProgressListener progressListener) {
		super(wrappedEntity);
		this.progressListener = progressListener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A stream that already counts is used as is, so the same bytes are not counted twice.
		this.wrappedEntity.writeTo(out instanceof ProgressOutputStream ? out : new ProgressOutputStream(out,
				this.progressListener));
	}

	public static class ProgressOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long bytesWritten;

		ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0L;
		}

		/**
		 * Overriding the array write sends the whole range to the underlying stream in one call,
		 * instead of FilterOutputStream's byte-by-byte default. For example, writes of 4096 and
		 * then 100 bytes report 4096 and then 4196.
		 */
		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			bytesWritten += length;
			listener.onProgress(bytesWritten);
		}

		/**
		 * Single-byte writes add exactly one to the total before reporting.
		 */
		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			++bytesWritten;
			listener.onProgress(bytesWritten);
		}
	}

	public interface ProgressListener {

		void onProgress(long transferred);
	}
}
