package com.melnotia.home;

import com.melnotia.launch.BackendSetting;
import com.melnotia.maimai.KitoApplication;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.log.LogManager;

/**
 * The app's own Application, pointed at the backend stand-in before it starts (the setting has to
 * be there before KitoApplication.onCreate reads the URLs).
 */
public class HomeTestApp extends KitoApplication {
    @Override
    public void onCreate() {
        // the setting is stored in the app's preferences, which need the app's context
        AppContext.init(this);
        // storing the setting logs, and KitoApplication sets the log up only in onCreate
        LogManager.getInstance().init(this);
        BackendSetting.apply();
        super.onCreate();
    }
}
