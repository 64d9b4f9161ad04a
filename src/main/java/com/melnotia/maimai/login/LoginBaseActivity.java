/*
 * Base screen for the login flow. It paints a white, light-mode status bar behind the title view,
 * closes itself when a LoginMessage with what == 1 arrives on the main thread, and hands
 * subclasses the launching intent's extras. trackLoginType logs analytics events for each login.
 * On the first call it also flips a one-time preference, so the first-login events fire only while
 * that stored flag is still false. Any progress shown by a subclass is dismissed when the screen
 * is destroyed.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;

import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.login.message.LoginMessage;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.ui.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LoginBaseActivity extends BaseActivity {

    @Override
    public boolean useImmersionMode() {
        // Colors the status bar white behind comm_title_ll and turns on light mode so dark icons
        // stay readable on the white bar.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), findViewById(R.id.comm_title_ll));
        StatusBarUtils.setLightMode(this, true);
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginStickSuccess(LoginMessage event) {
        // Only what == 1 closes the screen and other values are ignored. LoginCodeActivity posts
        // LoginMessage(1) after a returning user reaches the home page, which closes the
        // subscribed login screens.
        if (event.what == 1) {
            finish(false);
        }
    }

    public Bundle getIntentBundle() {
        // Falls back to a new empty Bundle when there is no intent or no extras, so callers can
        // put values into the result without checking for null.
        return getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
    }

    public void trackLoginType(int loginType) {
        boolean isFirstLogin = false;
        // The flag is read before it is set, so isFirstLogin is true only on the call that finds
        // it false. Later calls skip both the FirstLogin event and the write.
        if (!PreferenceRegistry.get(OneTimePrefBean.class).isLogin()) {
            isFirstLogin = true;
            AnalyticsTracker.getInstance().logEvent2("FirstLogin");
            PreferenceRegistry.get(OneTimePrefBean.class).setLogin(true);
        }

        AnalyticsTracker.getInstance().logEvent2("Login");
        // Worked example: trackLoginType(10) on a first login logs FirstLogin, Login,
        // MobileFirstLogin and MobileLogin in that order. Types other than 10, 11, 13 and 14 log
        // only FirstLogin (if first) and Login.
        switch (loginType) {
            case 10://phone
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("MobileFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("MobileLogin");
                break;
            case 11://facebook
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("FacebookFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("FacebookLogin");
                break;
            case 13://google
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("GoogleFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("GoogleLogin");
                break;
            case 14://snapchat
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("SnapchatFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("SnapchatLogin");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog a subclass opened with showProgress, for example the one
        // shown during SMS login.
        dismissProgress();
    }
}
