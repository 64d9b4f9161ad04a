/*
 * Shows the login landing screen: a looping background video, a ban or login-conflict notice read
 * from AppState, a flip view that opens phone login, and third-party login fragments whose results
 * all come back through one shared LoginCallBack. A third-party success that carries an access
 * token goes to login2. login2 exchanges the token with the server, stores uid and token in
 * UserSession and starts the IM connection. Once LoginHelper succeeds, new users go to the
 * new-user page and others go home. The video is set up in onCreate and the fragment callbacks in
 * onPostCreate. Leaving this screen without a logged-in session ends the whole process in
 * onDestroy.
 */
package com.melnotia.maimai.login;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.fragment.FacebookLoginFragment;
import com.melnotia.maimai.login.fragment.GoogleLoginFragment;
import com.melnotia.maimai.login.fragment.LoginCallBack;
import com.melnotia.maimai.login.fragment.SnapchatLoginFragment;
import com.melnotia.maimai.login.launcher.LoginLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.EasyFlipView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Extends LoginBaseActivity, which provides showProgress, dismissProgress, addObserver,
 * sendMessage, trackLoginType and finish(boolean), none of which are defined here.
 */
public class LoginMainActivity extends LoginBaseActivity {
    private static final String TAG = "LoginMainActivity";
    /**
     * Assigned in initVideoView and then read by the media callbacks, onResume, stopVideo and the
     * delayed pause, so it must be bound before any of those can run.
     */
    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing plays yet: playback begins only in the prepared callback that this call
        // registers.
        initVideoView();
        //如果被封号，就显示对话框告诉用户
        if (AppState.banEndTime != -1 && AppState.banEndTime <= 0) {
            // AppState.loginConflict is cleared before the dialog is shown, so the login-conflict notice
            // appears only once for each time the flag is set.
            if (AppState.loginConflict) {
                //登录冲突
                AppState.loginConflict = false;
                PTPowerDialog.Companion.builder(this)
                        .title(tv.master.common.R.string.login_on_another_device)
                        .sure(R.string.ok)
                        .show();
            }
        } else {
            String tip;
            if (AppState.banEndTime == -1)
                tip = ResourceUtils.getString(R.string.account_been_permanently_banned);
            else
                tip = ResourceUtils.getString(R.string.account_been_banned_try, DateTimeUtils.formatMillisWithPattern(AppState.banEndTime * 1000, DateTimeUtils.SHORT_DATE_TIME_FORMAT));

            // A non-empty AppState.banText replaces the ban text entirely.
            if (!TextUtils.isEmpty(AppState.banText)) {
                tip = AppState.banText;
            }

            // A ban dialog still held in the field is closed first so that two never stack.
            // dismissAllowingStateLoss does not throw if the state has already been saved.
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
            dialogFragment = PTPowerDialog.Companion.builder(this)
                    .content(tip)
                    .sure(R.string.ok, PTPowerDialog.Companion.getSureButtonParam())
                    .show();
            // Resetting to 0 sends a later onCreate down the no-ban branch, so each reported ban
            // is announced once.
            AppState.banEndTime = 0;
        }

        // The one-time flag makes FirstShow_Loginpage fire only on the first display ever, while
        // Show_Loginpage below fires on every creation.
        if (!PreferenceRegistry.get(OneTimePrefBean.class).isShowLoginPage()) {
            AnalyticsTracker.getInstance().logEvent2("FirstShow_Loginpage");
            PreferenceRegistry.get(OneTimePrefBean.class).setShowLoginPage(true);
        }

        AnalyticsTracker.getInstance().logEvent2("Show_Loginpage");

