/*
 * A singleton event subscriber that runs app startup and the data loading done after login.
 * initInBackground runs on an IO thread. It starts logging, cache and update setup, creates
 * notification channels, fetches the remote URL config and room types, registers a network
 * observer, and bumps the launch counter. init binds the subscriber, starts the feature managers,
 * wires the IM and wallet callbacks, and reports the session id. onLoginSuccessEvent is guarded by
 * the static loginHandled flag, which resetLoginFlag clears. The other handlers react to granted
 * permissions, heartbeat pongs and gift resource notifications.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.push.NotificationHelper;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.db.gift.GiftDatabase;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.NetworkStatusEvent;
import com.melnotia.maimai.events.NetworkChangeEvent;
import com.melnotia.maimai.events.HeartbeatPongEvent;
import com.melnotia.maimai.events.PermissionsGrantedEvent;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.LiveRoomManager;
import com.melnotia.maimai.module.chatroom.RoomInfoManager;
import com.melnotia.maimai.module.chatroom.advert.RoomAdUtils;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.module.faq.FAQActivity;
import com.melnotia.maimai.module.gifs.GiftMessageManager;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.launch.rewards.NewUserRewardManager;
import com.melnotia.maimai.module.mix.MixDownloadManager;
import com.melnotia.maimai.firebase.CrashReporter;
import com.melnotia.maimai.firebase.FirebaseManager;
import com.melnotia.maimai.net.NetChangeObserver;
import com.melnotia.maimai.net.NetStateReceiver;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.GiftDetails;
import com.melnotia.maimai.net.model.IconConfig;
import com.melnotia.maimai.net.model.jce.AssetsItem;
import com.melnotia.maimai.net.model.jce.GiftResourceNotify;
import com.melnotia.maimai.net.websocket.im.IMApi;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog;
import com.melnotia.maimai.update.AppUpdateChecker;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.yanzhenjie.permission.AndPermission;

import io.agora.openacall.SoundEffectManager;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class AppLauncher extends BaseEventSubscriber {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppLauncher instance;
    boolean permissionGranted = false;
    /**
     * Set by the first login event that passes both checks and cleared only by resetLoginFlag.
     * Until then, further login events are ignored.
     */
    private static volatile boolean loginHandled = false;

    /**
     * Starts at construction time, so the first "check" retention log waits a full interval after
     * the singleton is created.
     */
    long lastPongTime = System.currentTimeMillis();

    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes between "check" retention logs.
     */
    int pongIntervalMs = 10 * 60 * 1000;

    /**
     * The first null check skips the lock on the common path. The second check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static AppLauncher getInstance() {
        if (instance == null) {
            synchronized (AppLauncher.class) {
                if (instance == null) {
                    instance = new AppLauncher();
                }
            }
        }
        return instance;
    }


    // 初始化
    public void initInBackground() {
        // Everything below runs on the IO pool. onSuccess is empty, so nothing returns to the main
        // thread when the task ends.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {
                LogManager.getInstance().startWatch();
                CacheUtil.init();

                UpdateManager.getInstance().init();
                UpdateManager.getInstance().setChecker(new AppUpdateChecker());

                NotificationHelper.createChannels(AppContext.getInstance());

                UrlConfig.fetchRemoteConfig();
                ChatRoomLauncher.fetchRoomTypes();

                NetStateReceiver.registerNetworkStateReceiver(AppContext.getInstance());
                // Both callbacks move to the UI thread before posting, so the network events are
                // always posted from the main thread whatever thread the receiver uses.
                NetStateReceiver.registerObserver(new NetChangeObserver() {
                    /**
                     * 网络连接连接时调用
                     */
                    @Override
                    public void onNetConnected(NetUtils.NetType type) {

                        ThreadUtils2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                EventBusHelper.postMessage(new NetworkChangeEvent());
                            }
                        });

                    }

                    /**
                     * 当前没有网络连接
                     */
                    @Override
                    public void onNetDisConnect() {

                        ThreadUtils2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                EventBusHelper.postMessage(new NetworkStatusEvent());
                            }
                        });

                    }
                });


                //更新应用启动信息
                AppState.appConfigCache = AppState.appConfig.get();
                // The launch counter grows only while below 3. A stored 2 becomes 3, and a stored
                // 3 stays 3 on every later launch.
                Integer launchTime = AppState.scoreLauncherTime.get();
                if (launchTime < 3) {
                    AppState.scoreLauncherTime.set(++launchTime);
                }


                return null;

            }

            @Override
            public void onSuccess(Object o) {


            }

        });

    }

    @Override
    public void init(Context appContext) {
        bind();

        //扩展功能初始化
        LiveRoomManager.getInstance().init(appContext);
        RoomInfoManager.getInstance().init(appContext);
        UserModule.getInstance().init(appContext);
        ChatRoomManager.getInstance().init(Utils.getApp());
        GiftMessageManager.getInstance().init(Utils.getApp());
        com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager.getInstance().init(Utils.getApp());
        RoomUserManager.getInstance().init(Utils.getApp());

        MixDownloadManager.getInstance();
        // The IM layer reaches a user's profile screen through this callback, which forwards to
        // Navigator.openUserZone.
        WebSocketManager.getImManager().setImApi(new IMApi() {
            @Override
            public void gotoUserZone(Context context, long uid) {
                Navigator.openUserZone(context, uid);
            }
        });
        NewUserRewardManager.getInstance().init(Utils.getApp());

        // The wallet module calls back through this object to open the FAQ, web pages, the
        // half-height web dialog, or the current room.
        com.melnotia.maimai.wallet.WalletManager.setCallback(new com.melnotia.maimai.wallet.WalletCallback() {
            @Override
            public void openFaq(Context context) {
                FAQActivity.start(context);
            }

            @Override
            public void openWebPage(Context context, String url, String title) {

                // Contexts that are not an Activity do nothing. The page opens with an empty
                // second argument, and the title parameter is not passed on.
                if (context instanceof Activity) {
                    Navigator.openWebViewWithView((Activity) context, "", url, null);
                }
            }

            @Override
            public void openHalfWebView(Activity activity, String requestKey) {
                // Needs a FragmentActivity for its support fragment manager. Any other activity
                // type is ignored.
                if (activity instanceof FragmentActivity)
                    HalfWebViewDialog.Companion.show(((FragmentActivity) activity).getSupportFragmentManager(), requestKey, false);
            }

            @Override
            public void returnToRoom(Activity activity) {
                // Does nothing when no room is recorded. Otherwise it sets pendingRoomAction to 12
                // before entering, so room code can read it. The activity must be a
                // FragmentActivity, because the cast is unchecked.
                if (AppState.currentRoom != null) {
                    AppState.pendingRoomAction = 12;
                    ChatRoomLauncher.enterRoom((FragmentActivity) activity, AppState.currentRoom.roomId);
                }

            }
        });
        // Reported at init and again at the end of onLoginSuccessEvent.
        reportSessionId();
    }

    /**
     * A null or empty fingerprint sends nothing. Any Throwable from fingerprinting or the request
     * setup is swallowed, so init and the login handler keep going. The response observer
     * overrides nothing.
     */
    public void reportSessionId() {
        try {
            String sessionId = DeviceUtils.getDeviceFingerprint();
            if (!TextUtils.isEmpty(sessionId)) {
                MaiMaiAgent.reportSid(sessionId).subscribe(new HttpResponseObserver<HttpResponse<String>>() {
                });
            }
        } catch (Throwable e) {
        }
    }


    /**
     * After this, the next login event with a logged-in session runs the full post-login load
     * again.
     */
    public void resetLoginFlag() {
        loginHandled = false;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(final LoginInterface.LoginEvent event) {

        // The flag is set only after both checks pass. An event that arrives before the session is
        // logged in is dropped without blocking a later event.
        if (loginHandled) return;
        if (!UserSession.isLoggedIn()) return;
        loginHandled = true;

        Logger.debugAll("==commonParam==" + RequestUtil.commonParam());
        Logger.debugAll("==onLoginSuccessEvent==, event=%s", event);


        // 登录状态 加载数据

        //gift
        GiftManager.syncGiftsSafely();

        EquipManager.loadAll();


        loadRemoteConfigs();


        AnalyticsTracker.getInstance().setUserId(UserSession.getUid() + "");
        AnalyticsTracker.getInstance().setUserProperty("channel", DeviceUtils.sChannel);
        RoomAdUtils.Companion.getBannerInfos();

        SoundEffectManager.get().initSoundEffectConfig();
        CookieHelper.clearCookies(AppContext.getInstance());
        CrashReporter.setUserInfo();
        // If this event comes back to this handler, loginHandled is already true, so the handler
        // returns at once instead of loading again.
        sendMessage(new LoginInterface.LoginEvent(0));
        StoreCache.fetchStoreConfig();
        AnalyticsTracker.getInstance().logRetention(AppContext.getInstance(), "launch");
        LogManager.getInstance().uploadLogWhenLaunch();
        PKManager.getInstance().checkVersion();
        reportSessionId();
    }


    /**
     * True only if every permission in PermissionGroups.PHONE_STATE_PERMISSIONS is held, as
     * checked by AndPermission.
     */
    public boolean hasRequiredPermission() {

        return AndPermission.hasPermission(AppContext.getInstance(), PermissionGroups.PHONE_STATE_PERMISSIONS);
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionsGrantedEvent(final PermissionsGrantedEvent ev) {
        // Records the grant, then fetches the Firebase messaging token.
        permissionGranted = true;
        FirebaseManager.fetchToken();
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPongEvent(HeartbeatPongEvent event) {

        // Throttles retention logging. With lastPongTime at t, a pong at t+5 min does nothing. A
        // pong at t+11 min logs "check" and moves lastPongTime to that moment.
        if (System.currentTimeMillis() - lastPongTime > pongIntervalMs) {
            lastPongTime = System.currentTimeMillis();
            AnalyticsTracker.getInstance().logRetention(AppContext.getInstance(), "check");
        }

    }


    /**
     * With no thread mode given, EventBus calls this on the posting thread, so the full gift sync
     * is moved to the IO pool.
     */
    @org.greenrobot.eventbus.Subscribe

    public void onGiftResourceNotify(GiftResourceNotify ev) {
        Logger.debugAll("GiftResourceNotify gift" + ev);
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {
                GiftManager.syncGifts();
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }
        });

        // latestItems must not be null. The map keys requests by itemId, so duplicate ids are
        // requested once, with the last item for that id kept.
        if (ev.latestItems.size() > 0) {
            Map itemMap = new HashMap<>();
            for (AssetsItem item : ev.latestItems) {
                itemMap.put(item.itemId, item);
            }

            // Response details are merged into the in-memory gifts, then written to the gift
            // database. Errors are only logged.
            MaiMaiAgent.getGiftDetailsByIds2(new ArrayList<>(itemMap.keySet()))
                    .subscribe(new Consumer<HttpResponse<GiftDetails>>() {

                        @Override
                        public void accept(HttpResponse<GiftDetails> data) throws Exception {
                            Logger.info("==getGiftDetailsByIds2==, data=%s", data);
                            if (data.data != null) {
                                data.data.details.values();
                                GiftManager.mergeGifts(data.data.details);
                                GiftManager.saveGifts(GiftDatabase.getInstance(AppContext.getInstance()).giftDao(),
                                        data.data.details.values());
                            }
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.warn(throwable, "==getGiftDetailsByIds2==");
                        }
                    });
        }


    }


    // 远程配置
    private void loadRemoteConfigs() {
        // Sends two independent requests. A failure or null payload leaves the previous values in
        // place. App config updates both the in-memory cache and the stored property, while icon
        // config updates only its stored property.
        MaiMaiAgent.getAppConfig()
                .subscribe(new HttpResponseObserver<HttpResponse<AppConfig>>() {

                    @Override
                    public void onSuccess(HttpResponse<AppConfig> data) {

                        if (data.data != null) {
                            AppState.appConfigCache = data.data;
                            AppState.appConfig.set(data.data);
                        }
                    }

                    @Override
                    public void onFailure(BaseException t) {


                    }

                });


        MaiMaiAgent.fetchIcons()
                .subscribeWith(new HttpResponseObserver<HttpResponse<IconConfig>>() {

                    @Override
                    public void onSuccess(HttpResponse<IconConfig> data) {

                        if (data.data != null) {
                            AppState.iconConfig.set(data.data);
                        }
                    }

                    @Override
                    public void onFailure(BaseException t) {


                    }

                });

    }
}
