package com.ralmerex.upload;

import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.ralmerex.model.ProductImage;

/**
 * OSS completion callback for one image. Subclasses set the runnables with postCallbacks and then
 * call super: success marks the image as posted and runs the success runnable on the handler,
 * failure runs the failure runnable there.
 */
public class OssUploadTask<Req extends OSSRequest, Res extends OSSResult> implements OSSCompletedCallback {
    private Handler handler;
    private ProductImage image;
    private Runnable successTask;
    private Runnable failureTask;

    public OssUploadTask(Handler handler, ProductImage image) {
        this.handler = handler;
        this.image = image;
    }

    public void postCallbacks(Runnable successTask, Runnable failureTask) {
        this.successTask = successTask;
        this.failureTask = failureTask;
    }

    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        if (image != null) {
            image.setPost(true);
        }
        if (successTask != null) {
            handler.post(successTask);
        }
    }

    @Override
    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
        if (failureTask != null) {
            handler.post(failureTask);
        }
    }
}
