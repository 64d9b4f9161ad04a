/*
 * Singleton EventBus subscriber that keeps the signed-in user's state in step with the server and
 * tears the session down on logout, kick-out, ban or a rejected login. Its @Subscribe handlers
 * react to bus events by calling MaiMaiAgent endpoints, updating the shared AppState.userInfo only
 * after a call succeeds, and announcing each outcome with a result event through sendMessage or
 * EventBusHelper. AppState static fields are the state it shares with the rest of the app. logout2
 * is the common teardown: token invalidation, kick-out, bans and login response code 12 all funnel
 * into it. The handlers receive events only once init has run bind on the instance.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.app.CommonEvents;
import com.melnotia.maimai.common.core.PlaneMessage;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.NamedTextEvent;
import com.melnotia.maimai.firebase.FirebaseManager;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.LiveRoomManager;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.launch.rewards.NewUserRewardManager;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.guide.HomeGuideHelper;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.mix.MixDownloadManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.BanNotify;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.GetUserInfoRsp;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.net.model.jce.TLoginRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ImageUploadUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import io.agora.openacall.OpenCallManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile edits, uploads and session teardown live here, and each is driven by a posted event
 * rather than a direct call.
 */
public class UserModule extends BaseEventSubscriber {
    private final static String TAG = "UserModule";

    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a non-null reference to a UserModule that is not yet fully built.
     */
    private static volatile UserModule instance = null;

    /**
     * The outer null check avoids taking the lock on every call. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static UserModule getInstance() {
        if (instance == null) {
            synchronized (UserModule.class) {
                if (instance == null) {
                    instance = new UserModule();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so new UserModule() gives an instance separate from the one
     * getInstance returns.
     */
    public UserModule() {

    }

    /**
     * The context argument is ignored. init only calls bind.
     */
    @Override
    public void init(Context context) {
        bind();
    }

    /**
     * The exit broadcast goes out first, then the foreground flag is cleared and voice and IM
     * connections are shut down. Only after that is HomePageActivity started with the EXTRA_EXIT
     * extra.
     */
    public void leaveApp(Activity activity) {
        Logger.tag(TAG).info("leaveApp");

        // LocalBroadcastManager delivers this intent only to receivers registered inside this
        // process.
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent("maimai_exit_app"));

        PreferenceUtils.putBoolean(AppContext.getContext(), "Fore_Ground", false);
        OpenCallManager.getInstance().onDestroy();
        WebSocketManager.getImManager().logout();

        // The given activity is used as the launch context, so the intent needs no
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(activity, HomePageActivity.class);
        intent.putExtra("EXTRA_EXIT", "EXTRA_EXIT_STRING");
        activity.startActivity(intent);
        // Passing 0 for both animations right after startActivity suppresses the transition
        // animation.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The forced flag has no effect on the teardown itself. It only travels on the LogoutEvent
     * posted near the end. Because this class also subscribes to LogoutEvent, onLogoutSuccessEvent
     * runs as part of every logout2 call, forced or not.
     */
    public void logout2(boolean forced) {
        Logger.tag(TAG).debugAll("==logout==");

        // The field resets sit in their own try/catch, so an exception here is printed and the IM
        // logout, room exit and event posting below still run.
        try {
            AppState.currentRoomId = 0;
            AppState.mixPlayOpened = false;
            AppState.matchRoomId = 0l;
            // The room info is replaced with an empty RoomInfo rather than null, so code that
            // reads AppState.roomInfo after logout still gets an object.
            AppState.roomInfo = new RoomInfo();
            AppState.floatSwitchOn = true;
            AppState.firstLoginPending = false;

            AppState.newUserRewardItem.set(null);
            AppState.newUserRewardItem.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSocketManager.getImManager().logout();

        ComponentLauncher.logout(AppContext.getContext());
        AppRouter.openLogin(AppContext.getContext());
        AppState.closeGiftAllRoom.set(false);
        LiveRoomManager.getInstance().leaveRoom();
        OpenCallManager.getInstance().leaveChannel();
        sendMessage(new FloatMessages.FloatCloseMessage());
        HomeGuideHelper.Companion.getInstance().destroy();

        // LogoutEvent is posted only after the IM logout, login screen, room and voice exit, so
        // its subscribers run once those steps have already been started.
        postLogoutEvent(forced);
        AppLauncher.getInstance().resetLoginFlag();

        AppState.danmaOpen.set(false);
        FirebaseManager.clearSavedToken();
        NewUserRewardManager.getInstance().destroy();
    }

    private void postLogoutEvent(boolean forced) {
        LoginInterface.LogoutEvent event = new LoginInterface.LogoutEvent();
        event.forced = forced;
        sendMessage(event);
    }

    /**
     * Only acts while a session is logged in, and always as a non-forced logout.
     */
    @Subscribe
    public void onEvent(CommonEvents.TokenInvalidEvent event) {
        if (UserSession.isLoggedIn()) {
            logout2(false);
        }
    }


    /**
     * Passes every field of the request straight to Navigator.startHomePage.
     */
    @Subscribe
    public void onEnterRoom(PlaneMessage.Request event) {
        Navigator.startHomePage(event.context, event.tab, event.url, event.jumpFirstRoom, event.bundle);
    }

    /**
     * Runs for each LogoutEvent, including the one logout2 posts, and stops mix playback and all
     * mix downloads.
     */
    @Subscribe
    public void onLogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        MixAudioHelper.getInstance().stopMix(false);
        MixDownloadManager.getInstance().cancelAllDownloads();
    }

