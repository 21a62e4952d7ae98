package com.ralmerex.upload;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts local files into one OSS bucket. With a BitmapDecoder the file is decoded (sampled) and
 * sent as JPEG; without one it is sent as it is. With a callback URL, OSS calls it after the put.
 */
public class OssUploader {
    private OSS oss;
    private String bucket;
    private BitmapDecoder decoder;
    private String callbackUrl;

    public OssUploader(OSS oss, String bucket, BitmapDecoder decoder) {
        this.oss = oss;
        this.bucket = bucket;
        this.decoder = decoder;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void upload(String objectKey, String filePath, OssUploadTask<PutObjectRequest, PutObjectResult> task,
                       ProgressCallback<PutObjectRequest> progressCallback) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
        if (decoder != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                decoder.decodeFile(filePath).compress(Bitmap.CompressFormat.JPEG, 90, out);
                put = new PutObjectRequest(bucket, objectKey, out.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (callbackUrl != null) {
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", callbackUrl);
            callbackParam.put("callbackBody", "filename=${object}");
            put.setCallbackParam(callbackParam);
        }
        put.setProgressCallback(progressCallback);
        oss.asyncPutObject(put, task);
    }
}
