package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.liulishuo.filedownloader.u2071;
import com.liulishuo.filedownloader.u2bb_2;
import com.liulishuo.filedownloader.u2cf;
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
        // The file name is the current time in milliseconds, so two calls in the same millisecond
        // share one path.
        String path = AppConstants.getImgPath() + System.currentTimeMillis() + ".png";
        try {
            // Results reach the page through the downloadImageCb JS handler, never through
            // function: "1" from ʽ(task), "0" from ʻ(task, e).
            u2071.ʻ().ʻ(data)
                    .ʻ(path)
                    .ʻ(new u2cf() {
                        @Override
                        protected void ʾ(u2bb_2 task) {

                        }

                        @Override
                        protected void ʻ(u2bb_2 task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void ʽ(u2bb_2 task) {
                            PTWebViewFragment fragment = null;
                            if (getWebViewFragment() != null) {
                                fragment = getWebViewFragment().get();
                            }
                            if (fragment != null && fragment.mActivity != null) {
                                // The file is passed to ImageSaver only while the fragment's
                                // activity exists. "1" is sent either way.
                                new ImageSaver(fragment.mActivity, path);
                            }
                            if (getWebView() != null) {
                                getWebView().callHandler("downloadImageCb", "1", null);
                            }
                        }

                        @Override
                        protected void ʽ(u2bb_2 task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void ʼ(u2bb_2 task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void ʻ(u2bb_2 task, Throwable e) {
                            if (getWebView() != null) {
                                getWebView().callHandler("downloadImageCb", "0", null);
                            }
                        }
                    }).ˉ();
        } catch (Throwable e) {
            // Only logged. The page gets no downloadImageCb reply.
            Logger.error(e);
        }
    }

    @Override
    public String handleName() {
        return "handleDownloadImage";
    }
}
