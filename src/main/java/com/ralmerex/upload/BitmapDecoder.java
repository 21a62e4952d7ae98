/*
 * Decodes images from a file, a byte array or a stream at a reduced size, and can shrink a bitmap
 * that is already decoded. Each decode first reads only the image bounds, then picks a
 * power-of-two sample factor with calculateInSampleSize against a target size, then decodes again
 * with that factor. The target size is the ImageView's current size when one was given, otherwise
 * the height and width passed to the other constructor.
 */
package com.ralmerex.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码，采样，压缩
 */
public class BitmapDecoder {
    /**
     * When set, the view's size at decode time overrides targetHeight and targetWidth; before
     * layout that size is 0.
     */
    private ImageView target;
    private int targetHeight;
    private int targetWidth;

    public BitmapDecoder(ImageView imageView) {
        target = imageView;
    }

    public BitmapDecoder(int height, int width){
        targetHeight = height;
        targetWidth = width;
    }

    public Bitmap decodeFile(String filePath) throws IOException{
        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int desiredHeight = targetHeight;
        int desiredWidth = targetWidth;
        if (target != null){
            desiredHeight = target.getHeight();
            desiredWidth = target.getWidth();
        }

        options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);

        Log.d("ImageHeight", String.valueOf(options.outHeight));
        Log.d("ImageWidth", String.valueOf(options.outWidth));
        Log.d("Height", String.valueOf(desiredHeight));
        Log.d("Width", String.valueOf(desiredWidth));
        Log.d("SampleSize", String.valueOf(options.inSampleSize));

        // Decode Bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public Bitmap decodeBytes(byte[] data){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int desiredHeight = targetHeight;
        int desiredWidth = targetWidth;
        if (target != null){
            desiredHeight = target.getHeight();
            desiredWidth = target.getWidth();
        }

        options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
        Log.d("ImageHeight", String.valueOf(options.outHeight));
        Log.d("ImageWidth", String.valueOf(options.outWidth));
        Log.d("Height", String.valueOf(desiredHeight));
        Log.d("Width", String.valueOf(desiredWidth));
        Log.d("SampleSize", String.valueOf(options.inSampleSize));

        // Decode Bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public Bitmap decodeStream(InputStream is) throws IOException{
        // The whole stream is buffered because decodeBytes reads the data twice, once for the
        // bounds and once for the pixels.
        return decodeBytes(readAllBytes(is));
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the input stream is left open
     * for the caller.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException{
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int read;

        while((read = is.read(buffer)) != -1){
            output.write(buffer, 0, read);
        }

        output.close();
        return output.toByteArray();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x750 target has halves 2000 and 1500. Factor 1
        // passes both checks and becomes 2, then 1000 is not above 1000, so 2 is returned and the
        // image decodes at 2000x1500, with both sides at or above the target.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halves must exceed the target for another doubling, so the factor stays a power
            // of two; with a target of 0, doubling goes on until the halved size divided by the
            // factor reaches 0.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth
                    / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public Bitmap scaleBitmap(Bitmap bitmap){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap's size goes into the out fields so that the same sample calculation can be
        // reused without decoding.
        options.outHeight = bitmap.getHeight();
        options.outWidth = bitmap.getWidth();
        int desiredHeight = targetHeight;
        int desiredWidth = targetWidth;
        if (target != null){
            desiredHeight = target.getHeight();
            desiredWidth = target.getWidth();
        }

        int sampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
        Log.d("ImageHeight", String.valueOf(options.outHeight));
        Log.d("ImageWidth", String.valueOf(options.outWidth));
        Log.d("Height", String.valueOf(desiredHeight));
        Log.d("Width", String.valueOf(desiredWidth));

        // Factor 1 returns the same instance; otherwise a new filtered bitmap is made with each
        // side divided by the factor (2000x1500 by 2 gives 1000x750), and the original is not
        // recycled.
        if (sampleSize == 1){
            return bitmap;
        }else {
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize,
                    bitmap.getHeight() / sampleSize, true);
        }
    }
}
