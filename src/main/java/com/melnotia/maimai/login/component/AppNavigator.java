package com.melnotia.maimai.login.component;

import android.content.Context;

import com.billy.cc.core.component.CC;

/**
 * Each method sends one action name to "AppComponent" with the given context. The strings must
 * match the action names AppComponent accepts; a mismatch is not detected here.
 */
public class AppNavigator {

    public static void openServicePage(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppOpenServicePage").ʻ(context).ʾ().ᵢ();
    }

    public static void openPrivacyPage(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppOpenPrivacyPage").ʻ(context).ʾ().ᵢ();
    }

    public static void openPrivacyEuroPage(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppOpenPrivacyEuroPage").ʻ(context).ʾ().ᵢ();
    }

    public static void goHomePage(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppGoHomePage").ʻ(context).ʾ().ᵢ();
    }

    public static void logoutApp(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppLogout").ʻ(context).ʾ().ᵢ();
    }
    public static void newUserPage(Context context) {
        CC.ʻ("AppComponent")
                .ʻ("AppNewUser").ʻ(context).ʾ().ᵢ();
    }
}
