/*
 * Copies a file byte for byte, and deletes a file or a whole directory tree.
 */
package com.ralmerex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Deletes the file, or the directory with everything in it. */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}
}
