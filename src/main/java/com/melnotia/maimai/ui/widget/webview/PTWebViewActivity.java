/*
 * Hosts a PTWebViewFragment built from the PTWebViewConfig carried in the launching intent, and
 * turns photo take and upload results into a progress dialog, a toast or an EventBus event.
 * onCreate reads the config and, when its url contains UrlConfig.UrlStrings.medalUrl, applies a
 * dark background image and a transparent immersive status bar before creating the fragment. In
 * that style a page listener makes the web view transparent on the first progress report, so the
 * background image shows through. The fragment's dismiss callback finishes the activity, and
 * onDestroy removes the fragment before the base teardown.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ImageUploadedEvent;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class PTWebViewActivity extends TakePhotoActivity {

    /**
     * Intent extra key shared by newIntent, which writes the config, and onCreate, which reads it
     * back.
     */
    private static final String CONFIG_KEY = "KEY_CONFIG";

    private View containerView;
    private ImageView backgroundImage;

    /**
     * Callers should start the screen through this intent; without the extra onCreate finishes at
     * once.
     */
    public static Intent newIntent(Context context, PTWebViewConfig config) {
        Intent intent = new Intent(context, PTWebViewActivity.class);
        intent.putExtra(CONFIG_KEY, config);
        return intent;
    }

    private PTWebViewFragment webViewFragment;
    /**
     * Decided once in onCreate and read later by the page listener, so it must be set before the
     * fragment starts reporting progress.
     */
    private boolean useMetalStyle = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = findViewById(R.id.fl_webview_activity_main);
        backgroundImage = findViewById(R.id.bg_webview_image);

        PTWebViewConfig config = getIntent().getParcelableExtra(CONFIG_KEY);
        // A missing config ends the screen before any fragment is added, so nothing below runs
        // with a null config.
        if (config == null) {
            finish();
            return;
        }

        // Substring match: any url containing medalUrl anywhere, query string included, selects
        // the styled look; an empty url never does.
        if (!TextUtils.isEmpty(config.url) && config.url.contains(UrlConfig.UrlStrings.medalUrl)) {
            useMetalStyle = true;
        }
        // The style is applied only when both views exist in the layout; otherwise the page keeps
        // the default look.
        if (useMetalStyle && containerView != null && backgroundImage != null) {
            containerView.setBackgroundColor(Color.parseColor("#342F45"));
            backgroundImage.setImageResource(R.drawable.bg_webview_metal);

            // These config changes happen before newInstance below, so they have to stay ahead of
            // fragment creation to reach it.
            config.statusBarColor = Color.TRANSPARENT;
            config.immersive = true;
            // Passes false here, unlike setStatusBar, which passes true.
            StatusBarUtils.setStatusBarLightMode(this, false);
        }

        webViewFragment = PTWebViewFragment.newInstance(config);
        webViewFragment.setDismissCallback(new PTWebViewFragment.DismissCallback() {
            @Override
            public boolean canDismiss() {
                // Always finishes the activity and returns true, so every dismiss request from the
                // fragment is accepted.
                finish(true);
                return true;
            }
        });
        webViewFragment.setPageListener(new WebViewListener() {
            // Per-listener flag so makeWebViewTransparent runs at most once, on the first progress
            // callback, rather than on every progress step.
            boolean applied = false;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (!applied && useMetalStyle) {
                    applied = true;
                    webViewFragment.makeWebViewTransparent();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceivedError(WebView view, Exception e) {

            }
        });
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // instead of throwing IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_webview_main, webViewFragment).commitAllowingStateLoss();

        setResultListener(new PhotoResultListener() {
            @Override
            public void onPhotoTaken(int requestCode, String photoPath) {
                // The progress shown here is dismissed by both upload callbacks; onTakeFailed
                // shows nothing, so it has nothing to dismiss.
                showProgress();
            }

            @Override
            public void onTakeFailed(int requestCode) {

            }

            @Override
            public void onUploadSuccess(int requestCode, String photoPath, String uri) {
                dismissProgress();
                // Sends the uploaded URI to subscribers as an ImageUploadedEvent.
                EventBusHelper.postMessage(new ImageUploadedEvent(uri));

            }

            @Override
            public void onUploadFailed(int requestCode, String photoPath) {
                // Dismiss before the toast so a failed upload does not leave the progress dialog
                // up.
                dismissProgress();
                ToastUtils.showToast(R.string.failed);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (webViewFragment != null) {
            // Removal is committed before super.onDestroy so the fragment is detached while the
            // activity still exists.
            getSupportFragmentManager().beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setStatusBar() {
        StatusBarUtils.setTranslucentStatusBar(this);
        // Starts with the status-bar inset shown on the web view container.
        updateWindowInset(false);
        StatusBarUtils.setStatusBarLightMode(this, true);
    }

    /**
     * true hides the status-bar inset on the fl_webview_main container and false shows it;
     * setStatusBar passes false.
     */
    public void updateWindowInset(boolean hideInset) {
        if (hideInset) {
            StatusBarUtils.hideStatusBarInset(this, findViewById(R.id.fl_webview_main));
        } else {
            StatusBarUtils.showStatusBarInset(this, findViewById(R.id.fl_webview_main));
        }
    }
}
