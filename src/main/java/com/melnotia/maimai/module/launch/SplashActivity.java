/*
 * Entry screen of the app. It closes itself when it is an extra launcher instance on top of an
 * existing task. Otherwise it shows a cached advert image with a per-second countdown, or jumps on
 * after a short delay. goToNextScreen acts once: it may follow the advert target, then opens home
 * or login and finishes. Each onStart also asks Facebook deferred app links, Firebase Dynamic
 * Links and Branch for referral data. These mostly log analytics events and fill AppState.channel
 * and DeviceUtils.sChannel only while no channel has been stored, so the first source to report
 * wins. Countdown and jump timing run through noLeakHandler messages handled in handlerMessage.
 */
package com.melnotia.maimai.module.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.firebase.FirebaseManager;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AdvertHelper;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.PlaneUrlUtil;
import com.melnotia.maimai.utils.UrlUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements CancelAdapt {


    private static final String TAG = "SplashActivity";
    /**
     * Countdown tick; arg1 carries the seconds still left.
     */
    private static final int MSG_COUNTDOWN = 1;
    /**
     * Sent once, after JUMP_DELAY_MS, when no advert can be shown.
     */
    private static final int MSG_JUMP = 2;

    private ImageView splashImage;
    private TextView skipButton;

    private static final long JUMP_DELAY_MS = 100;
    /**
     * The countdown end, the skip button, an image tap and MSG_JUMP can all reach goToNextScreen.
     * This flag lets only the first call navigate and finish.
     */
    private boolean jumped = false;
    /**
     * Set only by tapping the advert image. goToNextScreen follows the advert jump target only
     * when this is true.
     */
    private boolean adClicked = false;

    private AdvertConfig advertConfig;

    /**
     * Home tab to open, read from the intent's "tab" extra with a default of 0.
     */
    private int tabIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag(TAG).info("onCreate");
        // The handler is created before the duplicate check. For a duplicate, the early return
        // skips bindViews and showAdvert, so splashImage and skipButton stay null in that
        // instance.
        initHandler();
        if (finishIfDuplicateLauncher()) {
            return;
        }
        bindViews();
        showAdvert();
    }

    /**
     * If already in task, finish duplicated launcher.
     */
    private boolean finishIfDuplicateLauncher() {
        // Only an instance that is not the task root and was started with ACTION_MAIN plus
        // CATEGORY_LAUNCHER finishes here. Non-root intents with any other action or category
        // continue normally.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 展示开屏广告
     */
    private void showAdvert() {
        advertConfig = AdvertHelper.loadAdvertConfig();
        // The advert is shown only if four checks all pass: a config exists, its duration is above
        // 0, its image URL is non-empty, and the image is already in Glide's cache. If any check
        // fails, MSG_JUMP is posted after 100 ms, so an uncached image is never waited for here.
        if (advertConfig == null || advertConfig.getShowDuration() <= 0 ||
                TextUtils.isEmpty(advertConfig.getAndroidImg())
                || GlideUtils.getCachedFile(advertConfig.getAndroidImg()) == null) {
            noLeakHandler.sendEmptyMessageDelayed(MSG_JUMP, JUMP_DELAY_MS);
        } else {
            GlideUtils.loadImage(SplashActivity.this, splashImage, advertConfig.getAndroidImg());
            skipButton.setVisibility(View.VISIBLE);
            // The first tick is sent at once and carries the full duration. handlerMessage then
            // counts it down.
            Message message = Message.obtain();
            message.what = MSG_COUNTDOWN;
            message.arg1 = advertConfig.getShowDuration();
            noLeakHandler.sendMessage(message);
            AutoSize.autoConvertDensityOfGlobal(SplashActivity.this);
        }
    }

    private void bindViews() {
        splashImage = findViewById(R.id.bg_splash);
        skipButton = findViewById(R.id.btn_splash_skip);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClicked = true;
                // Removes every pending countdown and jump message before navigating, so no later
                // tick can call goToNextScreen. jumped would block it anyway.
                noLeakHandler.removeCallbacksAndMessages(null);
                goToNextScreen();
                FirstTimeTracker.trackFirstEvent("Click_StartupPage");
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip path leaves adClicked false, so the advert target is not followed.
                noLeakHandler.removeCallbacksAndMessages(null);
                goToNextScreen();
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case MSG_COUNTDOWN:
                // Trace with duration 3: the button shows 3, 2, 1 and 0 one second apart. The tick
                // carrying 0 hides the button and navigates, about 3 s after the advert appeared.
                skipButton.setText(msg.arg1 + getString(R.string.skip));
                if (msg.arg1 <= 0) {
                    skipButton.setVisibility(View.GONE);
                    goToNextScreen();
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_COUNTDOWN;
                    message.arg1 = msg.arg1 - 1;
                    noLeakHandler.sendMessageDelayed(message, 1000);
                }
                break;
            case MSG_JUMP:
                goToNextScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean useImmersionMode() {
        // Switches to full screen itself and returns false to the base class.
        StatusBarUtils.setFullScreen(this);
        return false;
    }

    protected void goToNextScreen() {
        if (jumped) {
            return;
        }
        jumped = true;
        // Clears the launch data before navigation.
        DeviceUtils.setLaunchData(null);
        readTabFromIntent();
        // The advert target is followed only when the user tapped the image. Jump type 1 only
        // stores the URL in AppState.pendingWebUrl for later use, type 2 opens a room built from a
        // positive uid at once, and any other type does nothing. The normal home or login
        // navigation still follows in every case.
        if (adClicked && advertConfig != null && !TextUtils.isEmpty(advertConfig.getAndroidImg())) {
            switch (advertConfig.getJumpType()) {
                case 1:
                    if (!TextUtils.isEmpty(advertConfig.getJumpUrl())) {
                        AppState.pendingWebUrl = advertConfig.getJumpUrl();
                    }
                    break;
                case 2:
                    // A uid of 0 or less opens nothing.
                    if (advertConfig.getJumpUid() > 0) {
                        String url = PlaneUrlUtil.buildRoomUrl(advertConfig.getJumpUid());
                        PlaneUrlUtil.sendPlane(this, url);
                    }
                    break;
            }
        }
        // Logged-in path, in order: IM socket login, a LoginEvent with the stored token type and
        // false, a fetch of the login user, then home at tabIndex. The logged-out path opens login
        // with the splash transition. Both paths finish this activity.
        if (UserSession.isLoggedIn()) {
            WebSocketManager.getImManager().login();
            sendMessage(new LoginInterface.LoginEvent(UserSession.getTokenType(), false));
            ComponentLauncher.fetchLoginUser((Context) this);
            Navigator.openHomePage(this, tabIndex);
        } else {
            ComponentLauncher.goToLogin((Context) this);
            overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
        }
        finish();
    }

    private void readTabFromIntent() {
        if (getIntent() != null) {
            tabIndex = getIntent().getIntExtra("tab", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown or jump message, so none is handled after destroy.
        if (noLeakHandler != null) {
            noLeakHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shared by init in onStart and reInit in onNewIntent. The first-session check comes before
     * the clicked-link check, so a first session that also came from a link is logged only as
     * branch_is_first_session. In either case the channel is stored only if AppState.channel is
     * still null and the value is non-empty.
     */
    private Branch.BranchReferralInitListener branchCallback = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (error == null) {
                logDeepLink("DeepLink-Branch", "branch.initSession");
                if (referringParams != null) {
                    // With org.json, a missing key gives an empty string or false, so a payload
                    // without "~channel" never overwrites the channel.
                    String channel = referringParams.optString("~channel");
                    boolean is_first_session = referringParams.optBoolean("+is_first_session");
                    boolean clicked_branch_link = referringParams.optBoolean("+clicked_branch_link");
                    if (is_first_session) {
                        logDeepLink("DeepLink-Branch", "====is_first_session==== referringParams=" + referringParams);
                        Bundle bundle = new Bundle();
                        bundle.putString("channel", channel);
                        AnalyticsTracker.getInstance().logEvent("branch_is_first_session", bundle);
                        if (AppState.channel.get() == null && !TextUtils.isEmpty(channel)) {
                            AppState.channel.set(channel);
                            DeviceUtils.sChannel = channel;
                        }
                    } else if (clicked_branch_link) {
                        logDeepLink("DeepLink-Branch", "====clicked_branch_link==== referringParams=" + referringParams);
                        Bundle bundle = new Bundle();
                        bundle.putString("channel", channel);
                        AnalyticsTracker.getInstance().logEvent("clicked_branch_link", bundle);
                        if (AppState.channel.get() == null && !TextUtils.isEmpty(channel)) {
                            AppState.channel.set(channel);
                            DeviceUtils.sChannel = channel;
                        }
                    } else {
                        logDeepLink("DeepLink-Branch", "====other==== referringParams=" + referringParams);
                    }
                } else {
                    logDeepLink("DeepLink-Branch", "====error==== referringParams=null");
                }
            } else {
                logDeepLink("DeepLink-Branch", "====BranchError====" + error.ʻ());
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.tag(TAG).info("onNewIntent");
        // Replaces the stored intent so later getIntent calls, including the Firebase lookup in
        // the next onStart, see the new one. Branch is then re-initialised.
        setIntent(intent);
        Branch.sessionBuilder(this).withCallback(branchCallback).reInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.tag(TAG).info("onStart");

        // onStart runs each time the activity becomes visible, so the deep link lookups and Branch
        // init repeat on every start. The Branch init passes the intent's data URI, or null when
        // there is no intent.
        initDeepLinks();

        Branch.sessionBuilder(this).withCallback(branchCallback).withData(getIntent() != null ? getIntent().getData() : null).init();
    }

    private void logDeepLink(String tag, String msg) {
        Logger.tag(tag).debugAll(msg);
    }


    private void initDeepLinks() {
        fetchFacebookDeferredLink();

        fetchFirebaseDynamicLink();
    }

    private void fetchFacebookDeferredLink() {
        // Runs with the application context. Only a target URI that carries a "channel" query
        // parameter leads to any action.
        AppLinkData.fetchDeferredAppLinkData(
                AppContext.get(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        logDeepLink("FB-AppLinkData", "onDeferredAppLinkDataFetched");
                        if (appLinkData != null) {
                            logDeepLink("FB-AppLinkData", "getTargetUri=" + appLinkData.getTargetUri()
                                    + " getRefererData=" + appLinkData.getRefererData() + " getPromotionCode=" + appLinkData.getPromotionCode());
                            final Uri targetUri = appLinkData.getTargetUri();
                            if (targetUri != null) {
                                List<String> quer = targetUri.getQueryParameters("channel");
                                if (quer != null && quer.size() > 0) {
                                    // Only the first value is used; for example,
                                    // ?channel=a&channel=b gives "a".
                                    String channal = quer.get(0);
                                    Logger.tag("FB-AppLinkData").debug("channal = %s", channal);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("channel", channal);
                                    AnalyticsTracker.getInstance().logEvent("fb_DeferredAppLink", bundle);

                                    // Set whenever a channel parameter is present, even when a
                                    // channel was already stored.
                                    AppState.fromFacebook.set(true);

                                    //We assume that the first channel is saved
                                    if (AppState.channel.get() == null && !TextUtils.isEmpty(channal)) {
                                        AppState.channel.set(channal);
                                        DeviceUtils.sChannel = channal;
                                    }
                                    // Runs after the channel step in every case where a channel
                                    // parameter was found, whether or not the channel changed.
                                    FirebaseManager.uploadTokenQuietly(FirebaseManager.getSavedToken());
                                }
                            }
                        }
                    }
                }
        );
    }

    private void fetchFirebaseDynamicLink() {
        // Three listeners are attached to the same task. The success and failure listeners only
        // log, and all channel and room handling lives in the complete listener, which checks
        // isSuccessful itself.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        onPendingLink(pendingDynamicLinkData);
                    }

                    // Plain helper inside the listener; it only logs.
                    public void onPendingLink(PendingDynamicLinkData pendingDynamicLinkData) {
                        logDeepLink("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onSuccess" + pendingDynamicLinkData);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logDeepLink("DeepLink-FirebaseDynamicLinks", "getDynamicLink:onFailure=" + e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(Task<PendingDynamicLinkData> task) {
                        if (task != null && task.isSuccessful()) {
                            PendingDynamicLinkData pendingDynamicLinkData = task.getResult();


                            logDeepLink("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onComplete = " + pendingDynamicLinkData);
                            if (pendingDynamicLinkData != null) {
                                logDeepLink("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onComplete deepLink=%s " + pendingDynamicLinkData.getLink()
                                        + " getExtensions=" + pendingDynamicLinkData.getExtensions());

                                // The scionData sub-bundles are checked in this order: first open,
                                // app open, app update. Only the first one present is used, and
                                // its "campaign" string becomes the channel candidate under the
                                // same only-if-unset rule.
                                if (pendingDynamicLinkData.getExtensions() != null
                                        && pendingDynamicLinkData.getExtensions().getBundle("scionData") != null) {
                                    Bundle scionData = pendingDynamicLinkData.getExtensions().getBundle("scionData");
                                    if (scionData.getBundle("dynamic_link_first_open") != null) {
                                        String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData").getBundle("dynamic_link_first_open").getString("campaign");
                                        logDeepLink("DeepLink-FirebaseDynamicLinks", "====dynamic_link_first_open====, channel=%s" + channel);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("channel", channel);
                                        AnalyticsTracker.getInstance().logEvent("firebase_dynamic_link_first_open", bundle);

                                        if (AppState.channel.get() == null && !TextUtils.isEmpty(channel)) {
                                            AppState.channel.set(channel);
                                            DeviceUtils.sChannel = channel;
                                        }
                                    } else if (scionData.getBundle("dynamic_link_app_open") != null) {
                                        String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData").getBundle("dynamic_link_app_open").getString("campaign");
                                        logDeepLink("DeepLink-FirebaseDynamicLinks", "====dynamic_link_app_open====, channel=%s" + channel);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("channel", channel);
                                        AnalyticsTracker.getInstance().logEvent("firebase_dynamic_link_app_open", bundle);

                                        if (AppState.channel.get() == null && !TextUtils.isEmpty(channel)) {
                                            AppState.channel.set(channel);
                                            DeviceUtils.sChannel = channel;
                                        }
                                    } else if (scionData.getBundle("dynamic_link_app_update") != null) {
                                        String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData").getBundle("dynamic_link_app_update").getString("campaign");
                                        logDeepLink("DeepLink-FirebaseDynamicLinks", "====dynamic_link_app_update====, channel=%s" + channel);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("channel", channel);
                                        AnalyticsTracker.getInstance().logEvent("firebase_dynamic_link_app_update", bundle);

                                        if (AppState.channel.get() == null && !TextUtils.isEmpty(channel)) {
                                            AppState.channel.set(channel);
                                            DeviceUtils.sChannel = channel;
                                        }
                                    }
                                }
                                // This runs whether or not any scionData bundle matched. The
                                // link's "data" query value is Base64-decoded with NO_WRAP, parsed
                                // into a map by UrlUtils, and its "roomid" entry is turned into a
                                // room URL opened from the application context. Any exception is
                                // caught and only printed, for example invalid Base64, a
                                // non-String value or a non-numeric id rejected by Long.valueOf.
                                String dataEncoded = pendingDynamicLinkData.getLink().getQueryParameter("data");
                                if (!TextUtils.isEmpty(dataEncoded)) {
                                    try {
                                        String dataDecoded = new String(Base64.decode(dataEncoded, Base64.NO_WRAP));
                                        HashMap<String, Object> data = UrlUtils.parseToMap(dataDecoded);
                                        String roomId = (String) data.get("roomid");
                                        if (!TextUtils.isEmpty(roomId)) {
                                            PlaneUrlUtil.sendPlane(AppContext.get(), PlaneUrlUtil.buildRoomUrl(Long.valueOf(roomId)));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }


}
