/*
 * Lets a page in the bridge web view set the host fragment's title: the string the script sends
 * under setNavigatorTitle becomes the title unchanged.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

import java.lang.ref.SoftReference;

public final class TitleHandler extends BaseWebViewHandler {
    @Override
    public void handler(String data, final CallBackFunction function) {
        // The fragment is held softly, so the reference or its target may be gone; in either case
        // the call does nothing.
        final SoftReference<PTWebViewFragment> fragmentSoftReference = getWebViewFragment();
        if (null != fragmentSoftReference) {
            PTWebViewFragment viewFragment = fragmentSoftReference.get();
            if (null != viewFragment) {
                viewFragment.setTitle(data);
            }
        }

    }

    @Override
    public String handleName() {
        return "setNavigatorTitle";
    }
}
