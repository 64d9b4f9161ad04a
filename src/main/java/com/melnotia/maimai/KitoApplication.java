/*
 * Sets up the application process. It applies the saved locale to the base context, then, in the
 * main process only, initializes logging, configuration, storage, networking, analytics and UI
 * libraries in the order written. Activity lifecycle callbacks keep two static fields: the number
 * of started activities and the class name of the resumed activity. The count is used to detect
 * when the app goes to the background while a room is active, and to post foreground and
 * background events for the floating window. A process-wide RxJava error handler logs errors that
 * no subscriber can receive.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.chad.library.adapter.base.module.LoadMoreModuleConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ProcessUtils;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.firebase.FirebaseManager;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.http.CertConfigVerifier;
import com.melnotia.maimai.net.http.StethoUtils;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowEvents;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.ActivityLifecycleAdapter;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.keeplive.KeepLiveManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.branch.referral.Branch;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.DefaultAutoAdaptStrategy;

public class KitoApplication extends BaseApplication {
    private static final String TAG = "KitoApplication";
    /**
     * Class name of the most recently resumed activity, written by the lifecycle logger; it stays
     * empty until the first activity resumes.
     */
    public static String currentActivityName = "";
    /**
     * Number of activities between onStart and onStop; onActivityStopped treats a value of zero or
     * less as the app moving to the background.
     */
    public static int startedActivityCount = 0;
    private static boolean sInitialized = false;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale helper is initialized with the raw context, and the context it returns is
        // passed to super, so the application's resources resolve in the chosen locale from the
        // start.
        LocaleUtils.init(base);
        base = LocaleUtils.applyLocale(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every process of the app creates its own Application instance; only the main process
        // continues past this point, while super.onCreate above runs in all of them.
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }

        // Logging is set up first, and a failure is only printed, so a broken logger does not stop
        // the rest of startup.
        try {
            LogManager.getInstance().init(this);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }

        Logger.tag("startup_process").info("[KitoApplication.onCreate] begin");

        DeviceUtils.init(null);
        UrlConfig.init();

        WalletDatabase.getInstance(this);

        FileDownloader.setup((Context) this);

        FirebaseManager.getInstance().init(this);

        CertConfigVerifier.get().init();


        // init runs before initInBackground; keep this order when moving either call.
        AppLauncher.getInstance().init(this);

        AppLauncher.getInstance().initInBackground();


        // The adapt strategy must be configured before any activity is created, because the
        // one-shot callback below converts the global density with these settings.
        AutoSizeConfig.getInstance().setAutoAdaptStrategy(new DefaultAutoAdaptStrategy()).setCustomFragment(true);


        // Apply the global density once, on the first created activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                AutoSizeCompat.autoConvertDensityOfGlobal(KitoApplication.this.getResources());
                // Unregistering from inside the callback makes it run for the first created
                // activity only; without it every later activity would convert the global density
                // again.
                KitoApplication.this.unregisterActivityLifecycleCallbacks(this);
            }
        });

        registerActivityLogger();

        ComponentLauncher.initLoginComponent();

        setUndeliverableErrorHandler();

        StethoUtils.init(this);

        com.billy.cc.core.component.u2bd.ʼ(false);

        // Takes a SHA digest of each signing certificate of the package and logs it Base64-encoded
        // under "KeyHash:"; a failed lookup or a missing algorithm is only printed, and startup
        // continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.melnotia.maimai", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        Branch.ʽ(this);

        Logger.tag("startup_process").info("[KitoApplication.onCreate] end");

        // Sets the default load-more view used by adapters that are created after this point.
        LoadMoreModuleConfig.setDefLoadMoreView(new PTBaseAdapter.AdapterLoadMoreView());

    }




    /**
     * RxJava sends errors here that cannot be delivered, for example an error raised after the
     * subscriber was disposed. The handler unwraps an UndeliverableException to its cause and only
     * logs it, so these errors are not rethrown to the thread.
     */
    private static void setUndeliverableErrorHandler() {

        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
                Throwable undeliverableException = throwable;
                if (throwable instanceof UndeliverableException) {
                    undeliverableException = throwable.getCause();
                }

                Logger.tag("KitoApplication").info("Undeliverable exception received" + undeliverableException);
            }
        });
    }


    private void registerActivityLogger() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.tag(TAG).debugAll("ActivityLifecycle [onActivityCreated]. activity= %s", activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count goes up on every start, and AppForeground is posted on each start, not
                // only when the count rises from zero to one.
                KitoApplication.startedActivityCount++;

                EventBusHelper.postMessage(new FloatWindowEvents.AppForeground());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.tag(TAG).debugAll("ActivityLifecycle [onActivityResumed]. activity= %s", activity.toString());
                // Set on resume rather than on create, so the field tracks the activity the user
                // currently sees.
                KitoApplication.currentActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.tag(TAG).debugAll("ActivityLifecycle [onActivityPaused]. activity= %s", activity.toString());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.tag(TAG).debugAll("ActivityLifecycle [onActivityStopped]. activity= %s", activity.toString());
                // A stop without a matching start, or starts that were missed, can drive the count
                // below zero; the check below uses <= 0 so such a value still counts as
                // background.
                KitoApplication.startedActivityCount--;

                // App moved to background while in a room: post the room info for the float window
                if (KitoApplication.startedActivityCount <= 0 &&
                        RoomManagerUtils.getOwnerInfo() != null && AppState.currentRoomId > 0L) {
                    // The avatar is taken from the room's owner info when present; the light wave
                    // stays null without it. Example: with no owner info, sAvatar stays "" and is
                    // replaced by the room's cover URL on the next step.
                    String sAvatar = "";
                    SeatLightWave seatLightWave = null;
                    if (RoomManagerUtils.getRoomInfo() != null && RoomManagerUtils.getRoomInfo().tOwnerInfo != null) {
                        sAvatar = RoomManagerUtils.getRoomInfo().tOwnerInfo.sAvatar;
                        seatLightWave = RoomManagerUtils.getRoomInfo().tOwnerInfo.seatLightWave;
                    }


                    if (StringUtils.isEmpty((CharSequence) sAvatar) && RoomManagerUtils.getRoomInfo() != null) {
                        sAvatar = RoomManagerUtils.getRoomInfo().sCoverUrl;
                    }

                    // The event is posted only when room info exists. A non-null owner info and a
                    // positive room id alone do not post anything.
                    if (RoomManagerUtils.getRoomInfo() != null) {
                        EventBusHelper.postMessage(new FloatWindowEvents.AppBackground(
                                sAvatar,
                                RoomManagerUtils.getRoomInfo().sName,
                                RoomManagerUtils.getRoomInfo().iUsrNum,
                                RoomManagerUtils.getRoomInfo().lNo,
                                RoomManagerUtils.getRoomInfo().lUid,
                                seatLightWave
                        ));
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.tag(TAG).debugAll("ActivityLifecycle [onActivityDestroyed]. activity= %s", activity.toString());
            }
        });
    }

    /**
     * Starts keep-alive through KeepLiveManager. onCreate does not call it, so callers decide when
     * it begins.
     */
    public static void startKeepAlive() {
        KeepLiveManager.getInstance().start();
    }
}
