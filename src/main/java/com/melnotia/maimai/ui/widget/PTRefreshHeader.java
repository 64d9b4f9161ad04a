package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.scwang.smartrefresh.layout.u2bb.u2c8;

/**
 * The pull-to-refresh header of every SmartRefreshLayout (set as the default header by the home
 * screen): the loading animation, playing while the header is shown.
 */
public class PTRefreshHeader extends FrameLayout implements u2c8 {

    static final String ASSET = "lottie/kito_loading.json";

    /**
     * The loading animation, parsed once by loadComposition and shared by every header and
     * FrameAnimationView; null until then.
     */
    public static LottieComposition composition;

    private final FrameAnimationView animationView;

    public PTRefreshHeader(Context context) {
        super(context);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size + size / 2);
        animationView = new FrameAnimationView(context);
        addView(animationView, new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Parses the loading animation in the background, once.
     */
    public static void loadComposition() {
        if (composition != null) {
            return;
        }
        LottieCompositionFactory.fromAsset(Utils.getApp(), ASSET)
                .addListener(result -> composition = result)
                .addFailureListener(e -> Logger.warn(e, "refresh header animation not loaded"));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animationView != null) {
            animationView.setAnimationVisible(isShown());
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
