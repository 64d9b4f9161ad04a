package com.melnotia.home;

import com.melnotia.launch.BackendSetting;
import com.melnotia.maimai.KitoApplication;

/**
 * The app's own Application, pointed at the backend stand-in before it starts (the setting has to
 * be there before KitoApplication.onCreate reads the URLs).
 */
public class HomeTestApp extends KitoApplication {
    @Override
    public void onCreate() {
        BackendSetting.apply();
        super.onCreate();
    }
}
