/*
 * Routes a BridgeWebView's navigation, loading and error callbacks back into its owning
 * PTWebViewFragment, reading and writing that fragment's package-private fields webView,
 * jsHandler, pageListener and clearHistoryPending. Link clicks pass through
 * shouldOverrideUrlLoading. It opens off-site http(s) links and non-web schemes in other apps
 * through intents, and loads the remaining links through the fragment's loadUrl so that JS
 * handlers can intercept them first. Page start and finish go to the JS handler manager,
 * main-frame load errors reach the page listener through reportError, and SSL errors are put to
 * the user in a dialog.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.utils.UrlUtils;

import java.util.List;
import java.util.Locale;

class PTWebViewClient extends BridgeWebViewClient {

    /**
     * Owning fragment; each callback reads or changes its fields directly.
     */
    final PTWebViewFragment fragment;

    PTWebViewClient(PTWebViewFragment fragment, BridgeWebView webView) {
        super(webView);
        this.fragment = fragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // loadUrlAndClearHistory raises this flag before loading; clearing here, after the new
        // entry is in history, leaves the new page with nothing behind it to go back to. The flag
        // is reset first, so only the first history update after the request clears.
        if(fragment.clearHistoryPending){
            fragment.clearHistoryPending = false;
            fragment.webView.clearHistory();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is not answered here; it stays pending until a dialog button's listener
        // calls it, and each button gets its own listener holding the handler, view and error.
        PTPowerDialog.Companion.builder(fragment.getActivity())
                .content("SSL certificate error, Continue?")
                .cancel(R.string.cancel, new SslCancelListener(PTWebViewClient.this, handler, view ,error))
                .sure(R.string.ok, new SslCancelListener(PTWebViewClient.this, handler, view ,error))
                .show();
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Guards against callbacks arriving before the fragment has created its handler manager.
        if (fragment.jsHandler != null) {
            fragment.jsHandler.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.jsHandler != null) {
            fragment.jsHandler.onPageFinish(url);
        }

        // The page listener is handed the finished URL through onReceivedTitle, not the document
        // title.
        if (fragment.pageListener != null) {
            fragment.pageListener.onReceivedTitle(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 非本站且不在名单中的http链接交给外部打开
        try {
            // Step one: an http(s) URL whose host is none of the fixed main site, the official
            // host or (below) the H5 origin host is opened outside the app. Each host check
            // accepts an exact host or any subdomain, per isHostOf.
            if (url != null && (url.startsWith("http") || url.startsWith("https"))
                    && !isHostOf(url, "mainsite.example")
                    && !isHostOf(url, Uri.parse(UrlConfig.UrlStrings.officialHost).getHost())
                    ) {
                // If the H5 URL yields no domain, this step is skipped and the link falls through
                // to in-app handling below.
                String originHost = UrlUtils.getDomain(UrlConfig.UrlStrings.h5Url);
                if(!TextUtils.isEmpty(originHost) && !isHostOf(url, originHost)) {
                    List<String> webViewList = AppState.commonConfig.get().webViewNotOutJumpList;
                    boolean isExitWhite = true;
                    if (webViewList != null) {
                        for (int i = 0; i < webViewList.size(); i++) {
                            if (url.contains(webViewList.get(i))) {
                                isExitWhite = false;
                            }
                        }
                    }
                    if (isExitWhite) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Returning true tells the WebView not to load the URL itself.
                        fragment.startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as no app able to handle the intent, is only printed, and
            // the URL continues down the in-app path.
            e.printStackTrace();
        }

        // Lets the JS bridge base class handle URLs it recognizes; when it does, nothing below
        // runs.
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // In-app http(s) links are loaded again through fragment.loadUrl so JS handlers can
        // intercept them; returning true stops the WebView's own load, so the page is not loaded
        // twice.
        if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) { // 优先拦截http
            fragment.loadUrl(url);
            return true;
        } else if (TextUtils.equals(scheme, "intent") || TextUtils.equals(scheme, "android-app")) { // 特殊的格式
            try {
                // intent: URIs are parsed with URI_INTENT_SCHEME and android-app: URIs with
                // URI_ANDROID_APP_SCHEME.
                Intent intent = Intent.parseUri(url, TextUtils.equals(scheme, "intent") ? Intent.URI_INTENT_SCHEME : Intent.URI_ANDROID_APP_SCHEME);
                // Adding BROWSABLE and clearing the component and selector make the link resolve
                // like a browser link: only to activities that accept BROWSABLE, never to a
                // component named by the page.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.tag(PTWebViewFragment.TAG).debugAll("app cannot find intent:" + url);
            }
            // Returns true even when no activity was found, so the WebView never tries to load an
            // intent URI as a page.
            return true;
        } else {
            // Any other scheme (tel:, mailto: and the like) goes to the system as ACTION_VIEW; a
            // failure is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);//外部打开
                // 如果是非https和http的链接，直接交给系统处理
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.tag(PTWebViewFragment.TAG).debugAll("app cannot find view:" + url);
            }
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only errors for the main document are reported: the request URL must equal the WebView's
        // current URL, so failed subresources such as images are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP // 只上报当前页面本身的错误
                && TextUtils.equals(view.getUrl(), request.getUrl().toString())) {
            reportError(view, error == null ? "" : error.toString());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && TextUtils.equals(view.getUrl(), request.getUrl().toString())) { // 只上报当前页面本身的错误
            // HTTP status errors use the response's toString as the message; a null response gives
            // an empty message.
            reportError(view, errorResponse == null ? "" : errorResponse.toString());
        }
    }

    /**
     * True when the URL's host equals domain or ends with "." plus domain, case-insensitively;
     * e.g. domain "site.com" matches "m.site.com" and "SITE.com" but not "othersite.com", because
     * the suffix includes the dot. An empty or null domain gives false.
     */
    private static boolean isHostOf(String url, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        String host = UrlUtils.getDomain(url).toLowerCase(Locale.ROOT);
        domain = domain.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Wraps the message in an Exception for the page listener; the report is dropped when no
     * listener is set.
     */
    final void reportError(WebView view, String errorMsg) {
        if (fragment.pageListener != null) {
            fragment.pageListener.onReceivedError(view, new Exception(errorMsg));
        }
    }
}
