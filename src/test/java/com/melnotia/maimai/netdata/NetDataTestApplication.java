package com.melnotia.maimai.netdata;

import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.net.NetStateReceiver;
import com.melnotia.maimai.net.http.CertConfigVerifier;
import com.melnotia.maimai.roomaudio.RoomAudioTestApplication;

/**
 * The app's start for the net and data service tests: the room audio tests' start (locale, log,
 * the setting that points the app at the backend stand-in, device, URLs), then the further steps
 * of KitoApplication.onCreate that the net/data services need, in the same order.
 */
public class NetDataTestApplication extends RoomAudioTestApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        WalletDatabase.getInstance(this);
        CertConfigVerifier.get().init();
        NetStateReceiver.registerNetworkStateReceiver(this);
    }
}
