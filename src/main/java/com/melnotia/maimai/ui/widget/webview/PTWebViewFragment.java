/*
 * Hosts a JS-bridge WebView inside a dialog fragment, configured by a PTWebViewConfig passed in
 * its arguments. onViewCreated runs a fixed sequence: read the config, bind views, set the title,
 * attach listeners, apply WebView settings, install the chrome client and PTWebViewClient, and
 * register the JS handlers. Only after that does it load the config URL with history clearing, so
 * the clients and handlers exist before the first load. The fragment shares fields with
 * PTWebViewClient, which drives navigation. It relays lifecycle, back presses and dismissal to the
 * JS handler manager, the WebView and an optional DismissCallback.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.setting.SimpleWebActivity;
import com.melnotia.maimai.ui.widget.MarqueTextView;
import com.melnotia.maimai.ui.widget.webview.handler.ClipboardHandler;
import com.melnotia.maimai.ui.widget.webview.handler.CmdHandler;
import com.melnotia.maimai.ui.widget.webview.handler.CustomButtonHandler;
import com.melnotia.maimai.ui.widget.webview.handler.DownloadImageHandler;
import com.melnotia.maimai.ui.widget.webview.handler.EnableRefreshHandler;
import com.melnotia.maimai.ui.widget.webview.handler.HtmlCacheFileHandler;
import com.melnotia.maimai.ui.widget.webview.handler.NavigationHandler;
import com.melnotia.maimai.ui.widget.webview.handler.PlayHorseHandler;
import com.melnotia.maimai.ui.widget.webview.handler.SendGiftHandler;
import com.melnotia.maimai.ui.widget.webview.handler.ShareHandler;
import com.melnotia.maimai.ui.widget.webview.handler.TitleHandler;
import com.melnotia.maimai.ui.widget.webview.handler.UpdateAristocracyHandler;
import com.melnotia.maimai.ui.widget.webview.handler.UploadImageHandler;
import com.melnotia.maimai.ui.widget.webview.handler.AudioHandler;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.ui.widget.webview.handler.base.JsHandlerManager;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.rom.RomUtils;

public class PTWebViewFragment extends BaseDialogFragment {
    /**
     * Argument key for the config; newInstance writes it and loadArguments reads it.
     */
    private static final String CONFIG_KEY = "KEY_CONFIG";

    /**
     * Passing the config through the arguments bundle lets it survive fragment recreation, which a
     * constructor parameter would not.
     */
    public static PTWebViewFragment newInstance(PTWebViewConfig config) {
        PTWebViewFragment fragment = new PTWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONFIG_KEY, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflating the WebView layout throws, an empty layout is used instead; the later find
        // calls then come back empty and the null checks in each step skip its work.
        try {
            return inflater.inflate(R.layout.fragment_webview, container, false);
        }catch (Exception e){
            e.printStackTrace();
            return inflater.inflate(R.layout.layout_empty_home, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        bindViews();
        applyConfigTitle();
        bindListeners();
        configureWebSettings();
        setWebClients();
        registerHandlers();

        // config is null here only when the arguments lacked it, in which case loadArguments has
        // already asked for dismissal.
        if (config != null) {
            loadUrlAndClearHistory(config.url);
        }
    }

    /**
     * Creates the manager once and calls release before registering the fixed handler set, the
     * same release that onDestroyView performs.
     */
    private void registerHandlers() {
        if (jsHandler == null) {
            jsHandler = new JsHandlerManager();
        }
        jsHandler.release();
        registerHandler(new CustomButtonHandler());
        registerHandler(new EnableRefreshHandler());
        registerHandler(new TitleHandler());
        registerHandler(new PlayHorseHandler());
        registerHandler(new ShareHandler());
        registerHandler(new DownloadImageHandler());
        registerHandler(new ClipboardHandler());
        registerHandler(new UpdateAristocracyHandler());
        registerHandler(new SendGiftHandler());
        registerHandler(new CmdHandler());
        registerHandler(new UploadImageHandler());
        registerHandler(new AudioHandler());
        registerHandler(new HtmlCacheFileHandler());
        registerHandler(new NavigationHandler());
    }

    private void registerHandler(BaseWebViewHandler handler) {
        if (jsHandler != null) {
            jsHandler.register(this, handler);
        }
    }

    /**
     * A missing config requests dismissal, but onViewCreated still runs its remaining steps, which
     * each check config for null.
     */
    private void loadArguments() {
        if (getArguments() != null && getArguments().containsKey(CONFIG_KEY)) {
            config = getArguments().getParcelable(CONFIG_KEY);
        }
        if (config == null) {
            dismissAllowingStateLoss();
        }
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.swipe_layout);
        titleView = findViewById(R.id.comm_title_tv);
        backButton = findViewById(R.id.comm_back_btn);
        closeButton = findViewById(R.id.comm_close_btn);
        copyButton = findViewById(R.id.comm_copy_btn);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.web_progress);
        webHead = findViewById(R.id.web_head);

        View webHeadContainer = findViewById(R.id.web_head_container);
        View urlInput = findViewById(R.id.url_input);
        View urlGo = findViewById(R.id.url_go);
        EditText urlEditText = findViewById(R.id.url);

        if (config == null) {
            return;
        }

        if (progressBar != null) {
            // The bar's starting visibility follows config.enableJavascript, the same flag
            // showProgressBar checks on each progress update.
            progressBar.setVisibility(config.enableJavascript ? View.VISIBLE : View.GONE);
        }
        if (webHead != null) {
            webHead.setBackgroundColor(config.statusBarColor);
            // The NullPointerException catch covers a layout that lacks webHeadContainer, urlInput
            // or urlGo.
            try {
                if (config.showTitle) {
                    webHead.setVisibility(View.VISIBLE);
                    webHeadContainer.setVisibility(View.VISIBLE);
                    urlInput.setVisibility(View.GONE);
                } else {
                    webHead.setVisibility(View.GONE);
                    webHeadContainer.setVisibility(View.GONE);
                    urlInput.setVisibility(View.GONE);
                }
                if (ClipboardUtils.isDebugMode() && getActivity() instanceof SimpleWebActivity) {
                    webHead.setVisibility(View.VISIBLE);
                    webHeadContainer.setVisibility(View.GONE);
                    urlInput.setVisibility(View.VISIBLE);
                    urlGo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadUrl("http://" + urlEditText.getText().toString());
                                }
                            }
                    );
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // Pull-to-refresh is enabled by config.enableCache; the chrome client checks the same flag
        // before moving the refresh spinner.
        setRefreshEnabled(config.enableCache);
        if (config.hideProgress && copyButton != null) {
            copyButton.setVisibility(View.GONE);
        }
        if (config != null && config.immersive) { // 沉浸式
            if (copyButton != null) {
                copyButton.setImageResource(R.drawable.ic_copy_white);
            }
        }
        if (refreshLayout != null) {
            // The spinner starts as shown when config.hideNavigation is set.
            refreshLayout.setRefreshing(config.hideNavigation);
        }
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    private void bindListeners() {
        if (webView != null) {
            // Returns false so the WebView still handles every touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Back first steps through page history; only when there is none left does the
                    // dialog close.
                    if (handleBackPressed()) {
                        //当回退前端页面不空
                    } else {
                        //当back键回退不动的时候，关闭弹窗
                        dismissAllowingStateLoss();
                    }
                }
            });

            if (config != null && config.immersive) {
                backButton.setImageResource(R.drawable.icon_back_normal_white);
            }
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        if (copyButton != null) {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config != null) {
                        ClipboardUtils.copyText(config.url);
                    }
                    ToastUtils.showToast(R.string.url_copy);
                }
            });
        }

        if (webView != null) { // 拦截关闭
            webView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key-up with no repeat, so one press steps back once; returning false
                    // when history is empty lets the host's own back handling run.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && event.getRepeatCount() == 0) {
                        return handleBackPressed();
                    }
                    return false;
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (webView != null) {
                        // Marks a user-started reload so onProgressChanged keeps the spinner up
                        // until progress reaches 100.
                        refreshing = true;
                        webView.reload();
                    }
                }
            });

            refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                    // The pull gesture starts a refresh only when the WebView's scrollY is 0; any
                    // positive scroll lets the gesture scroll the page instead.
                    return webView != null && webView.getScrollY() > 0;
                }
            });
        }
    }

    /**
     * Lets the host veto dismissal and hear of teardown: canDismiss returning true blocks
     * dismissAllowingStateLoss, while the default false allows it. onDismissed is called from
     * onDestroy only when no dismissal went through first.
     */
    public abstract static class DismissCallback {

        public boolean canDismiss() {
            return false;
        }

        public void onDismissed() {}

    }

    /**
     * Closes the enclosing dialog fragment when nested in one, otherwise finishes the host
     * activity; does nothing when neither exists.
     */
    public void close() {
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismissAllowingStateLoss();
        }else if(this.getActivity() != null){
            this.getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (jsHandler != null) {
            jsHandler.release();
        }
    }

    public void setRefreshEnabled(boolean enableCache) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enableCache);
        }
    }

    public void checkEmptyUrl() {
        if (mActivity == null || webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(webView.getUrl())) {
            return;
        }
    }

    /**
     * Raises the flag that PTWebViewClient.doUpdateVisitedHistory consumes, so once this URL
     * enters history everything before it is cleared. If loadUrl does not load (empty URL, or a
     * handler intercepts it), the flag stays set and the next history update clears instead.
     */
    public void loadUrlAndClearHistory(String url) {
        if (webView != null) {
            clearHistoryPending = true;
            loadUrl(url);
        }
    }

    /**
     * Empty URLs are ignored; otherwise the JS handler manager gets the first chance to consume
     * the URL, and the WebView loads it only if no handler does.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }

        if (jsHandler == null || !jsHandler.shouldOverrideUrlLoading(url)) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * With no config title, setTitle receives an empty string and leaves the layout's text
     * unchanged.
     */
    public void applyConfigTitle() {
        String title = "";
        if (config != null && !TextUtils.isEmpty(config.title)) {
            title = config.title;
        }
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        // Empty titles are ignored, so a page without a title does not blank the header; immersive
        // mode turns the text white.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            if (config != null && config.immersive) {
                titleView.setTextColor(ResourceUtils.getColor(R.color.white));
            }
        }
    }

    private void configureWebSettings() {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the app's debug mode.
            BridgeWebView.setWebContentsDebuggingEnabled(ClipboardUtils.isDebugMode());
        }
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);

        settings.setAppCachePath(AppState.getWebViewCacheDir());
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Page script may open windows, and multiple windows are enabled.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSavePassword(false);

        if (config != null && config.showProgress) {
            // config.showProgress also switches the page to a wide viewport laid out zoomed out.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Script in file: pages may not read other file URLs.
            settings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Removes these three JavaScript interfaces by name so page script cannot reach them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private void setWebClients() {
        if (webView == null) {
            return;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is shown only when the config gives none, so a config title
                // always wins.
                if (config != null && TextUtils.isEmpty(config.title)) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgressBar();

                // Below 100 the bar advances, and during a user refresh with refresh enabled the
                // spinner is kept showing; at 100 the refresh state clears and the bar hides. E.g.
                // a pull refresh reporting 30, 70 and 100 keeps the spinner until the 100 update.
                if (newProgress < 100) {//小于100的时候显示WebView ProgressBar, 当newProgress == 100时, 设置WebProgressBar 不可见
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                    }

                    if (refreshing && config != null && config.enableCache && !refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                } else {
                    refreshing = false;
                    hideProgressBar();
                    if (config != null && config.enableCache) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                if (pageListener != null) {
                    pageListener.onProgressChanged(view, newProgress);
                }
            }

            // Runs on every progress update, so a bar hidden at 100 reappears when the next load
            // reports progress.
            private void showProgressBar() {
                if (config == null || !config.enableJavascript || progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            private void hideProgressBar() {
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }


        });

        webView.setWebViewClient(new PTWebViewClient(this, webView));
    }

    public void setPageListener(WebViewListener pageListener) {
        this.pageListener = pageListener;
    }

    public void makeWebViewTransparent() {
        if (webView == null) {
            return;
        }
        // Zeroes the alpha of any background drawable as well as setting a transparent color.
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }
    }

    public void setHeadVisible(boolean visible) {
        if (webHead != null) {
            // A true argument hides the head and false shows it; hosts that are PTWebViewActivity
            // also receive updateWindowInset with the same flag.
            webHead.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if(getActivity() instanceof PTWebViewActivity) {
            ((PTWebViewActivity) getActivity()).updateWindowInset(visible);
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        if (jsHandler != null) {
            jsHandler.onPause();
        }
        // The WebView's own pause is skipped when RomUtils.hasFlymeDisplayId() returns true; the
        // JS handler manager is still told either way.
        if (!RomUtils.hasFlymeDisplayId() && webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (jsHandler != null) {
            jsHandler.onResume();
        }
        if (!RomUtils.hasFlymeDisplayId() && webView != null) {
            webView.onResume();
        }
        checkEmptyUrl();
    }

    /**
     * Returns true when a history step was taken, after telling the JS handler manager first;
     * false means the caller should close instead.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            if (jsHandler != null) {
                jsHandler.goBack();
            }
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if(dismissCallback != null  && dismissCallback.canDismiss()){ //如果有处理机制，不允许退出，则不退出
            return;
        }
        super.dismissAllowingStateLoss();
        // Set only after a dismissal actually goes through, so onDestroy can tell a completed
        // dismissal from other teardown.
        dismissed = true;
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from its parent before destroying it, and drops both clients so no
        // further callbacks reach this fragment; loading about:blank stops the running page.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        if (!dismissed && dismissCallback != null) {
            dismissCallback.onDismissed();
        }
        dismissCallback = null;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }


    private SwipeRefreshLayout refreshLayout;

    /**
     * Log tag, also used by PTWebViewClient.
     */
    static String TAG = "PTWebViewFragment";

    /**
     * Package-private so PTWebViewClient can clear its history; set to null in onDestroy.
     */
    BridgeWebView webView;

    private MarqueTextView titleView;

    private ProgressBar progressBar;

    private ImageButton backButton;

    private ImageButton closeButton;

    public ImageButton copyButton;

    private View webHead;

    /**
     * True from a pull refresh until progress reaches 100.
     */
    private boolean refreshing;
    private boolean dismissed;

    /**
     * Callback when closing Dialog Window.
     */
    private DismissCallback dismissCallback;

    /**
     * Receives progress from the chrome client, and page finish and main-frame errors from
     * PTWebViewClient.
     */
    WebViewListener pageListener;

    JsHandlerManager jsHandler;

    /**
     * Set by loadUrlAndClearHistory, then consumed and reset by
     * PTWebViewClient.doUpdateVisitedHistory.
     */
    boolean clearHistoryPending = false;

    /**
     * Null until loadArguments reads it, and stays null if the arguments lack it; config-dependent
     * steps then skip their work.
     */
    private PTWebViewConfig config;
}
