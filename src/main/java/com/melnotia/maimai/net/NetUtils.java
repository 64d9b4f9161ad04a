/*
 * Each call asks ConnectivityManager for the active NetworkInfo, using the context from
 * AppContext. A missing context, manager or active network counts as no network in every method.
 */
package com.melnotia.maimai.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnotia.maimai.common.app.AppContext;

/**
 * The current network state, read from the ConnectivityManager.
 */
public class NetUtils {
    public enum NetType {
        WIFI, MOBILE, OTHER, NONE
    }

    /**
     * Returns null when there is no context, no ConnectivityManager or no active network.
     */
    private static NetworkInfo activeNetwork() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Available only means the network could be used; isNetworkConnected is the check for a
        // live connection.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static NetType getNetType() {
        NetworkInfo info = activeNetwork();
        // An active network that is not connected still gives NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetType.MOBILE;
        }
        // Any other connected type, such as TYPE_ETHERNET, is reported as OTHER.
        return NetType.OTHER;
    }
}
