/*
 * Dialog click listener for an SSL error. It cancels the pending SslErrorHandler so the WebView
 * does not load the page, then reports the error's text to the page listener through
 * PTWebViewClient.reportError.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslCancelListener implements View.OnClickListener {

    final PTWebViewClient pTWebViewClient;

    final SslErrorHandler handler;

    final SslError error;

    final WebView webView;

    SslCancelListener(PTWebViewClient pTWebViewClient, SslErrorHandler handler, WebView webView, SslError error) {
        this.pTWebViewClient = pTWebViewClient;
        this.handler = handler;
        this.webView = webView;
        this.error = error;
    }

    @Override
    public void onClick(View view) {
        handler.cancel();
        // A null error is reported with an empty message.
        pTWebViewClient.reportError(webView, error == null ? "" : error.toString());
    }
}
