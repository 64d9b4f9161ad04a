package com.melnotia.maimai.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.common.app.AppContext;

import java.lang.ref.WeakReference;

/**
 * Clipboard copy, a few system-page shortcuts and the app's debug flags: a debug build is one whose
 * manifest marks it debuggable; debug mode is a debug build with the debug switch
 * (AppState.debugMode) on. Checks (emulator, certificate) are never skipped.
 */
public final class ClipboardUtils {

    private static WeakReference<FragmentActivity> sActivity = new WeakReference<>(null);

    private ClipboardUtils() {
    }

    public static void copy(CharSequence text) {
        Context context = AppContext.getContext();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text));
        }
    }

    public static void copyText(String text) {
        copy(text);
    }

    /**
     * The home activity currently shown, or null after it set null on destroy.
     */
    public static void setActivity(FragmentActivity activity) {
        sActivity = new WeakReference<>(activity);
    }

    /**
     * Starts the activity; from a non-activity context it starts in a new task.
     */
    public static void startActivity(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the system page of this app's notification settings (the app details page before O).
     */
    public static void openSilverPage(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isDebugBuild() {
        Context context = AppContext.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugVisible() {
        return isDebugBuild();
    }

    public static boolean isDebuggable() {
        return isDebugBuild() && Boolean.TRUE.equals(AppState.debugMode.get());
    }

    public static boolean isDebugMode() {
        return isDebuggable();
    }

    public static boolean isDebugOn() {
        return isDebuggable();
    }

    public static boolean isDebugEnabled() {
        return isDebuggable();
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    /**
     * Debug mode talks to the test environment.
     */
    public static boolean isTestEnvironment() {
        return isDebuggable();
    }

    public static boolean isTestEnv() {
        return isDebuggable();
    }

    /**
     * The recharge pay-type choice on Google Play builds is a debug-mode option.
     */
    public static boolean isRechargeEnabled() {
        return isDebuggable();
    }

    /**
     * The emulator check always runs.
     */
    public static boolean shouldSkipEmulatorCheck() {
        return false;
    }

    /**
     * The certificate check is never disabled.
     */
    public static boolean isVerifyDisabled() {
        return false;
    }
}
