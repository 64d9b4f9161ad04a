package com.melnotia.maimai.p10;

import com.melnotia.launch.BackendSetting;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.utils.DeviceUtils;

/**
 * The app's start for P10's tests: the steps of KitoApplication.onCreate that room audio needs,
 * after the setting that points the app at the backend stand-in.
 */
public class P10TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        BackendSetting.apply();
        DeviceUtils.init(null);
        UrlConfig.init();
    }
}
