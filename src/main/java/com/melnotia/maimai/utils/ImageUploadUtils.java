/*
 * Uploads local images to an OSS bucket and builds image-processing URLs for uploaded objects.
 * uploadImage decodes the source with BlurUtils and rewrites it as a JPEG in the app image
 * directory. It then shrinks that file with compressImage and puts it under a key from
 * buildObjectKey using asyncPutObject. The outcome is posted through EventBusHelper as
 * UploadSuccessEvent or UploadFailEvent, after which the compressed file is deleted. compressImage
 * passes its output back through the compressedFile field, so the two calls must run back to back
 * on one instance. deleteImage removes the object named by a URL, and the static builders append
 * x-oss-process parameters.
 */
package com.melnotia.maimai.utils;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.OSSClient;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.event.EventBusHelper;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.u2bf;

/**
 * 图片上传工具
 * <p>
 * 压缩本地图片后上传到 OSS,
 * 上传结果通过 EventBusHelper 派发 UploadSuccessEvent / UploadFailEvent。
 */
public class ImageUploadUtils {

    private static final String TAG = "UploadImageUtils";

    /**
     * Created lazily by getInstance. The constructor is public too, so other instances, each with
     * its own OSS client, can also exist.
     */
    private static ImageUploadUtils instance;

    /** OSS Bucket */
    public static final String BUCKET_NAME = "maimai-static";

    /**
     * Host only; initOssClient adds the https scheme in front.
     */
    public static final String OSS_ENDPOINT = "oss-cn-shanghai.aliyuncs.com";

    /** OSS 访问凭证 */
    String accessKeyId = "YOUR_ACCESS_KEY_ID";
    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    /** 图片最大字节数 300KB, 超限时自动递减压缩质量 */
    private static int MAX_FILE_BYTES = 1024 * 300;

    /** 通用图片上传路径 */
    private String imagePathPrefix = ClipboardUtils.isTestEnvironment()
            ? "test/android/img/"
            : "android/img/";

    /** IM 图片上传路径 */
    private String chatPathPrefix = "24h/";

    /**
     * Type codes choose the folder and prefix in buildObjectKey and are passed back in both upload
     * events.
     */
    public static final int TYPE_AVATAR = 1;
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_PHOTO = 3;
    public static final int TYPE_COVER = 4;

    /**
     * The first call builds the instance and, through the constructor, the OSS client.
     */
    public static ImageUploadUtils getInstance() {
        if (instance == null) {
            instance = new ImageUploadUtils();
        }
        return instance;
    }

    private com.alibaba.sdk.android.oss.OSS ossClient;
    /**
     * Output of the latest compressImage run, which uploadImage reads right after the call.
     */
    private File compressedFile;

    public ImageUploadUtils() {
        initOssClient();
    }

