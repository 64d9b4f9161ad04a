// Stand-in for the Facebook SDK (app links): only the members this app calls.
// No Facebook server is reachable here, so there is never a deferred link: the handler gets null,
// on a background thread as with the real SDK.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;
    private final JSONObject refererData;
    private final String promotionCode;

    private AppLinkData(Uri targetUri, JSONObject refererData, String promotionCode) {
        this.targetUri = targetUri;
        this.refererData = refererData;
        this.promotionCode = promotionCode;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        }, "AppLinkData");
        thread.setDaemon(true);
        thread.start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public JSONObject getRefererData() {
        return refererData;
    }

    public String getPromotionCode() {
        return promotionCode;
    }
}
