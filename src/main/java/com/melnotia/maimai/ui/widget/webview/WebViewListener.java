/*
 * Callbacks a host registers to follow a page's load progress, title and errors.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.webkit.WebView;

public interface WebViewListener {

    /**
     * 加载进度
     */
    void onProgressChanged(WebView view, int progress);


    /**
     * 标题
     */
    void onReceivedTitle(WebView view, String title);


    /**
     * 发生错误的回调
     */
    void onReceivedError(WebView view, Exception e);
}