    /**
     * Any non-null LoginEvent triggers a fresh user-info fetch, called with null and false.
     */
    @Subscribe
    public void query(LoginInterface.LoginEvent event) {
        if (event != null) {
            queryUserInfo(null, false);
        }
    }

    /**
     * Returns without posting any result event when no session is logged in. Otherwise, success
     * replaces AppState.userInfo with the server's tInfo and failure posts UserInfoResultEvent
     * with NET_ERR and a null user.
     */
    private void queryUserInfo(UserInfo saveToDB, final boolean updateInfo) {
        Logger.tag(TAG).info("query.");
        if (!UserSession.isLoggedIn()) return;
        MaiMaiAgent.userInfo(UserSession.getUid()).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object object) {
                // The observer hands back an untyped Object, so the cast to the expected response
                // type is unchecked.
                this.handleResponse((HttpResponse<GetUserInfoRsp>) object);
            }

            @Override
            public void onFailure(BaseException exception) {
                UserModule.this.sendMessage(new LoginInterface.UserInfoResultEvent(LoginInterface.EResult.NET_ERR, null));
            }

            public void handleResponse(HttpResponse<GetUserInfoRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/user/info: %s", response);
                LoginInterface.UserInfoResultEvent event = new LoginInterface.UserInfoResultEvent();

                UserInfo userInfo = response.data.tInfo;
                AppState.userInfo.set(userInfo);
                // HostNotify goes out before the SUCCESS result event, so its listeners get the
                // new canPublishVoice value first.
                HostNotify notify = new HostNotify();
                notify.canPublishVoice = userInfo.canPublishVoice;
                UserModule.this.sendMessage(notify);
                event.userInfo = userInfo;
                event.result = LoginInterface.EResult.SUCCESS;
                UserModule.this.sendMessage(event);
            }
        });
    }

    /**
     * BACKGROUND thread mode means EventBus runs this off the main thread when the event is posted
     * from the main thread. The edit is applied to a clone, so the cached AppState.userInfo
     * changes only after the server accepts it. This requires AppState.userInfo to already hold a
     * value.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateUserinfo(final LoginInterface.UpdateUserinfoEvent updateUserinfoEvent) {
        final UserInfo userInfo = AppState.userInfo.get().clone();
        if (updateUserinfoEvent.type == LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName) {
            // The event value must be a String for a nickname. Any other type throws
            // ClassCastException at this cast.
            userInfo.sNick = (String) updateUserinfoEvent.value;
            MaiMaiAgent.updateNickname((String) updateUserinfoEvent.value).subscribe(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object object) {
                    this.handleResponse((HttpResponse<RoomChatStatus>) object);
                }

                @Override
                public void onFailure(BaseException exception) {
                    // When showServerMsg() is false, a toast shows the exception message, or the
                    // generic failed string if that message is empty.
                    if (!exception.showServerMsg()) {
                        if (!TextUtils.isEmpty(exception.getMessage())) {
                            ToastUtils.showToast(exception.getMessage());
                        } else {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }
                    UserModule.this.sendMessage(new LoginInterface.NicknameUpdateFailedEvent(exception.getmErrCode(), ""));
                }

                public void handleResponse(HttpResponse<RoomChatStatus> response) {
                    if (updateUserinfoEvent.type == LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName) {
                        // Only the nickname is copied into the live cached object, which stays the
                        // same instance.
                        AppState.userInfo.get().sNick = userInfo.sNick;
                        UserModule.this.sendMessage(new LoginInterface.NicknameUpdatedEvent());
                    }
                }
            });
            // Nicknames use their own endpoint, so this return skips the general userInfoUpdate
            // request below.
            return;
        } else {
            switch (updateUserinfoEvent.type) {
                case City:
                    userInfo.sCity = (String) updateUserinfoEvent.value;
                    break;
                case Sign:
                    userInfo.sSign = (String) updateUserinfoEvent.value;
                    break;
                case Gender:
                    // Gender and birthday values must be Integer objects, which are unboxed here.
                    // A type not in this switch leaves the clone unchanged, but the clone is still
                    // sent.
                    userInfo.iGender = ((Integer) updateUserinfoEvent.value).intValue();
                    break;
                case Birthday:
                    userInfo.iBirthday = ((Integer) updateUserinfoEvent.value).intValue();
                    break;
            }
        }
        // displayTitles is cleared only on the copy that is uploaded. The cached object keeps its
        // titles.
        userInfo.displayTitles = null;
        MaiMaiAgent.userInfoUpdate(UserSession.getUid(), userInfo).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object object) {
                this.handleResponse((HttpResponse<UpdateMUserInfoRsp>) object);
            }

            @Override
            public void onFailure(BaseException exception) {
                if (!exception.showServerMsg()) {
                    // This failure path always toasts the generic failed string, unlike the
                    // nickname path, which prefers the exception message.
                    ToastUtils.showToast(R.string.failed);
                }
                UserModule.this.sendMessage(new LoginInterface.UpdateUserinfoFailEvent(exception.getmErrCode(), ""));
            }

            // The edited field is applied again to the live cached object from the event value,
            // not from the clone, and the same instance is stored back into AppState.userInfo.
            public void handleResponse(HttpResponse<UpdateMUserInfoRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/user/info/update %s", response);
                UserInfo userInfo = AppState.userInfo.get();
                switch (updateUserinfoEvent.type) {
                    case City:
                        userInfo.sCity = (String) updateUserinfoEvent.value;
                        break;
                    case Sign:
                        userInfo.sSign = (String) updateUserinfoEvent.value;
                        break;
                    case Gender:
                        userInfo.iGender = ((Integer) updateUserinfoEvent.value).intValue();
                        break;
                    case Birthday:
                        userInfo.iBirthday = ((Integer) updateUserinfoEvent.value).intValue();
                        break;
                    case NickName:
                        userInfo.sNick = (String) updateUserinfoEvent.value;
                        break;
                }
                AppState.userInfo.set(userInfo);
                UserModule.this.sendMessage(new LoginInterface.UpdateUserinfoSuccessEvent());
            }
        });
    }

    /**
     * Only upload types 1 and 3 are handled; any other type is ignored. Type 1 sets the account
     * avatar from the uploaded URL. Type 3 adds the URL as one new photo.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateUserinfo(final ImageUploadUtils.UploadSuccessEvent event) {
        if (event != null && event.type == 1) {
            MaiMaiAgent.userAvatarUpdate(WupHelper.getLoginUserId().lUid, event.url, 1).subscribe(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object object) {
                    this.handleResponse((HttpResponse<UpdateMUserInfoRsp>) object);
                }

                @Override
                public void onFailure(BaseException exception) {
                    exception.printStackTrace();
                    Logger.tag("MaiMaiAgent").debug(exception, "/user/avatar/update: %s");
                    // The toast text comes from ErrorMessages for the error code, with 0 as the
                    // extra argument.
                    ToastUtils.showToast(ErrorMessages.getErrorMessageWithExtra(exception.getmErrCode(), 0));
                }

                public void handleResponse(HttpResponse<UpdateMUserInfoRsp> response) {
                    Logger.tag("MaiMaiAgent").debug("/user/avatar/update: %s", response);
                    UserInfo userInfo = AppState.userInfo.get();
                    // The cached avatar URL changes only after the server accepts the update.
                    userInfo.sAvatar = event.url;
                    AppState.userInfo.set(userInfo);
                    EventBusHelper.postMessage(new LoginInterface.AvatarUpdatedEvent());
                }
            });
        } else if (event != null && event.type == 3) {
            ArrayList<UsrPhoto> photoList = new ArrayList<>();
            UsrPhoto usrPhoto = new UsrPhoto();
            usrPhoto.sUrl = event.url;
            photoList.add(usrPhoto);
            // The request carries a one-element list holding the new photo, and an empty list as
            // the third argument.
            MaiMaiAgent.userPhotoEdit(WupHelper.getLoginUserId().lUid,
                    photoList, new ArrayList<>()).subscribe(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object object) {
                    this.handleResponse((HttpResponse<EditPhotoListRsp>) object);
                }

                @Override
                public void onFailure(BaseException exception) {
                    exception.printStackTrace();
                    ToastUtils.showToast(R.string.failed);
                    // EditPhotoListEvent carries either the response data or the exception, with
                    // the other left null, so listeners can tell the outcome by which one is null.
                    UserModule.this.sendMessage(
                            new ChatRoomEvents.EditPhotoListEvent(null, exception));
                }

                public void handleResponse(HttpResponse<EditPhotoListRsp> response) {
                    UserModule.this.sendMessage(
                            new ChatRoomEvents.EditPhotoListEvent(response.data, null));
                }
            });
        }
    }

    /**
     * A failed avatar upload (type 1) posts AvatarUploadFailedEvent with code -1 and an empty
     * message. A failed type 3 upload only shows a toast and posts no event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUploadUserAvatarFailed(ImageUploadUtils.UploadFailEvent event) {
        if (event != null && event.type == 1) {
            sendMessage(
                    new LoginInterface.AvatarUploadFailedEvent(-1, ""));
        } else if (event != null && event.type == 3) {
            ToastUtils.showToast(R.string.operation_failed);
        }
    }

    /**
     * Does nothing when the event or its url is null. Type 1 is the same value the upload handlers
     * above treat as an avatar.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateAvatar(final LoginInterface.AvatarUpdateEvent event) {
        if (event == null || event.url == null) return;
        ImageUploadUtils.getInstance().uploadImage(event.url, 1);
    }


    @Subscribe
    public void onKickOutEvent(OtherLoginNotify notify) {
        // A kick-out is a forced logout. loginConflict is set back to true only after logout2 has
        // finished.
        logout2(true);
        AppState.loginConflict = true;
        // The page-finish event is sent last, after logout2 has already opened the login screen.
        sendMessage(new BaseActivity.FinishPageEvent());
    }


    /**
     * eType 16 is a mute rather than a ban: it posts a SilentNotify for the current user with the
     * notice's time and content and does not log out. eType 0, 2 and 5 run the full ban teardown
     * with iTime as the end time. Any other eType is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void BanNotify(BanNotify notify){
        if(notify.eType == 16){
            SilentNotify msg = new SilentNotify();
            msg.silent = true;
            msg.silentAt = notify.iTime;
            msg.silentContent = notify.content;
            msg.uid = UserSession.getUid();
            EventBusHelper.postMessage(msg);
        }else if(notify.eType == 2 || notify.eType == 5 || notify.eType == 0){
            applyBan(notify.iTime, notify.content);
        }
    }


    /**
     * Runs on the main thread. It passes event.roomId as the ban time and event.text as the ban
     * text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanEvent(NamedTextEvent event) {
        applyBan(event.roomId, event.text);
    }


    /**
     * Callers pass a ban time as the first argument and ban text as the second. They are stored in
     * AppState.banEndTime and AppState.banText before logout2 runs, so they are still set
     * when the logout screens open.
     */
    private void applyBan(long banEndTime, String banText) {
        // 被封号，清除Session
        AppState.banEndTime = banEndTime;
        AppState.banText = banText;
        // Bans always take the forced logout path, so the LogoutEvent carries forced = true.
        logout2(true);
        sendMessage(new BaseActivity.FinishPageEvent());
    }


    /**
     * Every response is logged at error level. Code 12 logs out with forced false, code 15 only
     * leaves the current room, code 11 applies a ban with empty text, and any other code does
     * nothing further.
     */
    @Subscribe
    public void onTLoginRsp(TLoginRsp msg) {
        Logger.tag(TAG).error("onTLoginRsp " + msg.toString());

        switch (msg.iResCode) {
            case 12:    //  登录token无效
                ToastUtils.showToast(R.string.login_token_is_invalid_please_again);
                logout2(false);
                break;
            case 15:    // 子房间已关闭
                ToastUtils.showToast(R.string.room_subroom_been_closed_please_contact_roomowner);
                // For code 15 the session stays logged in; only the room is left.
                sendMessage(new ChatRoomEvents.RoomLeaveEvent());
                break;
            case 11: {// 账号被封
                // The stored value is in seconds: current epoch seconds plus iRetCd. For example,
                // iRetCd 600 with currentTimeMillis 1,700,000,000,000 gives 1,700,000,600. Any
                // caller reading AppState.banEndTime must treat it as epoch seconds, not
                // milliseconds.
                applyBan(msg.iRetCd + System.currentTimeMillis() / 1000, "");
                break;
            }

        }
    }

}
