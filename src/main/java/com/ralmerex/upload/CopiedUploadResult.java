/*
 * Builds a new CompleteMultipartUploadResult from an existing one by copying bucket name, object
 * key, ETag, location, request id, response headers and status code through the inherited setters.
 */
package com.ralmerex.upload;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

/**
 * 复制{@link CompleteMultipartUploadResult}的各项字段
 */
public class CopiedUploadResult extends CompleteMultipartUploadResult{
    public CopiedUploadResult(CompleteMultipartUploadResult result) {
        setBucketName(result.getBucketName());
        setObjectKey(result.getObjectKey());
        setETag(result.getETag());
        setLocation(result.getLocation());
        setRequestId(result.getRequestId());
        setResponseHeader(result.getResponseHeader());
        setStatusCode(result.getStatusCode());
    }
}