        //打印应用签名的KeyHash
        try {
            // For each signing certificate of the package, a SHA digest is Base64-encoded and
            // written to the debug log under the tag KeyHash:. Either failure is only printed and
            // does not stop the screen.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.melnotia.maimai",
                    PackageManager.GET_SIGNATURES);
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
    }

    private void initVideoView() {
        videoView = findViewById(R.id.login_videoview);
        // Starting from the prepared callback means playback never begins before the source is
        // ready; setLooping then keeps the video repeating.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                //注意：此种方式只支持API 17以上
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The view keeps its background until the first video frame renders, then
                        // the background is set to transparent so the frame shows.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // true is returned for every info code, not only for the rendering-start
                        // one.
                        return true;
                    }
                });

                //设置重复播放视频
                mp.setLooping(true);
                mp.start();
            }
        });

        // Any playback error stops the video. Returning true marks the error as handled, so
        // VideoView does not go on to its own error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideo();
                return true;
            }
        });
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.login_video);
        try {
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings playback back when the screen returns, for example after the delayed pause that
        // follows opening phone login; any exception is printed.
        if (videoView != null) {
            try {
                if (!videoView.isPlaying()) {
                    videoView.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the error listener and onDestroy; it checks for null and swallows any exception
     * from stopPlayback.
     */
    private void stopVideo() {
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Callbacks are attached here, once onCreate has completed and the layout is in place.
        initLoginTypeFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo();
        // Closing this screen without a session kills the process, so the success path in login2
        // stores the uid and token before it calls finish.
        if (!UserSession.isLoggedIn()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private void initLoginTypeFragments() {
        // A click while the view is flipped only flips it back; otherwise it logs the phone-login
        // events and opens LoginPasswordActivity.
        final EasyFlipView flipView = findViewById(R.id.login_easyFlipView);
        flipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flipView.isFlipped()) {
                    flipView.flipBack();
                } else {
                    if (!PreferenceRegistry.get(OneTimePrefBean.class).isClickMobile()) {
                        AnalyticsTracker.getInstance().logEvent2("FirstClick_Mobile");
                        PreferenceRegistry.get(OneTimePrefBean.class).setClickMobile(true);
                    }

                    AnalyticsTracker.getInstance().logEvent2("Click_Mobile");

                    //点击电话号码登录按钮，跳到【LoginPasswordActivity】
                    LoginPasswordActivity.start(getBaseActivity());
                    // The pause runs 2000 ms later on the UI thread, after the password screen has
                    // been started; canPause guards against a player that cannot pause.
                    ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null) {
                                if (videoView.canPause()) {
                                    videoView.pause();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        });

        //第三方登录回调
        LoginCallBack loginCallBack = new LoginCallBack() {
            @Override
            public void onLoginSuccess(LoginType type) {
                // Only a non-null type with a non-empty accessToken goes on to the server login;
                // anything else is treated as a failed authorization and shows a retry toast.
                if (type != null && !TextUtils.isEmpty(type.accessToken)) {
                    login2(type);
                } else {
                    //从第三方平台获取用户授权信息失败
                    ToastUtils.showToast(R.string.login_failed_and_try);
                }
            }

            @Override
            public void onLoginError(LoginType type, String msg) {



                // A non-empty message from the platform is shown as it is; otherwise the generic
                // retry text is shown.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(msg);
                } else {
                    ToastUtils.showToast(R.string.login_failed_and_try);
                }

                if (type != null) {
                        // Each of the three handled type codes has its own failure event, and any
                        // other code logs nothing.
                        switch (type.type) {

                            case 13:
                                FirstTimeTracker.trackFirstEvent("GoogleLogin_Fail");
                                break;
                            case 11:
                                FirstTimeTracker.trackFirstEvent("FacebookLogin_Fail");
                                break;
                            case 14:
                                FirstTimeTracker.trackFirstEvent("SnapchatLogin_Fail");
                                break;
                        }

                }

            }

            @Override
            public void onLoginCancel(LoginType type) {
                ToastUtils.showToast(R.string.operate_cancel);

                if (type != null) {
                    // Uses the same pairing of type code to event as onLoginError, with cancel
                    // event names.
                    switch (type.type) {

                        case 13:
                            FirstTimeTracker.trackFirstEvent("GoogleLogin_Cancel");
                            break;
                        case 11:
                            FirstTimeTracker.trackFirstEvent("FacebookLogin_Cancel");
                            break;
                        case 14:
                            FirstTimeTracker.trackFirstEvent("SnapchatLogin_Cancel");
                            break;
                    }

                }

            }
        };

        //给已存在的第三方登录Fragment重新设置回调
        Fragment googleFragment = getSupportFragmentManager().findFragmentByTag("googlelogin");
        // Each fragment found under its tag gets the shared callback. A missing fragment, or one
        // of another class, is skipped without error.
        if (googleFragment instanceof GoogleLoginFragment) {
            ((GoogleLoginFragment) googleFragment).registerLoginCallBack(loginCallBack);
        }
        Fragment facebookFragment = getSupportFragmentManager().findFragmentByTag("facebooklogin");
        if (facebookFragment instanceof FacebookLoginFragment) {
            ((FacebookLoginFragment) facebookFragment).registerLoginCallBack(loginCallBack);
        }
        Fragment snapchatFragment = getSupportFragmentManager().findFragmentByTag("snapchatlogin");
        if (snapchatFragment instanceof SnapchatLoginFragment) {
            ((SnapchatLoginFragment) snapchatFragment).registerLoginCallback(loginCallBack);
        }


    }

    //二次登录
    private void login2(final LoginType loginType) {
        // This progress is dismissed in onFailure, in each early return of onSuccess, and in both
        // LoginHelper callbacks.
        showProgress(ResourceUtils.getString(R.string.login_login_in));
        // 登录接口采用第二次的结果,第一次的结果只检测用户授权是否成功
        addObserver(LoginRequests.loginWithThirdParty(loginType)
                .subscribeWith(new LoginSubscriber<HttpResponse<LoginResultBean>>() {
                    @Override
                    public void onFailure(BaseException e) {
                        dismissProgress();
                        if(e!=null){
                            ToastUtils.showToast(e.getMessage());
                        }

                        // Reaching here means the platform authorization succeeded but the server
                        // login failed, hence the separate event name for each type code.
                        if (loginType != null) {
                            switch (loginType.type) {
                                case 13:
                                    FirstTimeTracker.trackFirstEvent("GoogleLoginSuccess_KitoLoginFail");

                                    break;
                                case 11:
                                    FirstTimeTracker.trackFirstEvent("FacebookLoginSuccess_KitoLoginFail");

                                    break;
                                case 14:
                                    FirstTimeTracker.trackFirstEvent("SnapchatLoginSuccess_KitoLoginFail");
                                    break;
                            }
                        }

                    }


                    @Override
                    public void onSuccess(HttpResponse<LoginResultBean> httpResponse) {
                        if (httpResponse.code == 200) {
                            // A missing token, a negative uid or an empty token string ends the
                            // attempt with only the progress dismissed; a uid of 0 still passes.
                            if (httpResponse.data.getToken() == null) {
                                dismissProgress();
                                return;
                            }

                            LoginTokenBean tokenBean = httpResponse.data.getToken();
                            if (tokenBean.getUid() < 0 || TextUtils.isEmpty(tokenBean.getToken())) {
                                dismissProgress();
                                return;
                            }

                            //登陆本地服务器成功
                            UserSession.setUid(tokenBean.getUid());
                            UserSession.setToken(tokenBean.getToken());
                            // isNewUser is written to AppState.isNewUser and also captured for the
                            // callbacks below.
                            final boolean newUser = AppState.isNewUser = httpResponse.data.isNewUser();
                            //登陆成功
                            WebSocketManager.getImManager().login();

                            LoginHelper.login(getContext(), new LoginHelper.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    dismissProgress();
                                    trackLoginType(loginType.type);
                                    sendMessage(new LoginInterface.LoginEvent(loginType.type, newUser));
                                    // A new user gets a bundle whose from entry is the login type
                                    // code, passed to LoginLauncher. The new-user page then opens
                                    // and a registration is logged with the type code as text. A
                                    // returning user goes straight home.
                                    if (newUser) {

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", loginType.type);

                                        LoginLauncher.launchWithBundle(getContext(), bundle);
                                        AppNavigator.newUserPage(getContext());
                                        AnalyticsTracker.getInstance().logRegistration(LoginMainActivity.this,loginType.type+"");
                                    } else {
                                        AppNavigator.goHomePage(getContext());
                                    }
                                    // onDestroy spares the process only if
                                    // UserSession.isLoggedIn() is true by the time this finishes.
                                    finish(false);
                                }

                                @Override
                                public void onLoginFailure() {
                                    dismissProgress();
                                }
                            });
                        }
                    }
                }));
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarTransparent(this);
        StatusBarUtils.setStatusBarDark(this, false);
        // As a side effect, makes the status bar transparent with setStatusBarDark(false), then
        // returns false.
        return false;
    }
    /**
     * Holds the last ban dialog shown by onCreate so it can be dismissed before a new one replaces
     * it.
     */
    private DialogFragment dialogFragment;

}
