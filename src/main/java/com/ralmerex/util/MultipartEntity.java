/*
 * Builds a multipart/form-data body in memory for an HTTP entity. Each add method appends one
 * complete part (delimiter line, headers, blank line, payload, CRLF) to a single shared
 * ByteArrayOutputStream. writeTo then appends the closing delimiter and copies the whole buffer to
 * the target stream. The boundary is generated once in the constructor and used both in the part
 * delimiters and in the Content-Type header, so the two always agree. Parts have to be added
 * before writeTo, because the closing delimiter is written only there.
 */
package com.ralmerex.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {

	private final String crlf = "\r\n";
	private final String contentTypePrefix = "Content-Type: ";
	private final String contentDispositionPrefix = "Content-Disposition: ";
	private final String textPlainType = "text/plain; charset=UTF-8";
	private final String octetStreamType = "application/octet-stream";
	/**
	 * Each transfer header ends with two CRLFs, so the blank line that separates part headers from
	 * the payload comes from here and the payload bytes follow it directly.
	 */
	private final byte[] binaryTransferHeader = ("Content-Transfer-Encoding: binary" + crlf + crlf).getBytes();
	private final byte[] eightBitTransferHeader = ("Content-Transfer-Encoding: 8bit" + crlf + crlf).getBytes();
	private String boundary = null;
	private static final char[] boundaryChars;

	static {
		// The alphabet has 64 characters, all of which generateBoundary can draw from.
		final String s = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		boundaryChars = s.toCharArray();
	}

	ByteArrayOutputStream buffer = null;

	public MultipartEntity() {
		super();
		buffer = new ByteArrayOutputStream();
		boundary = generateBoundary();
	}

	/**
	 * Picks 30 characters independently and uniformly from boundaryChars using a fresh Random, so
	 * every boundary is exactly 30 characters long.
	 */
	private final String generateBoundary() {
		final StringBuffer sb = new StringBuffer();
		final Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			sb.append(boundaryChars[rand.nextInt(boundaryChars.length)]);
		}
		return sb.toString();
	}

	private void writeBoundary() throws IOException {
		buffer.write(("--" + boundary + crlf).getBytes());
	}

	/**
	 * Passing an empty filename makes buildDispositionHeader leave out the filename parameter for
	 * plain text fields.
	 */
	public void addFormField(String name, String value) {
		writePart(name, value.getBytes(), textPlainType, eightBitTransferHeader, "");
	}

	/**
	 * Headers are written in the order Content-Type, Content-Disposition, transfer header. An
	 * IOException is only printed, so a part can be left half written in the buffer.
	 */
	private void writePart(final String name, final byte[] valueBytes, final String type, byte[] transferHeader,
			String filename) {
		try {
			this.writeBoundary();
			this.buffer.write((contentTypePrefix + type + crlf).getBytes());
			this.buffer.write(buildDispositionHeader(name, filename));
			this.buffer.write(transferHeader);
			this.buffer.write(valueBytes);
			this.buffer.write(crlf.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addBinaryPart(String name, byte[] data) {
		// The fixed filename gives the part filename="no-file" in its disposition header.
		writePart(name, data, octetStreamType, binaryTransferHeader, "no-file");
	}

	/**
	 * Reads the whole file into a temporary array first, so a read failure throws
	 * IllegalStateException before anything reaches the shared buffer. The file's name serves as
	 * both the field name and the filename, and the disposition header comes before Content-Type
	 * here.
	 */
	public void addFilePart(File file) {
		InputStream in = null;
		try {
			byte[] buf = new byte[4096];
			in = new FileInputStream(file);
			ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
			AppUtils.logNoOp("size>>>" + in.available());
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				AppUtils.logNoOp("len>>>>" + len);
				fileBytes.write(buf, 0, len);
			}
			writeBoundary();
			buffer.write(buildDispositionHeader(file.getName(), file.getName()));
			buffer.write((contentTypePrefix + octetStreamType + crlf).getBytes()); // 指定上传文件的类型
			buffer.write(binaryTransferHeader);
			fileBytes.writeTo(buffer);
			this.buffer.write(crlf.getBytes());
			this.buffer.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Could not read file " + file.getName(), e);
		} finally {
			closeQuietly(in);
		}
	}

	private void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (buffer != null) {
			try {
				buffer.flush();
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For example, name "photo" with filename "a.jpg" yields Content-Disposition: form-data;
	 * name="photo"; filename="a.jpg" followed by CRLF. A null or empty filename drops the filename
	 * parameter.
	 */
	private byte[] buildDispositionHeader(String name, String filename) {
		final StringBuilder buf = new StringBuilder();
		buf.append(contentDispositionPrefix + "form-data; name=\"" + name + "\"");
		if (!TextUtils.isEmpty(filename)) {
			buf.append("; filename=\"" + filename + "\"");
		}
		buf.append(crlf);
		return buf.toString().getBytes();
	}

	/**
	 * Copies the buffer to measure it, so the result counts only the bytes appended up to this
	 * call.
	 */
	@Override
	public long getContentLength() {
		return buffer.toByteArray().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	/**
	 * The closing delimiter is written into the buffer itself before the copy, so getContent
	 * afterwards includes it too. The stream passed in is closed here.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		final String endString = "--" + boundary + "--" + crlf;
		buffer.write(endString.getBytes());
		out.write(buffer.toByteArray());
		out.flush();
		out.close();
		buffer.flush();
		buffer.close();
	}

	/**
	 * isStreaming always returns false, so this method never throws and has no effect.
	 */
	@Override
	public void consumeContent() throws IOException, UnsupportedOperationException {
		if (isStreaming()) {
			throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
		}
	}

	/**
	 * Each call returns a new stream over a copy of the buffer as it stands at that moment.
	 */
	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}
}
