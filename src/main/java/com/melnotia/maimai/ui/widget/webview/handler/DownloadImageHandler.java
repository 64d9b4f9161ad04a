/*
 * Handles the bridge call "handleDownloadImage" by downloading the URL given as data with
 * FileDownloader into a new png under AppConstants.getImgPath(). On completion it hands that path
 * to ImageSaver with the fragment's activity, then calls the page's downloadImageCb handler with
 * "1"; on a download error it sends "0". The download runs asynchronously, so the fragment and web
 * view are looked up again inside the listener.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.utils.ImageSaver;

/**
 * 下载图片并保存
 * js调用接口：handleDownloadImage
 */
public final class DownloadImageHandler extends BaseWebViewHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // Empty data returns without any reply to the page.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The name comes from the current millisecond time, giving paths such as imgPath +
        // "<millis>.png"; two calls in the same millisecond get the same path.
        String path = AppConstants.getImgPath() + System.currentTimeMillis() + ".png";
        try {
            // Results reach the page through the downloadImageCb JS handler, never through
            // function: "1" from completed(task), "0" from error(task, e).
            FileDownloader.getImpl().create(data)
                    .setPath(path)
                    .setListener(new FileDownloadListener() {
                        // warn, pending, paused and progress are abstract in FileDownloadListener
                        // and are left empty; only completed and error produce effects.
                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Looked up at completion time because the fragment or its activity
                            // may be gone by the time the download finishes.
                            PTWebViewFragment fragment = null;
                            if (getWebViewFragment() != null) {
                                fragment = getWebViewFragment().get();
                            }
                            if (fragment != null && fragment.mActivity != null) {
                                new ImageSaver(fragment.mActivity, path);
                            }
                            // Without a web view the page is not told about the result.
                            if (getWebView() != null) {
                                getWebView().callHandler("downloadImageCb", "1", null);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A failed download leaves no image to save, only the "0"
                            // notification.
                            if (getWebView() != null) {
                                getWebView().callHandler("downloadImageCb", "0", null);
                            }
                        }
                    }).start();
        } catch (Throwable e) {
            // Exceptions thrown while creating or starting the task are only logged, and the page
            // receives no downloadImageCb call in that case.
            Logger.error(e);
        }
    }

    @Override
    public String handleName() {
        return "handleDownloadImage";
    }
}