    private void initOssClient() {
        // Requests are signed on the device from the two key fields by OSSUtils.sign, over the
        // content string the SDK supplies.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String contentMd5) {
                return OSSUtils.sign(accessKeyId, accessKeySecret,
                        contentMd5);
            }
        };

        // Utils.getApp gives the application context, so the client does not depend on any
        // Activity.
        ossClient = new OSSClient(
                Utils.getApp(),
                "https://" + OSS_ENDPOINT,
                credentialProvider);
    }

    public void uploadImage(String uploadFilePath, final int type) {

        // The key is built before any file work; an unrecognised type gives an empty key.
        final String objectKey = buildObjectKey(type);

        // Working copy named by SystemClock.elapsedRealtime() in milliseconds. The source path is
        // only read by loadBitmap, and later steps use this copy.
        String desUploadFilePath = AppConstants.getImgPath() + SystemClock.elapsedRealtime() + ".jpg";

        Bitmap bitmap = BlurUtils.loadBitmap(uploadFilePath);

        // Saving as JPEG makes the uploaded bytes match the .jpg key, whatever format the source
        // had.
        BlurUtils.saveBitmap(bitmap, desUploadFilePath, Bitmap.CompressFormat.JPEG);

        if (bitmap != null) {
            Logger.tag(TAG)
                    .debug("updateAvatar -- input file size: "
                            + FileUtils.getFileLength(desUploadFilePath)
                            + " width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
        }

        // The local copy pins this upload's file for the callbacks, even if compressedFile is
        // overwritten later.
        compressImage(desUploadFilePath);
        final File uploadFile = compressedFile;

        // 构造上传请求
        final PutObjectRequest upload = new PutObjectRequest(BUCKET_NAME, objectKey, uploadFile.getAbsolutePath());

        // 设置进度回调
        upload.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // 异步上传，设置回调
        ossClient.asyncPutObject(upload, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 获取上传后图片的访问地址
                String url = ossClient.presignPublicObjectURL(request.getBucketName(), request.getObjectKey());

                Logger.tag(TAG).info("updateAvatar ." + url);

                // Success and failure both post an event and then pass the compressed file to FileUtils.delete.
                // The file is captured when the upload starts, not when the callback runs.
                EventBusHelper.postMessage(new UploadSuccessEvent(url, type));

                FileUtils.delete(uploadFile);
            }

            // The client exception (a local problem such as the network) and the service exception
            // can each be null, so each is checked before logging.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("UploadImageUtils", "ErrorCode " + serviceException.getErrorCode());
                    Log.e("UploadImageUtils", "RequestId " + serviceException.getRequestId());
                    Log.e("UploadImageUtils", "HostId " + serviceException.getHostId());
                    Log.e("UploadImageUtils", "RawMessage " + serviceException.getRawMessage());
                }

                // Subscribers get only the type, not the cause of the failure.
                EventBusHelper.postMessage(new UploadFailEvent(type));
                FileUtils.delete(uploadFile);
            }
        });
    }

    /**
     * 将图片按需缩小到 MAX_FILE_BYTES 以内
     */
    private void compressImage(String originPath) {
        // Starts as the uncompressed copy. If the first compression throws, the size check and the
        // upload fall back to this file.
        compressedFile = new File(originPath);
        // Quality starts at 95, and the loop below can lower it to 5, so there are at most 19
        // compression passes.
        int iQuality = 95; // 原始质量

        try {
            compressedFile = u2bf.ʻ(Utils.getApp())
                    .ʻ(originPath)
                    .ʼ(iQuality)
                    .ʽ(originPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        long fileSize = FileUtils.getLength(compressedFile.getAbsoluteFile());
        Logger.tag(TAG).debug("updateAvatar -- output file size: " + fileSize);

        // Quality drops by 5 per pass (95, 90, 85, ...) until the size is at most MAX_FILE_BYTES,
        // 300 × 1024 = 307,200 bytes, or quality reaches 5. Each pass starts again from originPath.
        while (fileSize > MAX_FILE_BYTES && iQuality > 5) {
            // The oversized output of the previous pass is removed before a new one is written.
            FileUtils.delete(compressedFile);
            iQuality -= 5;
            try {
                compressedFile = u2bf.ʻ(Utils.getApp())
                        .ʻ(originPath)
                        .ʼ(iQuality)
                        .ʽ(originPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            fileSize = FileUtils.getLength(compressedFile.getAbsoluteFile());
            Logger.tag(TAG).debug("updateAvatar -- output file size: " + fileSize);
        }
    }

    /**
     * 按业务类型拼接 OSS 对象路径
     */
    private String buildObjectKey(int type) {
        String pathPrefix = "";
        String objectKey = "";

        if (type == TYPE_AVATAR) {
            // Each key joins the user id, a folder for the type and elapsedRealtime in ms.
            objectKey = UserSession.getUid() + "/avatar/" + SystemClock.elapsedRealtime() + ".jpg";
            pathPrefix = imagePathPrefix;
        } else if (type == TYPE_CHAT) {
            objectKey = UserSession.getUid() + "/chat/" + SystemClock.elapsedRealtime() + ".jpg";
            // Only chat images use chatPathPrefix.
            pathPrefix = chatPathPrefix;
        } else if (type == TYPE_PHOTO) {
            objectKey = UserSession.getUid() + "/photos/" + SystemClock.elapsedRealtime() + ".jpg";
            pathPrefix = imagePathPrefix;
        } else if (type == TYPE_COVER) {
            objectKey = UserSession.getUid() + "/cover/" + SystemClock.elapsedRealtime() + ".jpg";
            pathPrefix = imagePathPrefix;
        }

        // For TYPE_AVATAR outside the test environment this gives "android/img/" +
        // UserSession.getUid() + "/avatar/<ms>.jpg". Chat images use "24h/" in both
        // environments. An unknown type gives an empty key.
        return pathPrefix + objectKey;
    }
    /**
     * 删除已上传的图片, 对象路径为图片地址前 48 个字符之后的部分
     */
    public void deleteImage(String imgUrl){
        // URLs shorter than 48 characters are ignored; otherwise everything after the first 48
        // characters is taken as the object key.
        if(imgUrl.length()<48){
            return;
        }
        String objectKey = imgUrl.substring(48,imgUrl.length());
        try {
            // The existence check is a synchronous call on the caller's thread that can throw the
            // two exceptions caught below; only the delete itself runs asynchronously.
            if(ossClient.doesObjectExist(BUCKET_NAME,objectKey)){
                // 创建删除请求
                DeleteObjectRequest deleteRequest = new DeleteObjectRequest(BUCKET_NAME, objectKey);
                // 添加删除请求
                ossClient.asyncDeleteObject(deleteRequest, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {

                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {

                    }
                });

            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }


    }

    /** 图片上传完成事件 */
    public static class UploadSuccessEvent {
        /**
         * The URL from presignPublicObjectURL.
         */
        public String url;
        public int type;

        public UploadSuccessEvent(String url, int type) {
            this.url = url;
            this.type = type;
        }
    }

    /** 图片上传失败事件 */
    public static class UploadFailEvent {
        public int type;

        public UploadFailEvent(int type) {
            this.type = type;
        }
    }

    /** 图片处理前缀 */
    public static final String IMAGE_PROCESS_PARAM = "?x-oss-process=image/";

    /**
     * 裁剪
     *
     * @param xy 使用正方形裁剪
     * @return ret
     */
    public static String buildCropUrl(int xy) {

        // For xy 200 this gives "crop,x_0,y_0,w_200,h_200,g_west".
        return "crop" + "," + "x_0" + "," + "y_0" + "," +
                "w_" + xy + "," + "h_" + xy + "," +
                "g_west";
    }

    /**
     * 设置图片大小
     *
     * @param xy 使用正方形
     * @return ret
     */
    public static String buildResizeParam(int xy) {

        return "resize" + "," + "w_" + xy;
    }

    /**
     * 设置图片圆角度数
     */
    public static String buildRoundedCornersParam(int angle) {

        // 圆角度数
        String roundedCorners = "rounded-corners" + "," + "r_" + angle;

        return roundedCorners;
    }

    public static String buildImageInfoUrl(String uploadPath) {
        return uploadPath + "?x-oss-process=image/info";
    }

    /**
     * 在上传的图片地址上拼接正方形裁剪参数
     */
    public static String buildProcessedUrl(String uploadPath, int xy) {
        // For xy 200 the suffix is IMAGE_PROCESS_PARAM followed by
        // resize,w_200/crop,x_0,y_0,w_200,h_200,g_west/rounded-corners,r_10/format,png, with the
        // steps joined by "/" in that order.
        String processImgUrl = uploadPath + IMAGE_PROCESS_PARAM
                + buildResizeParam(xy) + "/"
                + buildCropUrl(xy) + "/"
                + buildRoundedCornersParam(10) + "/"
                + "format,png";
        return processImgUrl;
    }

    /**
     * 缩小放大图片
     */
    public static String buildThumbnailUrl(String uploadPath) {
        // Width fixed at 1080 through buildResizeParam.
        return uploadPath + IMAGE_PROCESS_PARAM + buildResizeParam(1080);
    }

}
