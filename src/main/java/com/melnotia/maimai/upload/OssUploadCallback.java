package com.melnotia.maimai.upload;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * Progress and result of one OssManager upload. onStart hands over the task, so the caller can
 * cancel it.
 */
public interface OssUploadCallback {
    default void onStart(OSSAsyncTask task) {
    }

    default void onProgress(long currentSize, long totalSize) {
    }

    void onSuccess(String url);

    void onFailure(PutObjectRequest request, Throwable e);
}
