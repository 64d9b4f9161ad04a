/*
 * Resets the WebView cookie store for a logged-in user and re-seeds each configured H5 domain with
 * a token cookie and a language cookie. The method returns at once when no user is logged in.
 * Otherwise it removes session and persistent cookies, sets the two cookies for each domain, and
 * syncs or flushes after each domain. Any exception is printed and swallowed.
 */
package com.melnotia.maimai;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.utils.LocaleUtils;

public class CookieHelper {
    public static void clearCookies(Context context) {
        try {
            // When no user is logged in, nothing is removed or set, so the existing cookies stay
            // in place.
            if (!UserSession.isLoggedIn())
                return;

            // The sync manager must exist before the CookieSyncManager.getInstance().sync() call
            // below on pre-Lollipop devices.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            } else {
                // On API 21 and later the removals take callbacks, and both callbacks ignore the
                // success flag they receive.
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        onCookieRemoved(aBoolean);
                    }

                    public void onCookieRemoved(Boolean value) {
                    }
                });
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        onCookieRemoved(aBoolean);
                    }

                    public void onCookieRemoved(Boolean value) {
                    }
                });
            }

            for (String site : UrlConfig.UrlStrings.h5Domains) {
                // Each cookie carries domain and root-path attributes: for a site value S the
                // suffix is ";domain=S;path=/".
                String cookieScope = ";domain=" + site + ";path=/";
                if (UserSession.isLoggedIn()) {
                    String language = LocaleUtils.getCurrentLocale().getLanguage();
                    // A language code starting with "in" is sent as "id", so a locale language of
                    // "in" gives the cookie mm-lang=id.
                    if (language.startsWith("in"))
                        language = "id";

                    cookieManager.setCookie(site, "mm-token=" + RequestUtil.commonParam() + cookieScope);
                    cookieManager.setCookie(site, "mm-lang=" + language + cookieScope);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
