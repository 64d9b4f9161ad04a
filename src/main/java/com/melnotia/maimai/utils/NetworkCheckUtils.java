/*
 * Returns true when the network is unavailable, and then shows a no-network toast if asked to.
 */
package com.melnotia.maimai.utils;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.NetUtils;

public class NetworkCheckUtils {
    public static boolean checkNetworkUnavailable(boolean showTips) {
        boolean available = NetUtils.isNetworkAvailable();
        if (!available && showTips) {
            ToastUtils.showToast(R.string.no_network);
        }
        return !available;
    }
}
