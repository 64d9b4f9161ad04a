package com.melnotia.maimai.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.master.common.R;

/**
 * Status bar colour, dark or light icons, drawing behind the status bar, and padding a title bar
 * down by the status bar's height. Several names are the ones different screens use for the same
 * operation.
 */
public final class StatusBarUtils {

    /** Tag key marking a view already padded by the status bar height. */
    private static final int PADDED = R.id.status_bar_padding;

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Colours the status bar; the content starts below it.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Colours the status bar; titleBar, when given, is the view right under it (nothing to move).
     */
    public static void setStatusBarColor(Activity activity, int color, View titleBar) {
        setStatusBarColor(activity, color);
    }

    /**
     * light: dark icons for a light status bar; otherwise light icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    /**
     * darkIcons: dark icons (for a light bar).
     */
    public static void setDarkMode(Activity activity, boolean darkIcons) {
        setLightStatusBar(activity, darkIcons);
    }

    public static void setStatusBarDark(Activity activity, boolean darkIcons) {
        setLightStatusBar(activity, darkIcons);
    }

    /**
     * Content is laid out behind a transparent status bar; lightBar asks for dark icons.
     */
    public static void setStatusBarTransparent(Activity activity, boolean lightBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLightStatusBar(activity, lightBar);
    }

    public static void setStatusBarTransparent(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setTranslucent(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setTranslucent(Activity activity, boolean lightBar) {
        setStatusBarTransparent(activity, lightBar);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setStatusBarTranslucent(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void transparentStatusBar(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setImmersion(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setImmersion(Activity activity, boolean lightBar) {
        setStatusBarTransparent(activity, lightBar);
    }

    public static void setImmersionMode(Activity activity, boolean lightBar) {
        setStatusBarTransparent(activity, lightBar);
    }

    /**
     * Hides the status bar (a full-screen page such as the splash).
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarListener(Activity activity, View.OnSystemUiVisibilityChangeListener listener) {
        if (activity != null) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(listener);
        }
    }

    /**
     * Moves view down by the status bar's height plus extra pixels (once), so it sits below a
     * transparent status bar.
     */
    public static void adjustTitleBar(Activity activity, int extra, View view) {
        if (activity == null || view == null || view.getTag(PADDED) != null) {
            return;
        }
        int top = getStatusBarHeight(activity) + extra;
        view.setTag(PADDED, top);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += top;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void applyTitleBarOffset(Activity activity, int extra, View view) {
        adjustTitleBar(activity, extra, view);
    }

    public static void adjustStatusBar(Activity activity, View view) {
        adjustTitleBar(activity, 0, view);
    }

    public static void setStatusBarPadding(Activity activity, View view) {
        adjustTitleBar(activity, 0, view);
    }

    public static void setTitleBarPadding(Activity activity, View view) {
        adjustTitleBar(activity, 0, view);
    }

    public static void setupStatusBar(Activity activity, View view) {
        setStatusBarTransparent(activity, false);
        adjustTitleBar(activity, 0, view);
    }

    /**
     * Pads the activity's content view below the status bar.
     */
    public static void adjustTopPadding(Activity activity) {
        if (activity != null) {
            adjustTitleBar(activity, 0, activity.findViewById(android.R.id.content));
        }
    }

    public static void showStatusBarInset(Activity activity, View view) {
        adjustTitleBar(activity, 0, view);
    }

    /**
     * Takes back the padding showStatusBarInset (or another adjust call) added.
     */
    public static void hideStatusBarInset(Activity activity, View view) {
        if (view == null || !(view.getTag(PADDED) instanceof Integer)) {
            return;
        }
        int top = (Integer) view.getTag(PADDED);
        view.setTag(PADDED, null);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height -= top;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() - top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
