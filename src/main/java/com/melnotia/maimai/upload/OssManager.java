/*
 * Uploads a local file to object storage through one OSSClient that is built lazily and shared by
 * every upload. upload builds a put request and forwards its progress to the caller's
 * OssUploadCallback. It then starts the put asynchronously and hands the task to onStart. The
 * SDK's completion becomes onSuccess with the object's public URL, or onFailure with the error.
 */
package com.melnotia.maimai.upload;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.utils.ImageUploadUtils;

/**
 * Uploads files to object storage (the same endpoint and signing as ImageUploadUtils) and reports
 * through an OssUploadCallback; the answer is the file's public URL. The setting -Doss.endpoint
 * (a URL) replaces the storage endpoint.
 */
public final class OssManager {
    /**
     * volatile, so a thread that reads a non-null instance outside the lock sees it fully built.
     */
    private static volatile OssManager instance;

    /** Access credentials of the storage account (placeholders, as in ImageUploadUtils). */
    private final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private OSS ossClient;

    public static OssManager getInstance() {
        if (instance == null) {
            synchronized (OssManager.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // build only one manager.
                if (instance == null) {
                    instance = new OssManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built on the first upload and reused afterwards; synchronized, so concurrent first calls
     * make only one client.
     */
    private synchronized OSS client() {
        if (ossClient == null) {
            // The storage's host name goes in the Host header when the endpoint is an IP address.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setIpWithHeader(ImageUploadUtils.OSS_ENDPOINT);
            ossClient = new OSSClient(Utils.getApp(), System.getProperty("oss.endpoint", "https://" + ImageUploadUtils.OSS_ENDPOINT),
                    new OSSCustomSignerCredentialProvider() {
                        @Override
                        public String signContent(String content) {
                            // Each request's string to sign is signed here on the device with the
                            // key pair.
                            return OSSUtils.sign(accessKeyId, accessKeySecret, content);
                        }
                    }, conf);
        }
        return ossClient;
    }

    /** Uploads to the app's static bucket. */
    public void uploadStatic(String path, String objectKey, OssUploadCallback callback) {
        upload(ImageUploadUtils.BUCKET_NAME, path, objectKey, callback);
    }

    public void upload(final String bucket, String path, String objectKey, final OssUploadCallback callback) {
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, path);
        request.setProgressCallback((r, current, total) -> callback.onProgress(current, total));
        OSSAsyncTask task = client().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                // The URL is built from the request's bucket and key, not read from the result.
                callback.onSuccess(client().presignPublicObjectURL(r.getBucketName(), r.getObjectKey()));
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                // A client-side error, such as a network failure, is passed in preference to the
                // server's answer.
                callback.onFailure(r, clientException != null ? clientException : serviceException);
            }
        });
        // Called after the put has been queued, so the caller can keep the task for cancelTask.
        callback.onStart(task);
    }

    public void cancelTask(OSSAsyncTask task) {
        // Null tasks and finished tasks are ignored.
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
    }
}
