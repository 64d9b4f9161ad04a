/*
 * Performs the user-login request through MaiMaiAgent and turns the reply into session state,
 * app-wide fields and events. login subscribes an observer whose isOk lets codes 2 and 59 reach
 * onSuccess, so onUserLoginResponse handles those failures itself, while other errors go to
 * onFailure. On success it writes UserSession and AppState before calling the callback and posting
 * a sticky LaunchGotoRoomEvent. prefetchConfig fires LoginRequests.logout and clears stored user
 * info from the observer's onFinish.
 */
package com.melnotia.maimai.login.auth;

import android.content.Context;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.LaunchGotoRoomEvent;
import com.melnotia.maimai.events.NamedTextEvent;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.ToastUtils;

public class LoginHelper {

    private static final String TAG = LoginHelper.class.getSimpleName();

    /**
     * loginCallback may be null, and every path checks it before use; context is used only to log
     * out when the code is 2.
     */
    public static void login(final Context context, final LoginCallback loginCallback) {
        MaiMaiAgent.userLogin().subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                // The generic cast is unchecked, so only the HttpResponse part is verified at
                // runtime; the payload type is assumed to be LoginGetUserRsp.
                HttpResponse<LoginGetUserRsp> userLoginRespWrapper = (HttpResponse<LoginGetUserRsp>) response;
                onUserLoginResponse(userLoginRespWrapper);

            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
                if (null != loginCallback) {
                    loginCallback.onLoginFailure();
                }
                // A toast is shown only when the exception did not already display the server's
                // message, so the user does not get both.
                if (!e.showServerMsg()) {
                    ToastUtils.showToast(R.string.something_is_wrong);
                }
            }

            @Override
            public boolean isOk(int code) {
                // Treating these codes as ok sends them to onUserLoginResponse instead of
                // onFailure; all other codes fall back to the base rule.
                if ((code == 2) || (code == 59)) {//2 和 59 交给 onUserLoginResponse 处理
                    return true;
                } else {
                    return super.isOk(code);
                }
            }

            public void onUserLoginResponse(HttpResponse<LoginGetUserRsp> userLoginRespWrapper) {
                Logger.tag("MaiMaiAgent").debug("/user/login %s", userLoginRespWrapper);

                // 登陆错误
                if (!userLoginRespWrapper.success) {
                    // Every failed reply resets the last uid to -1 before the code-specific
                    // handling below.
                    UserSession.setLastUid(-1L);
                    String errMsg = ErrorMessages.getErrorMessageWithExtra(userLoginRespWrapper.code, 0);
                    if (userLoginRespWrapper.code == 2) {//提示错误，并且退出登录态
                        ToastUtils.showToast(errMsg);
                        AppNavigator.logoutApp(context);
                    }else if(userLoginRespWrapper.code == 59){//把后台接口返回的文案和截止时间发出去
                        long time = userLoginRespWrapper.data.iTime;
                        NamedTextEvent shutUpEvent = new NamedTextEvent();
                        // The event carries an absolute time in seconds in its roomId field: iTime
                        // is added to the current epoch seconds, e.g. iTime 600 at 1,000,000 s
                        // gives 1,000,600.
                        shutUpEvent.roomId = time + System.currentTimeMillis()/1000;
                        shutUpEvent.text = userLoginRespWrapper.message;
                        EventBusHelper.postMessage(shutUpEvent);
                    }else{
                        ToastUtils.showToast(errMsg);
                    }

                    // The failure callback runs after the toast, logout or event, for every failed
                    // code.
                    if (null != loginCallback) {
                        loginCallback.onLoginFailure();
                    }
                    return;
                }


                UserSession.setLoginCookie(RequestUtil.commonParam());


                // A non-positive lRoomId falls back to the uid, e.g. lRoomId 0 with uid 42 stores
                // 42 as the own room id.
                UserSession.setOwnRoomId(userLoginRespWrapper.data.lRoomId > 0 ? userLoginRespWrapper.data.lRoomId : UserSession.getUid());
                UserSession.setLastUid(UserSession.getUid());

                // When tUserInfo is null, AppState.userInfo keeps its previous value and no
                // HostNotify is posted.
                UserInfo userInfo = userLoginRespWrapper.data.tUserInfo;
                // INFO: save user info
                if (null != userInfo) {
                    AppState.userInfo.set(userInfo);
                    HostNotify hostNotify = new HostNotify();
                    hostNotify.canPublishVoice = userInfo.canPublishVoice;
                    EventBusHelper.postMessage(hostNotify);
                }
                // Both jump fields are copied on every successful login, overwriting earlier
                // values.
                AppState.jumpRoomId = userLoginRespWrapper.data.jumpRoomId;
                AppState.jumpPage = userLoginRespWrapper.data.jumpPage;


                if (null != loginCallback) {
                    loginCallback.onLoginSuccess();
                }
                // Posted as sticky after the callback, so a subscriber that registers later still
                // receives it.
                EventBusHelper.postStickyMessage(new LaunchGotoRoomEvent());

            }
        });
    }

    /**
     * The response is handed to onPrefetchResponse, which does nothing, and failures are only
     * printed.
     */
    public static void prefetchConfig() {
        LoginRequests.logout().subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse<String> httpResponse = (HttpResponse<String>) response;
                onPrefetchResponse(httpResponse);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinish() {
                // clearUserInfo runs after the base class's finish handling.
                super.onFinish();
                UserSession.clearUserInfo();
            }

            public void onPrefetchResponse(HttpResponse<String> httpResponse) {
            }
        });

    }

    /**
     * Implemented by callers of login; each attempt reports through one of these two methods.
     */
    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailure();
    }
}
