/*
 * Posts a client report to the server: report packs the type, message, uid, app version, device
 * brand and model, Android API level and an optional log file URL into one map and sends it
 * through MaiMaiAgent.appReportInfo. The response is logged at debug level, and a failure logs
 * only its message.
 */
package com.melnotia.maimai.analytics;

import android.os.Build;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AppReporter {
    public static final String WALLET_TYPE = "Wallet";
    public static final String ANALYZE_LOG_TYPE = "analyze_log";

    private static String TAG = "AppReportUtil";

    public static void report(String type, String msg) {
        // The two-argument form sends an empty string as logFileUrl.
        report(type, msg, "");
    }

    public static void report(String type, String msg, String file) {
        Map params = new HashMap<>();
        params.put("type", type);
        params.put("msg", msg);
        params.put("uid", UserSession.getUid());
        params.put("appVersion", DeviceUtils.sAppVersion);
        params.put("model", DeviceUtils.getBrand() + " " + DeviceUtils.getModel());
        // Build.VERSION.SDK_INT is the API level number, so a device on level 33 reports "Android
        // 33".
        params.put("os", "Android " + Build.VERSION.SDK_INT);
        params.put("logFileUrl", file);
        MaiMaiAgent.appReportInfo(params).subscribe(new HttpResponseObserver<HttpResponse<String>>() {
            @Override
            public void onSuccess(HttpResponse<String> stringHttpResponse) {
                logResponse(stringHttpResponse);
            }

            @Override
            public void onFailure(BaseException e) {
                // Prefixing "" turns a null exception message into the text "null" rather than
                // passing null to the logger.
                Logger.tag(TAG).info("" + e.getMessage());
            }

            public void logResponse(HttpResponse<String> response) {
                Logger.tag("MaiMaiAgent").debug("/support/report/clientError: %s", response);
            }
        });
    }

}
