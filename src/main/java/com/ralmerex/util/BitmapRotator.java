/*
 * Turns a picked image Uri into a file path, reads that file's EXIF orientation as a clockwise
 * angle, and rotates a bitmap by that angle, so the calls chain as path, angle, rotate.
 */
package com.ralmerex.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * 图片路径解析与旋转：Uri转文件路径，读取EXIF旋转角度，按角度旋转图片
 */
public class BitmapRotator {

	/** A file Uri gives its path; a content Uri (gallery pick) the media store's data column. */
	public String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Only the DATA column is queried; a null cursor or an empty result leaves path null for
		// the caller to handle.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** The clockwise rotation, in degrees, that the picture's EXIF orientation asks for. */
	public int getRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any other orientation, including the mirrored ones, a missing tag or an unreadable file,
		// gives 0, which rotate treats as no change.
		return 0;
	}

	public Bitmap rotate(int degree, Bitmap bitmap) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new filtered bitmap; for 90 or 270 its width and height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
