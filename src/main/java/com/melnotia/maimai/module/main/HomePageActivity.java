/*
 * The app's main screen after login. Creation first sends logged-out users to login and handles
 * exit or restart extras, then refuses emulators, builds the tab container fragment and acts on
 * the launching intent (push type, tab, pending web page, room link). Later intents arriving
 * through onNewIntent take the same path. Required permissions are checked once, on the first
 * onResume. Event bus subscribers turn room, web, recharge and launch-popup events into
 * navigation, and several of them read or clear shared static fields in AppState and PlaneUrlUtil.
 * The stateSaved flag, set by the save and restore callbacks, controls whether the
 * permission-denied dialog is shown.
 */
package com.melnotia.maimai.module.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.dallevex.keke.R;
import com.lahm.library.u2bf;
import com.opensource.svgaplayer.u2c8;
import com.melnotia.appupdate.event.UpdateEvents;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.KitoApplication;
import com.melnotia.maimai.PermissionGroups;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.DailyTaskEvent;
import com.melnotia.maimai.events.EnterPopularRandomRoomEvent;
import com.melnotia.maimai.events.LaunchGotoRoomEvent;
import com.melnotia.maimai.events.PkEnterRoomEvent;
import com.melnotia.maimai.events.NewUserRewardEvent;
import com.melnotia.maimai.events.OpenRechargeEvent;
import com.melnotia.maimai.events.PermissionsGrantedEvent;
import com.melnotia.maimai.events.PlayerEvent;
import com.melnotia.maimai.events.CheckPopupActEvent;
import com.melnotia.maimai.events.PopupListEvent;
import com.melnotia.maimai.events.OpenWebEvent;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.dialog.MessageCommonDialog;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.launch.LaunchDialogLoader;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.launch.rewards.NewRewardDialog;
import com.melnotia.maimai.module.launch.rewards.NewUserRewardManager;
import com.melnotia.maimai.module.launch.rewards.RecommendDialog;
import com.melnotia.maimai.module.main.broadcast.BroadcastHelper;
import com.melnotia.maimai.module.main.broadcast.RoomBroadcastView;
import com.melnotia.maimai.module.tablive.LiveEventNotifyDialog;
import com.melnotia.maimai.net.model.live.HostActivity;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.PTRefreshHeader;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.PlaneUrlUtil;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.notification.NotificationHelper;
import com.melnotia.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageActivity extends BaseActivity {
    public static final String TAG = "HomePageActivity";
    /**
     * Key for an intent extra whose value picks the action: EXTRA_EXIT_VALUE ends the process,
     * EXTRA_RESTART_VALUE reopens the splash screen, and any other value is ignored.
     */
    public static final String EXTRA_EXIT = "EXTRA_EXIT";
    public static final String EXTRA_EXIT_VALUE = "EXTRA_EXIT_STRING";
    public static final String EXTRA_RESTART_VALUE = "EXTRA_RESTART_STRING";
    private MainContainerFragment mainContainerFragment;
    private BroadcastHelper broadcastController;
    private RoomBroadcastView broadcastView;
    /**
     * Window for the double back press: a second press less than 2000 ms after the toast leaves
     * the app.
     */
    private final long exitIntervalMs = 2000;
    /**
     * Read from the "tab" extra in initViews, which must run before initFragment passes it to the
     * container fragment.
     */
    private int initialTab;
    /**
     * Starting at 0 means the first back press shows the toast unless the device booted less than
     * 2 s ago.
     */
    private long lastBackPressTime = 0;
    /**
     * Read from the "jumpFirstRoom" extra only in initViews, so later intents through onNewIntent
     * keep the value from creation.
     */
    private boolean jumpToFirstRoom = false;

    private FrameLayout overlapLayout;

    @Override
    public boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must run before handleExitOrRestartIntent, which reads getIntent(); without it
        // the previous intent's extras would be checked again.
        super.onNewIntent(intent);
        Logger.tag(TAG).info("onNewIntent");
        setIntent(intent);
        // Process the exit intent first, then other intents are processed
        if (handleExitOrRestartIntent()) {
            return;
        }
        handleIntent(intent);
        u2c8.ʻ.ʼ().ʻ(this);
    }

    /**
     * Handles the exit and restart extras of the current intent
     *
     * @return Whether it has been processed
     */
    private boolean handleExitOrRestartIntent() {
        // Not logged in
        if (!UserSession.isLoggedIn()) {
            ComponentLauncher.goToLogin(getBaseActivity());
            finish();
            return true;
        }
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra(EXTRA_EXIT), EXTRA_EXIT_VALUE)) {
            finish();
            System.exit(0);
            return true;
        }
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra(EXTRA_EXIT), EXTRA_RESTART_VALUE)) {
            finish();
            ClipboardUtils.startActivity(this, SplashActivity.class);
            return true;
        }
        return false;
    }

    /**
     * True until the first onResume of this instance, so the permission request runs once per
     * activity instance, not on every resume.
     */
    boolean needPermissionCheck = true;

    /**
     * Checks each phone-state permission in order. At the first one missing, it requests the whole
     * group and stops. onPermissionsGranted runs when every permission in the list passes (storage
     * above API 29 is passed over).
     */
    private void requestPermissions() {
        for (String permission : PermissionGroups.PHONE_STATE_PERMISSIONS) {
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, new String[]{permission})) {
                if ((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) &&
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // Storage permission is not requested above API 29: passed over
                    continue;
                }
                // The request covers the whole group, storage included, even when only one
                // permission is missing. onSucceed calls requestPermissions again, so the loop
                // re-checks every entry and reaches onPermissionsGranted only when nothing is
                // missing apart from storage above API 29. Example: on API 30 with only
                // WRITE_EXTERNAL_STORAGE missing, the loop continues and the group is not
                // requested.
                com.yanzhenjie.permission.AndPermission.with(this)
                        .requestCode(200)
                        .permission(PermissionGroups.PHONE_STATE_PERMISSIONS)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> permissions) {
                                requestPermissions();
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> permissions) {
                                // Once onSaveInstanceState has run, the denial dialog is skipped
                                // and nothing else happens for this denial.
                                if (stateSaved) {
                                    return;
                                }
                                try {
                                    // A non-null permissionDialog blocks a second copy; the
                                    // callback clears it after dismissal so a later denial can
                                    // show the dialog again. Any Throwable while building or
                                    // showing it is swallowed.
                                    if (permissionDialog == null) {
                                        permissionDialog = MessageCommonDialog.newInstance(1000, getString(R.string.permission_denied));
                                        permissionDialog.setCallback(new Callback() {
                                            @Override
                                            public void onCallback(Object code, Object object) {
                                                handleCallback((Integer) code, object);
                                            }

                                            public void handleCallback(Integer code, Object object) {
                                                permissionDialog.dismissAllowingStateLoss();
                                                permissionDialog = null;
                                            }
                                        });
                                        permissionDialog.showAllowingStateLoss(getSupportFragmentManager(), MessageCommonDialog.class.getSimpleName());
                                    }
                                } catch (Throwable throwable) {
                                }
                            }
                        })
                        .start();
                return;
            }
        }
        onPermissionsGranted();
    }

    /**
     * 所有必要的权限获取完毕
     */
    private void onPermissionsGranted() {
        Logger.debugAll("==onPermissionsGranted==");
        // PermissionsGrantedEvent goes out through sendMessage before the gift effects are loaded.
        sendMessage(new PermissionsGrantedEvent());
        GiftManager.loadGiftEffects();
    }

    /**
     * Package-private and non-null only while the permission-denied dialog is showing.
     */
    MessageCommonDialog permissionDialog;

    /**
     * Returns false at once when ClipboardUtils.shouldSkipEmulatorCheck() says so. The result is
     * cached as the strings "true" or "false"; any other stored value, including the "" default,
     * means run detection now. Example: the first run finds nothing and stores "false", so later
     * runs return false without detecting again. An exception returns false and leaves the cache
     * unchanged.
     */
    private boolean isEmulator() {
        if (ClipboardUtils.shouldSkipEmulatorCheck()) {
            return false;
        }
        try {
            // The detection result is cached under "isEmulator"
            boolean isEmulator = "true".equals(SPUtils.getInstance().getString("isEmulator", ""));
            if (isEmulator) {
                return true;
            }
            boolean isNoEmulator = "false".equals(SPUtils.getInstance().getString("isEmulator", ""));
            if (isNoEmulator) {
                return false;
            }
            // The two checks are combined with OR, so either one reporting true marks the device,
            // and the result is written back to the cache.
            isEmulator = EmulatorDetectUtil.ʻ(this) || u2bf.ʻ(AppContext.getContext(), null);
            SPUtils.getInstance().put("isEmulator", isEmulator ? "true" : "false");
            return isEmulator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag(TAG).info("onCreate");
        // Process the exit intent first, then other intents are processed
        if (handleExitOrRestartIntent()) {
            return;
        }
        final String emulatorInfo = "Emulator";
        if (isEmulator()) {
            PTPowerDialog.Companion.builder(this)
                    .content(ResourceUtils.getString(R.string.illegal_device))
                    .cancelable(false)
                    .cancelTouchOutside(false)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle params = new Bundle();
                            params.putString("emulatorInfo", emulatorInfo);
                            AnalyticsTracker.getInstance().logEvent("RunningInEmulator", params);
                            UserSession.clearUserInfo();
                            finish();
                            System.exit(0);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Bundle params = new Bundle();
                            params.putString("emulatorInfo", emulatorInfo);
                            AnalyticsTracker.getInstance().logEvent("RunningInEmulator", params);
                            UserSession.clearUserInfo();
                            finish();
                            System.exit(0);
                        }
                    })
                    .show();
            return;
        }
        // Holds the floating new-user reward view shown and hidden in onWindowFocusChanged.
        overlapLayout = findViewById(R.id.overlap);

        // The order matters: initViews sets initialTab, which initFragment then uses, and
        // handleIntent comes last because switchTab needs the container fragment to exist and be
        // added.
        initViews();
        initFragment(savedInstanceState);
        handleIntent(getIntent());
        ClipboardUtils.setActivity(this);
        // The creator is registered statically on SmartRefreshLayout, so it supplies the header
        // for refresh layouts created after this point that set no header of their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.u2bb.u2bc_2() {
            @Override
            public com.scwang.smartrefresh.layout.u2bb.u2c8 ʻ(Context context, RefreshLayout layout) {
                return new PTRefreshHeader(context);
            }
        });
        PTRefreshHeader.loadComposition();

        // Background work starts only after the login and emulator checks have passed: keep-alive,
        // the IM socket login, and the login-success handler called with null.
        KitoApplication.startKeepAlive();
        WebSocketManager.getImManager().login();
        AppLauncher.getInstance().onLoginSuccessEvent(null);

        FirstTimeTracker.trackFirstEvent("Show_Firstpage");
        AnalyticsTracker.getInstance().logEvent2("HomePage");
        Logger.tag(TAG).info("onCreate end");
    }

    /**
     * On recreation the fragment manager has already restored the fragment, so it is looked up by
     * tag instead of adding a second copy; the tag must match the one passed to loadFragment.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mainContainerFragment = MainContainerFragment.newInstance(initialTab);
            loadFragment(mainContainerFragment, "MainContainerFragment");
        } else {
            mainContainerFragment = (MainContainerFragment) getFragmentWithTag("MainContainerFragment");
        }
    }

    private void initViews() {
        if (getIntent() != null) {
            // Missing extras default to tab 0 and no jump to a room.
            initialTab = getIntent().getIntExtra("tab", 0);
            jumpToFirstRoom = getIntent().getBooleanExtra("jumpFirstRoom", false);
        }

        broadcastController = new BroadcastHelper();
        // The broadcast view is found through another module's R class.
        broadcastView = findViewById(com.melnotia.kitolite.R.id.room_bd_view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when the fragment back stack is empty; otherwise the default handling pops the
        // stack. Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
        // ms is 1500 ms later and calls leaveApp; a press at 12500 ms instead would show the toast
        // again and store 12500. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // When AppState.currentRoomId is positive or a chat is open, back sends the task to the
            // background instead of counting toward exit.
            if (AppState.currentRoomId > 0 || ComponentLauncher.isChatting()) {
                moveTaskToBack(true);
            } else {
                long now = SystemClock.elapsedRealtime();
                if (now - lastBackPressTime >= exitIntervalMs) {
                    ToastUtils.showToast(R.string.press_again_to_exit);
                    lastBackPressTime = now;
                } else {
                    UserModule.getInstance().leaveApp(HomePageActivity.this);
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The broadcast starts only when the view, the controller and the common config all exist
        // and closeBroadcast is false. This runs on every onStart, and the controller is stopped
        // only in onDestroy.
        if (broadcastController != null && broadcastView != null && AppState.commonConfig.get() != null) {
            if (!AppState.commonConfig.get().closeBroadcast) {
                broadcastView.setTopMarginSmall();
                broadcastController.setDisplay(broadcastView);
                broadcastController.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (broadcastController != null) {
            broadcastController.stop();
        }
        // Clears the activity registered in onCreate; this also runs when onCreate returned early
        // and never set it.
        ClipboardUtils.setActivity((FragmentActivity) null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.tag(TAG).info("onResume");
        try {
            // The badge is cleared on every resume. firstLoginPending is reset before logging, so
            // "UserFirstLogin" is logged once. Any exception here is printed and the rest of the
            // block is skipped.
            NotificationHelper.getInstance().clearBadge();
            if (AppState.firstLoginPending) {
                AppState.firstLoginPending = false;
                AnalyticsTracker.getInstance().logEvent2("UserFirstLogin");
            }
            if (needPermissionCheck) {
                needPermissionCheck = false;
                requestPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On gaining focus, the launch dialog loads only while RecommendDialog reports it
            // should show, and setShown(false) then stops it from loading again on the next focus
            // gain.
            if (RecommendDialog.Companion.shouldShow()) {
                new LaunchDialogLoader().loadLaunchDialog(this);
                RecommendDialog.Companion.setShown(false);
            }
            NewUserRewardManager.getInstance().showFloating(overlapLayout, true);
        } else {
            NewUserRewardManager.getInstance().hideFloating(overlapLayout, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * True from onSaveInstanceState until onRestoreInstanceState; it is set back to false only in
     * onRestoreInstanceState, and the permission denial callback reads it.
     */
    public boolean stateSaved;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * One-shot: the URL is cleared after opening, so later intents do not open the same page
     * again.
     */
    private void openPendingUrl() {
        // Jump to the web page when entering the main page
        if (!TextUtils.isEmpty(AppState.pendingWebUrl)) {
            Navigator.openWebViewWithView(this, "", AppState.pendingWebUrl, null);
            AppState.pendingWebUrl = null;
        }
    }

    @Override
    public boolean useImmersionMode() {
        // Sets the translucent status bar and top padding as a side effect, then returns false.
        StatusBarUtils.setTranslucent(this, true);
        StatusBarUtils.adjustTopPadding(this);
        return false;
    }

    private void handleIntent(Intent intent) {
        // Logged-out users get no intent handling. Push type "203" is posted as a sticky event so
        // a subscriber that registers later still receives it. The steps then run in order: tab,
        // pending web page, room link, and finally the first room when jumpToFirstRoom is set, so
        // both of the last two may enter a room.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        if (intent.hasExtra("pushType")) {
            String pushType = intent.getStringExtra("pushType");
            switch (pushType) {
                case "203":
                    EventBusHelper.postStickyMessage(new EnterPopularRandomRoomEvent());
                    break;
                default:
                    break;
            }
        }

        switchTab(intent);
        openPendingUrl();
        handleUrlIntent(intent);
        if (jumpToFirstRoom && AppState.currentRoom != null) {
            ChatRoomLauncher.enterRoom(HomePageActivity.this, AppState.currentRoom.roomId);
        }

    }

    /**
     * The "tab" extra may be an Integer or a String; a String such as "2" is parsed to 2. A
     * negative index leaves the tab unchanged. With no "tab" extra, tab 0 is selected.
     */
    private void switchTab(Intent intent) {
        if (mainContainerFragment == null || !mainContainerFragment.isAdded()) {
            return;
        }

        if (intent != null && intent.hasExtra("tab")) {
            Object tab = intent.getExtras().get("tab");
            int index = -1;
            if (tab instanceof Integer) {
                index = (int) tab;
            } else if (tab instanceof String) {
                index = Integer.valueOf((String) tab);
            }
            if (index >= 0) {
                mainContainerFragment.selectTab(index, true);
            }
        } else {
            mainContainerFragment.selectTab(0, true);
        }
    }

    /**
     * Public entry point for other screens; it passes false as the second argument where the
     * intent path passes true.
     */
    public void selectTab(int index) {
        if (mainContainerFragment == null || !mainContainerFragment.isAdded()) {
            return;
        }
        mainContainerFragment.selectTab(index, false);
    }

    /**
     * The scheme prefix is cut off by its length. Example: a URL of schemeUrl followed by "12345"
     * gives room 12345, which is entered. An empty, non-numeric or non-positive remainder, or no
     * "url" extra at all, falls back to enterRoomFromCache.
     */
    private void handleUrlIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            url = url.substring(PlaneUrlUtil.schemeUrl.length());
            if (!TextUtils.isEmpty(url) && StringUtils.isNumeric(url)) {
                long roomId = Long.valueOf(url);
                if (roomId > 0) {
                    ChatRoomLauncher.enterRoom(getBaseActivity(), roomId);
                } else {
                    enterRoomFromCache();
                }
            } else {
                enterRoomFromCache();
            }
        } else {
            enterRoomFromCache();
        }
    }

    /**
     * Enters the room of the cached pending URL, then clears the cache
     */
    private void enterRoomFromCache() {
        if (!TextUtils.isEmpty(PlaneUrlUtil.pendingPlaneUrl) && System.currentTimeMillis() - PlaneUrlUtil.pendingPlaneTime < 5 * 60 * 1000) {
            String url = PlaneUrlUtil.pendingPlaneUrl.substring(PlaneUrlUtil.schemeUrl.length());
            Logger.tag(TAG).info("router.roomUrlCache roomId " + url);
            if (!TextUtils.isEmpty(url)) {
                PlaneUrlUtil.pendingPlaneTime = 0;
                PlaneUrlUtil.pendingPlaneUrl = "";

                long roomId = StringUtils.isNumeric(url) ? Long.valueOf(url) : 0;
                if (roomId > 0) {
                    ChatRoomLauncher.enterRoom(getBaseActivity(), roomId);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatEnterRoom(FloatMessages.EnterRoomMessage event) {
        if (event != null) {
            ChatRoomLauncher.enterRoom(this, event.roomUid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatLeaveRoom(FloatMessages.ExitRoomMessage event) {
        if (event != null) {
            ChatRoomLauncher.leaveRoom(event.roomUid);
        }
    }

    /**
     * Shows the notification guide dialog until it has been dismissed once
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGuideNotify(ChatRoomEvents.RoomLockEvent event) {
        // Only locked events count, and the preference defaults to true; any dismissal stores
        // false, so the dialog stops after the first time it closes.
        if (event != null && PreferenceUtils.getBoolean(HomePageActivity.this, "showGuideNotify", true) && event.locked) {
            PTPowerDialog.Companion.builder(HomePageActivity.this)
                    .content(R.string.notify_notice)
                    .sure(R.string.i_know)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PreferenceUtils.putBoolean(HomePageActivity.this, "showGuideNotify", false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Update dialog dismissed: continue with the pending launch popups
     */
    @Subscribe
    public void onUpdateDialogDismissEvent(UpdateEvents updateEvents) {
        Logger.debug("==onUpdateDialogDismissEvent==");
        if (LaunchDialogLoader.launchDialogData == null)
            return;
        if (LaunchDialogLoader.launchDialogData.popupActItemList != null && !LaunchDialogLoader.launchDialogData.popupActItemList.isEmpty()) {
            EventBusHelper.postStickyMessage(new CheckPopupActEvent(LaunchDialogLoader.launchDialogData.popupActItemList));
        } else if (LaunchDialogLoader.launchDialogData.taskDaily != null) {
            EventBusHelper.postStickyMessage(new DailyTaskEvent(LaunchDialogLoader.launchDialogData.taskDaily));
        }
    }

    /**
     * Popup activity dismissed: continue with the daily task
     */
    @Subscribe
    public void onPupupActDismissEvent(PopupListEvent popupListEvent) {
        Logger.debug("==onPupupActDismissEvent==");
        if (LaunchDialogLoader.launchDialogData == null)
            return;
        if (LaunchDialogLoader.launchDialogData.taskDaily != null) {
            EventBusHelper.postStickyMessage(new DailyTaskEvent(LaunchDialogLoader.launchDialogData.taskDaily));
        }
    }

    /**
     * Logout
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LoginInterface.LogoutEvent logoutEvent) {
        if (logoutEvent != null && !logoutEvent.success) {
            finish();
        }
    }

    /**
     * Live event notification
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveNotifyEvent(HostActivity activity) {
        if (activity.hostActivity != null) {
            LiveEventNotifyDialog.start(this, activity.hostActivity);
        }
    }

    /**
     * Returning event to the home page opens the room
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLaunchGotoRoomEvent(LaunchGotoRoomEvent msg) {
        // The entry location is set to "register" only after a room has been entered.
        Logger.debug("==LaunchGotoRoomEvent receive==");
        // The value in AppState.jumpRoomId is passed as the room id, and nothing happens unless
        // it is positive. The sticky event is not removed here, so each later registration
        // receives it again.
        if (AppState.jumpRoomId > 0) {
            ChatRoomLauncher.enterRoom(getBaseActivity(), AppState.jumpRoomId);
            AppState.roomEntryLocation = "register";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkAvatarClick(PlayerEvent msg) {
        // Enters when msg.flag is set or the room id differs from AppState.currentRoomId.
        if (msg.flag || msg.info.roomId != AppState.currentRoomId) {
            ChatRoomLauncher.enterRoom(HomePageActivity.this, msg.info.roomId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWeb(OpenWebEvent msg) {
        Navigator.openWebViewWithView(HomePageActivity.this, "", msg.url, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkEnterRooomStartEvent(PkEnterRoomEvent msg) {
        AppState.pendingRoomAction = msg.roomAction;
        ChatRoomLauncher.enterRoom(HomePageActivity.this, msg.roomId);
    }

    /**
     * 前往充值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RechargeEvent(OpenRechargeEvent msg) {
        Navigator.openRecharge(HomePageActivity.this, null);
    }

    /**
     * Runs on the posting thread. When flag is true, new Handler() binds to that thread's looper
     * and shows the reward dialog 500 ms later; any Throwable, such as the one from a thread
     * without a looper, is swallowed. When flag is false, the launch dialog loads at once instead.
     */
    @Subscribe
    public void ShowNewUserRewordEvent(NewUserRewardEvent event) {
        if (event.flag) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewRewardDialog.show(HomePageActivity.this, event.flag);
                    }
                }, 500);
            } catch (Throwable e) {
            }
        } else {
            new LaunchDialogLoader().loadLaunchDialog(this);
        }
    }
}
