/*
 * Base for named JavaScript bridge handlers tied to one web view fragment. initHandler keeps the
 * fragment behind a soft reference and registers the handler on its web view under handleName.
 * Subclasses then reach the fragment or web view through the getters, which can yield null once
 * the fragment is collected or onDestroy has cleared the reference. The page and lifecycle hooks
 * do nothing unless a subclass overrides them.
 */
package com.melnotia.maimai.ui.widget.webview.handler.base;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

import java.lang.ref.SoftReference;

public abstract class BaseWebViewHandler implements BridgeHandler {
    private SoftReference<PTWebViewFragment> webViewFragment;

    protected final void setWebViewFragment(SoftReference<PTWebViewFragment> webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    protected final SoftReference<PTWebViewFragment> getWebViewFragment() {
        return webViewFragment;
    }

    public abstract String handleName();

    @Override
    public abstract void handler(String data, CallBackFunction function);


    /**
     * Registration is skipped when handleName is empty or the fragment has no web view yet; the
     * reference is still kept, so the getters work even though the page cannot reach this handler.
     */
    public void initHandler(PTWebViewFragment fragment) {
        webViewFragment = new SoftReference<PTWebViewFragment>(fragment);
        if (!TextUtils.isEmpty(handleName()) && null != webViewFragment) {
            PTWebViewFragment fragment1 = webViewFragment.get();
            BridgeWebView webView = null;
            if (null != fragment1) {
                if(null!=(webView=fragment1.getWebView())){
                    webView.registerHandler(handleName(),this);
                }
            }
        }
    }

    protected final BridgeWebView getWebView() {
        if (null == webViewFragment) {
            return null;
        }
        PTWebViewFragment fragment = webViewFragment.get();
        if (null == fragment) {
            return null;
        }
        BridgeWebView bridgeWebView= fragment.getWebView();
        return bridgeWebView;
    }


    public void goBack() {

    }


    /**
     * After this, getWebView returns null and getWebViewFragment().get() yields null.
     */
    public void onDestroy() {
        if(null!=webViewFragment){
            webViewFragment.clear();
        }
    }

    public boolean shouldOverrideUrlLoading(String url){
        return false;
    }

    public void onPageStart(String url) {

    }

    public void onPageFinish(String url) {

    }

    public void onResume() {

    }

    public void onPause() {

    }
}
