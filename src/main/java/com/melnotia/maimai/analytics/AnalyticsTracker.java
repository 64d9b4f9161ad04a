/*
 * Sends analytics events to Firebase Analytics and, for builds whose channel passes
 * isKitoFacebookChannel, also to the Facebook App Events SDK and to a server log line through
 * MaiMaiAgent.log2Server. A single lazily created instance holds the FirebaseAnalytics handle, and
 * every Firebase call is skipped while that handle is null. The Facebook-side methods create a new
 * AppEventsLogger from the passed Context on each call. logRetention first fetches key/value pairs
 * from the server and then replays each pair as a Facebook event, a Firebase event and a server
 * log line.
 */
package com.melnotia.maimai.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.EventResult;
import com.melnotia.maimai.utils.DeviceUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class AnalyticsTracker {
    /**
     * volatile is required for the double-checked locking in getInstance, so a thread that skips
     * the lock never sees a half-constructed instance.
     */
    private static volatile AnalyticsTracker INSTANCE;
    private static final Object LOCK = new Object();
    private FirebaseAnalytics firebaseAnalytics;


    private AnalyticsTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
    }

    public static AnalyticsTracker getInstance() {
        // The unlocked check avoids taking the lock once the instance exists, and the second check
        // inside the lock stops two racing threads from each constructing one.
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsTracker();
                }
            }
        }
        return INSTANCE;
    }


    public final void setUserProperty(String name, String property) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(name, property);
        }
    }

    public final void setUserId(String uid) {
        // A null or empty uid skips the call, so whatever id Firebase already holds stays in place
        // rather than being cleared.
        if (!TextUtils.isEmpty(uid) && firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(uid);
        }
    }

    /**
     * @param eventName //事件名(如用户点击歌曲 music_click，自定义)
     */
    public void logEvent2(String eventName) {
        // Passing null makes logEvent3 create a fresh Bundle that carries only the channel.
        logEvent3(eventName, null);
    }

    public void logEvent3(String eventName, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The caller's bundle is modified in place, and any "channel" key the caller set is
        // overwritten by the device channel.
        bundle.putString("channel", DeviceUtils.getChannel());
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /** Same as logEvent2: the name most callers use. */
    public void logEvent(String eventName) {
        logEvent2(eventName);
    }

    /** Same as logEvent3: the name most callers use. */
    public void logEvent(String eventName, Bundle bundle) {
        logEvent3(eventName, bundle);
    }

    private boolean isKitoFacebookChannel() {
        // The prefix test ignores case on both sides, so a channel that differs only in letter
        // case still matches, and a null channel returns false.
        return DeviceUtils.sChannel != null&&
                DeviceUtils.sChannel.toLowerCase().startsWith("kito-Android-fb" .toLowerCase());
    }


    public void logPurchase2(Context context, String orderId, double dollarCharge) {
        if (isKitoFacebookChannel()) {
            Bundle bundle = new Bundle();
            bundle.putDouble("cost", dollarCharge);
            bundle.putString("channel", DeviceUtils.sChannel);
            bundle.putString("orderId", orderId);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // BigDecimal.valueOf goes through the double's shortest decimal string, so 4.99 is
            // reported as 4.99 rather than as its long binary expansion; the amount is always
            // tagged USD.
            logger.logPurchase(BigDecimal.valueOf(dollarCharge),
                    Currency.getInstance("USD"), bundle);
        }
    }

    /**
     * Unlike the purchase, cart, wishlist and credit methods, registration is logged on every
     * channel.
     */
    public void logRegistration(Context context, String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    public void logRetention(Context context, String from) {
        // The server call completes asynchronously, and the context and from arguments are
        // captured for use in the callback.
        MaiMaiAgent.logRetention().subscribe(new HttpResponseObserver<HttpResponse<List<EventResult>>>() {
            @Override
            public void onSuccess(HttpResponse<List<EventResult>> listHttpResponse) {
                onRetentionResponse(listHttpResponse);
            }

            public void onRetentionResponse(HttpResponse<List<EventResult>> response) {
                String channel = DeviceUtils.sChannel;
                Logger.debug("logRetention channel=%s value=%s from=%s", channel, response, from);
                // This repeats the case-insensitive prefix test from isKitoFacebookChannel,
                // checked at response time, so events are replayed only on matching channels.
                if (channel != null && channel.toLowerCase().startsWith("kito-Android-fb".toLowerCase())) {
                    List<EventResult> data = response.data;
                    if (data != null) {
                        // Each entry produces three calls: a Facebook event named after its key
                        // with its value as a parameter, a Firebase "logRetention2" event, and a
                        // server line; three entries give three of each.
                        for (EventResult eventResult : data) {
                            Bundle bundle = new Bundle();
                            bundle.putString("channel", DeviceUtils.sChannel);
                            bundle.putString("value", eventResult.value);
                            AppEventsLogger.newLogger(context)
                                    .logEvent(eventResult.key, bundle);
                            AnalyticsTracker.this.logEvent2("logRetention2");
                            // The line is pipe-joined as key|channel|androidId|uid|iMMId|from, and
                            // subscribe() with no observer ignores the server's reply.
                            MaiMaiAgent.log2Server(eventResult.key + "|" + DeviceUtils.sChannel +
                                    "|" + DeviceUtils.getAndroidId() + "|" + UserSession.getUid()
                                    + "|" + AppState.userInfo.get().iMMId + "|" + from).subscribe();
                        }
                    }
                }
            }
        });
    }

    /**
     * @param context
     * @param contentData 描述商品的内容信息
     * @param contentId   pid if possible
     */
    public void logAddToCart(Context context, String contentData, String contentId, double price) {
        if (isKitoFacebookChannel()) {
            // The server line is sent before the Facebook event and ends with an empty final
            // field, the slot where logRetention puts its from value.
            MaiMaiAgent.log2Server("logAddToCartEvent|" + DeviceUtils.sChannel +
                    "|" + DeviceUtils.getAndroidId() + "|" + UserSession.getUid()
                    + "|" + AppState.userInfo.get().iMMId + "|").subscribe();
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "clickitem");
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                    Currency.getInstance("USD").getCurrencyCode());
            // The price goes in as the event's value-to-sum, the content type is fixed to
            // "clickitem", and the currency code resolves to "USD".
            AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                    price, params);
        }
    }

    public void logAddToWishlist(Context context) {
        if (isKitoFacebookChannel()) {
            MaiMaiAgent.log2Server("logAddToWishlistEvent|" + DeviceUtils.sChannel +
                    "|" + DeviceUtils.getAndroidId() + "|" + UserSession.getUid()
                    + "|" + AppState.userInfo.get().iMMId + "|").subscribe();
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "mic");
            // The current uid, as a string, serves as the content id, and the event is logged with
            // a value-to-sum of 0.0.
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "" + UserSession.getUid());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "mic10");
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                    Currency.getInstance("USD").getCurrencyCode());
            AppEventsLogger.newLogger(context).
                    logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, 0.0, params);
        }

    }

    public void logSpendCredits(Context context, String contentData, String contentId,
                                String contentType, double dollarAmount) {
        // Unlike the cart and wishlist events, no currency parameter is attached, and dollarAmount
        // becomes the event's value-to-sum.
        if (isKitoFacebookChannel()) {
            MaiMaiAgent.log2Server("logSpendCreditsEvent|" + DeviceUtils.sChannel +
                    "|" + DeviceUtils.getAndroidId() + "|" + UserSession.getUid()
                    + "|" + AppState.userInfo.get().iMMId + "|").subscribe();
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            AppEventsLogger.newLogger(context)
                    .logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, dollarAmount, params);
        }

    }

}
