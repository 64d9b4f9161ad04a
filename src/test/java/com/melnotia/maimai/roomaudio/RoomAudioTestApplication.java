package com.melnotia.maimai.roomaudio;

import com.melnotia.launch.BackendSetting;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.LocaleUtils;

/**
 * The app's start for the room audio tests: the steps of KitoApplication (attachBaseContext, onCreate) that
 * room audio needs, after the setting that points the app at the backend stand-in.
 */
public class RoomAudioTestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // KitoApplication does this in attachBaseContext; its preferences need the app context
        LocaleUtils.init(this);
        try {
            LogManager.getInstance().init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        BackendSetting.apply();
        DeviceUtils.init(null);
        UrlConfig.init();
    }
}
