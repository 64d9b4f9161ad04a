package com.melnotia.maimai.netdata;

import com.melnotia.launch.BackendSetting;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.NetStateReceiver;
import com.melnotia.maimai.net.http.CertConfigVerifier;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.LocaleUtils;

/**
 * The app's start for the net and data service tests: the steps of KitoApplication.onCreate
 * that the net/data services need, in the same order, after the setting that points the app at
 * the backend stand-in.
 */
public class NetDataTestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // KitoApplication does this in attachBaseContext
        LocaleUtils.init(this);
        try {
            LogManager.getInstance().init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        BackendSetting.apply();
        DeviceUtils.init(null);
        UrlConfig.init();
        WalletDatabase.getInstance(this);
        CertConfigVerifier.get().init();
        NetStateReceiver.registerNetworkStateReceiver(this);
    }
}
