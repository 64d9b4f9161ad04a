/*
 * Shows a FloatingView as its own overlay window through the system WindowManager, drawn above
 * activity content. onResume detaches the view from any parent, pins its FrameLayout gravity to
 * top-left, rebuilds layoutParams with initLayoutParams and adds the view; onPause removes it
 * right away. layoutParams is shared state: moveTo writes new coordinates into it and pushes them
 * with updateViewLayout, and getX and getY read the same fields. Both getters return 0 until the
 * first onResume builds layoutParams.
 */
package com.melnotia.maimai.floatwindow.host;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.floatwindow.FloatWindowHost;
import com.melnotia.maimai.floatwindow.FloatingView;
import com.melnotia.maimai.ui.DisplayUtil;

/**
 * 悬浮窗 WindowManager实现
 */
public class WindowManagerFloatWindow implements FloatWindowHost {

    private FloatingView floatingView;
    /**
     * The window manager is fetched once from the application context on the first
     * initLayoutParams call and reused after that.
     */
    private WindowManager windowManager;
    /**
     * A fresh object is created on every onResume, so coordinates set by moveTo last only until
     * the next resume, which starts again from FloatingView.getSaveXY.
     */
    private WindowManager.LayoutParams layoutParams;

    public WindowManagerFloatWindow(FloatingView floatingView){
        this.floatingView=floatingView;
    }

    @Override
    public void onResume(Activity activity) {
        if (floatingView != null) {
            if (floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            if (floatingView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatingView.getLayoutParams();
                lp.gravity=Gravity.TOP | Gravity.LEFT;
                floatingView.setLayoutParams(lp);
            }
            try {
                initLayoutParams();
                // If addView throws, the view stays unattached. onPause then skips removal because
                // the view has no parent.
                windowManager.addView(floatingView, layoutParams);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    private void initLayoutParams(){
        if (windowManager == null) {
            // The application context is used rather than the activity, so the lookup does not
            // depend on which activity is resuming.
            windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams = new WindowManager.LayoutParams();
        // The window type depends on the API level. From O onward TYPE_APPLICATION_OVERLAY is
        // used, because apps targeting O or later cannot use the older phone type. N through N_MR1
        // uses TYPE_PHONE. Below N, TYPE_PHONE is used only when SYSTEM_ALERT_WINDOW is granted,
        // and TYPE_TOAST otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            String packageName = AppContext.get().getPackageName();
            boolean permissionGranted = AppContext.get().getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName)
                    == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        layoutParams.alpha = 1.0f;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key focus with the window underneath. FLAG_LAYOUT_IN_SCREEN
        // makes x and y count from the screen's top-left corner rather than from inside the
        // decorations.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        float [] xy=FloatingView.getSaveXY();
        layoutParams.x= (int) xy[0];
        // A saved y of 0 or less falls back to DisplayUtil.getTopOffset. For example, a saved pair
        // (120, 0) gives x 120 and y equal to that offset, while (120, 300) gives y 300. The int
        // casts drop fractions.
        layoutParams.y=xy[1]<=0?DisplayUtil.getTopOffset(AppContext.get()):(int)xy[1];

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onPause(Activity activity) {
        if (floatingView != null && windowManager != null&& floatingView.getParent() != null) {
            try {
                // The immediate variant finishes removal before returning, so the view has no
                // parent by the time a later onResume adds it again.
                windowManager.removeViewImmediate(floatingView);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public float getX() {
        return layoutParams!= null?layoutParams.x:0;
    }

    @Override
    public float getY() {
        return layoutParams!= null?layoutParams.y:0;
    }

    @Override
    public int getBottomMargin() {
        return floatingView!= null?floatingView.getBottomMargin():0;
    }

    @Override
    public void moveTo(float x, float y) {
        if (floatingView == null || windowManager == null||layoutParams==null) {
            return;
        }
        // Casting truncates toward zero, so 10.9 becomes 10.
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        try {
            windowManager.updateViewLayout(floatingView, layoutParams);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
