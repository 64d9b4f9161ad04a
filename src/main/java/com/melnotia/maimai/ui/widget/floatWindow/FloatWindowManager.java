/*
 * Keeps one shared manager that, after init, listens on the app's event bus. An AppBackground
 * event builds a FloatLayout from the event's room data and adds it to the window manager as an
 * overlay. An AppForeground event or a RoomLeftMessage removes it. floatLayout doubles as the
 * showing flag, so a repeated background event is ignored and hide does nothing when no window is
 * up. The public screenWidth and screenHeight are read at init and again on each configuration
 * change.
 */
package com.melnotia.maimai.ui.widget.floatWindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.ui.widget.floatWindow.view.FloatLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the room's float window over other apps while the app is in the background with a room
 * open (it needs the draw-over-other-apps permission), and takes it away when the app comes back
 * or the room is left. Keeps the screen size the window is placed in.
 */
public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    /**
     * volatile so that other threads see a fully built manager under the double-checked locking in
     * getInstance.
     */
    private static volatile FloatWindowManager instance;

    public int screenWidth;
    public int screenHeight;

    private Context context;
    private FloatLayout floatLayout;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton does not hold an activity. Until init
        // runs, context is null and onAppBackground returns early.
        this.context = context.getApplicationContext();
        readScreenSize();
        EventBusHelper.registerMessageReceiver(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation swaps width and height, so the size is read again.
        readScreenSize();
    }

    private void readScreenSize() {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppBackground(FloatWindowEvents.AppBackground event) {
        if (context == null || floatLayout != null) {
            return;
        }
        // From Android 6 the user grants the overlay permission and it can be missing. In that
        // case no window is added and only a log line is left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Logger.tag(TAG).info("no permission to draw over other apps: no float window");
            return;
        }
        // Android 8 and later take TYPE_APPLICATION_OVERLAY for app overlays, and older versions
        // TYPE_PHONE. The flags leave focus, and touches outside the window, to whatever is in
        // front.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        floatLayout = new FloatLayout(context);
        floatLayout.updateSeatInfo(event.avatar, event.name, event.userNum, event.roomNo, event.roomUid, event.seatLightWave);
        // register here pairs with unregister in hide, so the layout's registration lasts exactly
        // as long as the window is shown.
        floatLayout.register();
        windowManager().addView(floatLayout, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppForeground(FloatWindowEvents.AppForeground event) {
        hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomLeft(FloatWindowMessages.RoomLeftMessage message) {
        hide();
    }

    private void hide() {
        if (floatLayout == null) {
            return;
        }
        floatLayout.unregister();
        windowManager().removeView(floatLayout);
        // Cleared so the next background event can build a new window.
        floatLayout = null;
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
