/*
 * Handles the bridge call "navigationHidden" by passing a flag to the fragment's setHeadVisible,
 * and never replies to the page.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.common.utils.NumberUtils;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

/**
 * 控制导航栏隐藏
 * js调用接口：navigationHidden
 */
public final class NavigationHandler extends BaseWebViewHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (NumberUtils.isNumeric(data)) {
            Integer param = data != null ? Integer.valueOf(data) : null;
            // "1" passes true and any other number passes false; non-numeric data is ignored
            // entirely.
            boolean enable = (param != null) && (param == 1);
            if (getWebViewFragment() != null) {
                if (getWebViewFragment().get() != null) {
                    getWebViewFragment().get().setHeadVisible(enable);
                }
            }
        }
    }

    @Override
    public String handleName() {
        return "navigationHidden";
    }
}
