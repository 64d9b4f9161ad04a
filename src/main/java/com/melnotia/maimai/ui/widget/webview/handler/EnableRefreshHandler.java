/*
 * Handles the bridge call "enableRefresh" by setting the fragment's pull-to-refresh state from
 * numeric data, where only "1" enables it. It replies "enableRefresh:true" or
 * "enableRefresh:false", or "enableRefresh:failed" for non-numeric data.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.common.utils.NumberUtils;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

/**
 * 控制下拉刷新是否可用
 * js调用接口：enableRefresh
 */
public final class EnableRefreshHandler extends BaseWebViewHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (NumberUtils.isNumeric(data)) {
            Integer param = data != null ? Integer.valueOf(data) : null;
            // Checking param for null first keeps the == 1 comparison from unboxing null; "1"
            // gives true, while "0" or "2" give false.
            boolean enable = (param != null) && (param == 1);
            if (getWebViewFragment() != null) {
                if (getWebViewFragment().get() != null) {
                    getWebViewFragment().get().setRefreshEnabled(enable);
                }
            }
            if (function != null) {
                // The reply reports the parsed value even if no fragment was reachable to apply
                // it.
                function.onCallBack("enableRefresh:" + enable);
            }
        } else {
            if (function != null) {
                function.onCallBack("enableRefresh:failed");
            }
        }
    }

    @Override
    public String handleName() {
        return "enableRefresh";
    }
}
