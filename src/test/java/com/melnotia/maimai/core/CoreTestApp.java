package com.melnotia.maimai.core;

import android.app.QueuedWork;
import android.content.Context;
import android.preference.PreferenceManager;

import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.property.Property;
import com.melnotia.maimai.utils.LocaleUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's base Application (its onCreate sets AppContext, blankj Utils and the debug flag), with
 * the locale set up first as the app's own Application does, for core tests that need
 * none of its SDK setup.
 */
public class CoreTestApp extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        LocaleUtils.init(base);
        super.attachBaseContext(LocaleUtils.applyLocale(base));
    }

    /**
     * What a restart of the process does to stored settings: pending writes reach the disk, the
     * in-memory SharedPreferences are dropped, and the properties' static SharedPreferences is read
     * again from the files.
     */
    public static void restart() throws ClassNotFoundException {
        QueuedWork.waitToFinish();
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ReflectionHelpers.setStaticField(Property.class, "sp",
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // as KitoApplication.onCreate: the log first
        LogManager.getInstance().init(this);
    }
}
