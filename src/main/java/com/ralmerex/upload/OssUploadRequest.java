/*
 * Carries the bucket name, object key, multipart upload id and part number for one OSS request,
 * plus a progress callback typed to this class. The constructor sets the four identifiers, and
 * every field has a plain getter and setter. The callback is not a constructor argument, so it
 * stays null until setProgressCallback is called.
 */
package com.ralmerex.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

public class OssUploadRequest extends OSSRequest{
    private String bucketName;
    private String objectKey;
    private String uploadId;
    /**
     * Stored as given; no range is checked here.
     */
    private int partNumber;
    private OSSProgressCallback<OssUploadRequest> progressCallback;

    public OSSProgressCallback<OssUploadRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<OssUploadRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public OssUploadRequest(String bucketName, String objectKey, String uploadId, int partNumber) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadId = uploadId;
        this.partNumber = partNumber;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
