package com.melnotia.maimai.ui.widget.webview.handler.base;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * A web page handler that answers several JS calls: it registers each of them by name in
 * initHandler, instead of the one named by handleName.
 */
public abstract class BaseWebViewMultiHandler extends BaseWebViewHandler {

    @Override
    public String handleName() {
        return "";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
    }

    /**
     * Lets the page call handler under name. Does nothing once the page is gone.
     */
    protected final void registerHandler(String name, BridgeHandler handler) {
        BridgeWebView webView = getWebView();
        if (webView != null) {
            webView.registerHandler(name, handler);
        }
    }
}
