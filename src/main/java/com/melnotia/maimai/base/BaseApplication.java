/*
 * Abstract application base that installs MultiDex before anything else runs, then in onCreate
 * initialises the utility library and AppContext, stores itself in a static field and sets
 * debugEnabled from ClipboardUtils.isDebuggable(). The static string helpers read resources
 * through that stored instance, so they return text only after onCreate has run.
 */
package com.melnotia.maimai.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ClipboardUtils;

import java.util.Locale;

public abstract class BaseApplication extends Application {

    private static Application sInstance;

    public static boolean debugEnabled;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        AppContext.init(this);
        sInstance = this;
        debugEnabled = ClipboardUtils.isDebuggable();
    }

    public static String getStringRes(int resid) {
        try {
            return sInstance.getString(resid);
        } catch (Throwable e) {
            Logger.warn(e);
        }
        return "";
    }

    public static String getFormattedString(int resid, Object... args) {
        try {
            // Locale.ENGLISH keeps numbers in ASCII digits whatever the device locale, so "%d"
            // with 1000 gives "1000".
            return String.format(Locale.ENGLISH, sInstance.getString(resid), args);
        } catch (Throwable e) {
            Logger.warn(e);
        }
        return "";
    }
}
