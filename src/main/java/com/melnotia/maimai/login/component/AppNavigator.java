/*
 * Sends navigation and session actions to the component registered as "AppComponent" through the
 * CC component bus, so login code opens app pages without referencing their classes. Each method
 * builds a CC call with a fixed action name and the given context and runs call(). The returned
 * CCResult is dropped every time, so callers cannot tell whether the action was handled.
 */
package com.melnotia.maimai.login.component;

import android.content.Context;

import com.billy.cc.core.component.CC;

public class AppNavigator {

    public static void openServicePage(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppOpenServicePage").setContext(context).build().call();
    }

    public static void openPrivacyPage(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppOpenPrivacyPage").setContext(context).build().call();
    }

    public static void openPrivacyEuroPage(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppOpenPrivacyEuroPage").setContext(context).build().call();
    }

    public static void goHomePage(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppGoHomePage").setContext(context).build().call();
    }

    public static void logoutApp(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppLogout").setContext(context).build().call();
    }
    public static void newUserPage(Context context) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppNewUser").setContext(context).build().call();
    }
}
