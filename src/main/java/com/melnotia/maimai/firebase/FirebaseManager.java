/*
 * Sets up Firebase Cloud Messaging and keeps the device's push token. init must run first: it
 * returns early without Google Play services, and otherwise initializes FirebaseApp and subscribes
 * to the two broadcast topics. fetchToken asks Messaging for the current token and stores it in
 * ConfigStorage under a fixed file and key when it differs from the saved copy. It then sends the
 * token to the server, or resends the saved token if the request failed. The two upload methods
 * differ only in whether completion is announced on the event bus.
 */
package com.melnotia.maimai.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.events.FcmTokenReportedEvent;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.DeviceUtils;

import io.reactivex.disposables.Disposable;

public class FirebaseManager {

    private static final String TAG = "FirebaseManager";

    public static final String TOPIC_ALL = "All";
    public static final String TOPIC_ANDROID = "Android";

    private FirebaseManager() {
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance;
     * the lock object guards creation.
     */
    private static volatile FirebaseManager instance;
    private static Object lock = new Object();

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Logger.tag(TAG).info("init");

        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than success (0) means Play services is missing or unusable, so
        // Firebase is left uninitialized.
        if (code != 0) {
            Logger.tag(TAG).info("Not support Google Service");
            return;
        }

        FirebaseApp.initializeApp(context);

        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ANDROID);

    }

    public static void fetchToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {

                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            Logger.tag(TAG).info(token);
                            String savedToken = getSavedToken();
                            // Skips the write when the fetched token matches the stored one; in
                            // either case the token is uploaded.
                            if (TextUtils.isEmpty(savedToken) || !TextUtils.equals(savedToken, token)) {
                                ConfigStorage.put(STORAGE_FILE, TOKEN_KEY, token);
                            }
                            uploadToken(token);
                        } else {
                            // On failure the stored token is sent, which is the empty-string
                            // default if none was ever saved.
                            uploadToken(getSavedToken());
                        }
                    }

                }
        );
    }

    /**
     * Reports the token to the server. onFinish posts FcmTokenReportedEvent(false).
     */
    public static void uploadToken(final String token) {
        Logger.debugAll("==reportFCMToken== channel=%s", DeviceUtils.sChannel);
        Disposable disposable = MaiMaiAgent.reportFcmToken(token)
                .subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {

                    @Override
                    public void onFinish() {
                        EventBusHelper.postMessage(new FcmTokenReportedEvent(false));
                    }

                });
    }

    /**
     * Same request as uploadToken, but completion posts no event, for callers that do not wait on
     * FcmTokenReportedEvent.
     */
    public static void uploadTokenQuietly(final String token) {
        Logger.debugAll("==reportFCMToken== channel=%s", DeviceUtils.sChannel);
        Disposable disposable = MaiMaiAgent.reportFcmToken(token)
                .subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {

                    @Override
                    public void onFinish() {
                    }

                });
    }

    /**
     * storage
     */
    private static final String STORAGE_FILE = "File_Firebase";
    private static final String TOKEN_KEY = "token";

    public static String getSavedToken() {
        return (String) ConfigStorage.get(STORAGE_FILE, TOKEN_KEY, "");
    }

    /**
     * Writes an empty string rather than deleting the key, so getSavedToken then returns an empty
     * string.
     */
    public static void clearSavedToken() {
        ConfigStorage.put(STORAGE_FILE, TOKEN_KEY, "");
    }

}
