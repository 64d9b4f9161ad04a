/*
 * Handles the bridge call "handleClipboard" by copying the page-supplied text to the system
 * clipboard under the label "Copy". It replies "0" when the text is empty and "1" otherwise.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

/**
 * 复制信息到剪切板
 * js调用接口：handleClipboard
 */
public final class ClipboardHandler extends BaseWebViewHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // Null or empty text copies nothing and reports "0".
        if (TextUtils.isEmpty(data)) {
            if (function != null) {
                function.onCallBack("0");
            }
        } else {
            PTWebViewFragment fragment = null;
            if (getWebViewFragment() != null) {
                fragment = getWebViewFragment().get();
            }
            // The service stays null when the weak fragment reference is cleared or the fragment
            // has no activity; the copy is then skipped.
            Object service = null;
            if (fragment != null && fragment.mActivity != null) {
                service = fragment.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            ClipboardManager cmb = (ClipboardManager) service;
            ClipData mClipData = ClipData.newPlainText("Copy", data);
            if (cmb != null) {
                cmb.setPrimaryClip(mClipData);
            }
            // "1" is sent whenever the text was non-empty, even if the clipboard was unavailable.
            if (function != null) {
                function.onCallBack("1");
            }
        }
    }

    @Override
    public String handleName() {
        return "handleClipboard";
    }
}
