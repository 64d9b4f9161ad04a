package com.melnotia.maimai.ui.widget.webview.handler.base;

import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS handlers of one web page: registers each with the page, and passes the page's life
 * (pause, resume, back, url loading, release) on to all of them.
 */
public class JsHandlerManager {
    private final List<BaseWebViewHandler> handlers = new ArrayList<>();

    public void register(PTWebViewFragment fragment, BaseWebViewHandler handler) {
        handler.initHandler(fragment);
        handlers.add(handler);
    }

    /**
     * True when one of the handlers loads the url itself.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        for (BaseWebViewHandler handler : handlers) {
            if (handler.shouldOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }

    public void onPageStart(String url) {
        for (BaseWebViewHandler handler : handlers) {
            handler.onPageStart(url);
        }
    }

    public void onPageFinish(String url) {
        for (BaseWebViewHandler handler : handlers) {
            handler.onPageFinish(url);
        }
    }

    public void onPause() {
        for (BaseWebViewHandler handler : handlers) {
            handler.onPause();
        }
    }

    public void onResume() {
        for (BaseWebViewHandler handler : handlers) {
            handler.onResume();
        }
    }

    public void goBack() {
        for (BaseWebViewHandler handler : handlers) {
            handler.goBack();
        }
    }

    /**
     * Ends every handler and forgets them, so the page can register a fresh set.
     */
    public void release() {
        for (BaseWebViewHandler handler : handlers) {
            handler.onDestroy();
        }
        handlers.clear();
    }
}
