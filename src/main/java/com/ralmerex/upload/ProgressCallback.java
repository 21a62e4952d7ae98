package com.ralmerex.upload;

import android.os.Handler;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * OSS progress callback. It runs on the upload thread; post hands UI work to the handler.
 */
public class ProgressCallback<T> implements OSSProgressCallback<T> {
    private Handler handler;

    public ProgressCallback(Handler handler) {
        this.handler = handler;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
    }
}
