package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码生成与保存到相册
 */
public class QrCodeHelper {

	/** Toast text shown before the folder the image was saved into. */
	public String savedMessagePrefix = "图片已保存至";

	/** Black-on-white QR code of content, each module drawn as scale x scale pixels. */
	public Bitmap createQrCode(String content, int scale) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0);
			int width = matrix.getWidth() * scale;
			int height = matrix.getHeight() * scale;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x / scale, y / scale) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves the bitmap as a JPEG into DCIM/Czy and tells the media scanner about it. */
	public void saveToGallery(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Czy/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.showToast("图片保存失败！");
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		AppUtils.showToast(savedMessagePrefix + dir.getPath());
	}
}
