/*
 * Dialog click listener that tells the pending SslErrorHandler to proceed, so the WebView keeps
 * loading despite the certificate error; it reports nothing.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslProceedListener implements View.OnClickListener {

    final PTWebViewClient pTWebViewClient;

    final SslErrorHandler handler;

    SslProceedListener(PTWebViewClient client, SslErrorHandler handler) {
        this.pTWebViewClient = client;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.proceed();
    }
}
