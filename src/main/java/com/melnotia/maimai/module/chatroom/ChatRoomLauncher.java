/*
 * Static helpers drive a voice chat room's life cycle: entering, leaving, seat, lock, type,
 * description, sub-room and relation updates, plus permission checks. doEnterRoom stores the
 * target id in AppState.currentRoomId, and updateRoomInfo later keeps only room info whose lUid
 * matches it, so a room must be entered before its info fetch returns. Each network helper calls a
 * MaiMaiAgent request, subscribes an HttpResponseObserver and reports the outcome as a
 * ChatRoomEvents message on EventBusHelper. Listeners tell a failure (exception set) from an
 * unsuccessful reply (both fields null). The seat and permission checks read
 * RoomManagerUtils.getRoomInfo together with the UserSession uid, and AppState.mixPlayOpened is
 * shared by leaveRoom and isShowMixPlay.
 */
package com.melnotia.maimai.module.chatroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.browser.QuranComponentUtils;
import com.melnotia.maimai.browser.SingComponentUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeReq;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp;
import com.melnotia.maimai.net.model.jce.CreateRoomReq;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescReq;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListReq;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockReq;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import io.agora.openacall.OpenCallManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods to enter/leave a voice chat room.
 */
public class ChatRoomLauncher {
    /**
     * Log tag shared by the enter, leave, mix-play and leave-with-confirm log lines, so one room
     * visit can be followed under a single tag.
     */
    public static final String EnterRoomTag = "EnterRoom";

    /**
     * Stores info only when its lUid matches AppState.currentRoomId, which doEnterRoom sets to the
     * entered room id. A reply for any other room is dropped, and null is ignored.
     */
    public static void updateRoomInfo(RoomInfo info) {
        if((null!=info) && (info.lUid == AppState.currentRoomId)){
            AppState.roomInfo = info;
        }
    }

    /**
     * Leave room
     */
    public static void leaveRoom(long uid) {
        // The uid argument is used only in this log line; every teardown step below acts on shared
        // singletons and does not depend on which room id is passed.
        Logger.tag(EnterRoomTag).info("leaveRoom roomId=%s", uid);
        // The sing and Quran components and the mix audio are torn down before LiveRoomManager
        // leaves the room, so none of them outlives the room they belong to.
        SingComponentUtils.Companion.destroySing();
        QuranComponentUtils.Companion.destroyQuran();
        MixAudioHelper.getInstance().stopMix(false);
        LiveRoomManager.getInstance().leaveRoom();
        // Cleared because isShowMixPlay returns this stored flag for permitted users; without the
        // reset, the next room could report mix play as open right after entry.
        AppState.mixPlayOpened = false;
        GuardGiftConfigManager.Companion.getInstance().clearData();
        RoomInfoManager roomInfoManager = RoomInfoManager.getInstance();
        // The countdown is stopped for the logged-in user's uid from UserSession.
        roomInfoManager.stopCountdown10s(UserSession.getUid());
    }

    /**
     * Convenience overload that passes null extras, so Navigator.openVoiceChat receives no extra
     * arguments.
     */
    public static void enterRoom(FragmentActivity activity, long roomId) {
        enterRoom(activity, roomId, null);
    }

    /**
     * Enter room, asking first if a chat is connected
     */
    public static void enterRoom(final FragmentActivity activity, final long roomId, final Bundle extras) {
        // With a chat connected, entry waits for the user: only the sure button closes the single
        // chat and enters, while the cancel button has no listener, so that path leaves the chat
        // and the current room unchanged.
        if (ComponentLauncher.isChatting()) {
            PTPowerDialog.Companion.builder(activity)
                    .content(R.string.sure_enter_room_will_disconnect_chat)
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The single chat is closed before doEnterRoom runs, so the chat ends
                            // before the voice room screen opens.
                            ComponentLauncher.closeSingleChat();
                            ChatRoomLauncher.doEnterRoom(activity, roomId, extras);
                        }
                    })
                    .show();
        } else {
            doEnterRoom(activity, roomId, extras);
        }
    }

    /**
     * The name other screens use for {@link #enterRoom(FragmentActivity, long, Bundle)}: enters the
     * room, asking first if a chat is connected.
     */
    public static void enterRoomWithConfirm(FragmentActivity activity, long roomId, Bundle extras) {
        enterRoom(activity, roomId, extras);
    }

    private static void doEnterRoom(FragmentActivity activity, long roomId, Bundle extras) {
        // A null activity returns before any state changes, so currentRoomId keeps the previous room
        // id.
        if (activity == null) {
            return;
        }
        Logger.tag(EnterRoomTag).info("enterRoom roomId=%s", roomId);
        // Set before the reset and navigation so that a fetchRoomInfo reply for this room passes
        // the updateRoomInfo filter. From this point, late replies for the previous room are
        // dropped.
        AppState.currentRoomId = roomId;
        // The reset runs on every entry, including one where roomId equals the room already
        // entered.
        LiveRoomManager.reset();
        Navigator.openVoiceChat(activity, roomId, extras);
        Bundle params = new Bundle();
        // The boolean is sent as an int, 1 for a new user and 0 otherwise, along with the
        // EnterRoom_Start1 event.
        params.putInt("isNewUser", AppState.isNewUser ? 1 : 0);
        AnalyticsTracker.getInstance().logEvent("EnterRoom_Start1", params);
    }

    /**
     * Each of the three known modes first posts LockEmptyC. ChatRoomManager.mode then opens the
     * voice, while defaultMode and noneMode close it. Any other value posts nothing and leaves the
     * voice state unchanged. Because the branches are checked in order, a value that equals
     * ChatRoomManager.mode always takes the first branch.
     */
    public static void handleVoiceMode(int mode) {
        if (mode == ChatRoomManager.mode)  {
            EventBusHelper.postMessage(new VoiceRoomEvents.LockEmptyC());
            OpenCallManager.getInstance().openVoice();
        } else if (mode == ChatRoomManager.defaultMode) {
            EventBusHelper.postMessage(new VoiceRoomEvents.LockEmptyC());
            OpenCallManager.getInstance().closeVoice();
        } else if (mode == ChatRoomManager.noneMode) {
            EventBusHelper.postMessage(new VoiceRoomEvents.LockEmptyC());
            OpenCallManager.getInstance().closeVoice();
        }
    }

    public static void leaveSeat(final long uid) {
        // The request carries the logged-in user as operator and uid as the target, followed by 0L
        // and 0. The call is asynchronous, so the local voice change below runs at once, before
        // the server replies, and it is not undone if the request fails.
        MaiMaiAgent.roomSeatMemberUpdate(WupHelper.getLoginUserId().lUid, uid, 0L, 0)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        e.printStackTrace();
                        // Error 120 shows the logged-out toast, and 400 shows the server message;
                        // the + "" turns a null message into the text null. Any other code is
                        // mapped through ErrorMessages.
                        if (e.getmErrCode() == 120) {
                            ToastUtils.showToast(R.string.room_user_have_logged_out_room);
                        } else if (e.getmErrCode() == 400) {
                            ToastUtils.showToast(e.getMessage() + "");
                        } else {
                            ToastUtils.showToast(ErrorMessages.getErrorMessage(e.getmErrCode()));
                        }
                    }

                    public void handleResponse(HttpResponse<OnRoomSeatRsp> rsp) {
                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update off %s", rsp);
                        // MySeatChangedEvent(false) is sent only when the user who left is the
                        // logged-in user. The seat event is posted on every success.
                        if (uid == UserSession.getUid()) {
                            MySeatChangedEvent.dispatch(false);
                        }
                        // The seat event carries null and the logged-in user's id, not the uid
                        // that left, so listeners refresh the seats rather than act on a specific
                        // user.
                        EventBusHelper.postMessage(new ChatRoomEvents.RoomSeatEvent(null, WupHelper.getLoginUserId().lUid));
                    }
                });
        //自己离开麦位，改变自己的静音模式
        if (uid == 0 || UserSession.getUid() == uid) {
            handleVoiceMode(ChatRoomManager.noneMode);
            if (UserSession.getUid() == uid) {//自己离开麦位时设置房间状态
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            }
        }
    }

    public static void fetchRoomInfo(long rootId) {
        // The request uses the session uid as requester. On success the room info goes through
        // updateRoomInfo, which drops it unless it matches currentRoomId, but GetRoomInfoEvent is
        // posted with rsp.data either way, even when data is null. onFailure is empty, so a failed
        // fetch posts no event.
        MaiMaiAgent.getRoomInfo(UserSession.getUid(), rootId)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    public void handleResponse(HttpResponse<GetRoomInfoRsp> rsp) {
                        Logger.tag("MaiMaiAgent").debug("/room/base/info/getRoomInfo %s", rsp);
                        if(null!=rsp.data) updateRoomInfo(rsp.data.tRoomInfo);
                        EventBusHelper.postMessage(new ChatRoomEvents.GetRoomInfoEvent(rsp.data, null));
                    }

                    @Override public void onFailure(BaseException e) {
                    }
                });
    }

    /**
     * 更新房间公告信息
     */
    public static void updateRoomDesc(final EditRoomDescReq req, final int source) {
        // Sends the name, cover and content from req; the other update fields are null. The cached
        // room info is changed from req only after a successful reply.
        MaiMaiAgent.roomInfoUpdate(req.tId.lUid, null, req.sName, req.sCoverUrl, null, req.lRoomId, req.content)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        // The generic failed toast appears only when showServerMsg returns false.
                        // In both cases an EditRoomDescEvent with the exception and the caller's
                        // source is posted, so listeners always hear back.
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                        EventBusHelper.postMessage(new ChatRoomEvents.EditRoomDescEvent(null, e, source));
                    }

                    public void handleResponse(HttpResponse<EditRoomDescRsp> rsp) {
                        // On success the reply's eCode is set from the HTTP code. sName is always
                        // copied from req, even when it is null, while content is copied only when
                        // it is non-null.
                        if (rsp.success) {
                            if (rsp.data != null) {
                                rsp.data.eCode = rsp.code;
                            }
                            RoomManagerUtils.getRoomInfo().sName = req.sName;
                            if (req.content != null) {
                                RoomManagerUtils.getRoomInfo().content = req.content;
                            }
                            EventBusHelper.postMessage(new ChatRoomEvents.EditRoomDescEvent(rsp.data, null, source));
                        } else {
                            // An unsuccessful reply posts both fields as null, which listeners can
                            // tell apart from a transport failure by the missing exception.
                            EventBusHelper.postMessage(new ChatRoomEvents.EditRoomDescEvent(null, null, source));
                        }
                    }
                });
    }

    public static void changeRoomType(final ChangeRoomTypeReq req, final String roomName,
            final String coverUrl) {
        // The type change runs first. Whatever its outcome, a non-empty name or cover then chains
        // into updateRoomDesc with source 1, so the listener receives one EditRoomDescEvent with
        // source 1 on every path. With neither field given, a failure posts the exception, and any
        // response, successful or not, posts a built reply with eCode 200.
        MaiMaiAgent.roomTypeUpdate(req.tId.lUid, req.lRoomId, req.eType)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").debug(e, "/room/type/update %s");
                        if (TextUtils.isEmpty(roomName) && TextUtils.isEmpty(coverUrl)) {
                            EventBusHelper.postMessage(new ChatRoomEvents.EditRoomDescEvent(null, e, 1));
                        } else {
                            EditRoomDescReq descReq = new EditRoomDescReq();
                            descReq.tId = WupHelper.getLoginUserId();
                            descReq.sName = roomName;
                            descReq.sCoverUrl = coverUrl;
                            descReq.lRoomId = AppState.currentRoomId;
                            updateRoomDesc(descReq, 1);
                        }
                    }

                    public void handleResponse(HttpResponse<ChangeRoomTypeRsp> rsp) {
                        Logger.tag("MaiMaiAgent").debug("/room/type/update %s", rsp);
                        if (rsp.success) {
                            // The cached room type changes only on success, but the description
                            // step below runs either way.
                            RoomManagerUtils.getRoomInfo().eType = req.eType;
                        }
                        if (TextUtils.isEmpty(roomName) && TextUtils.isEmpty(coverUrl)) {
                            EditRoomDescRsp descRsp = new EditRoomDescRsp();
                            descRsp.eCode = 200;
                            EventBusHelper.postMessage(new ChatRoomEvents.EditRoomDescEvent(descRsp, null, 1));
                        } else {
                            // descReq uses the logged-in user and AppState.currentRoomId, not the
                            // room id from req.
                            EditRoomDescReq descReq = new EditRoomDescReq();
                            descReq.tId = WupHelper.getLoginUserId();
                            descReq.sName = roomName;
                            descReq.sCoverUrl = coverUrl;
                            descReq.lRoomId = AppState.currentRoomId;
                            updateRoomDesc(descReq, 1);
                        }
                    }
                });
    }

    public static void updateRoomLock(final SwitchRoomLockReq req) {
        // The password field from req is forwarded unchanged with the room id and the requester's
        // uid.
        MaiMaiAgent.roomLockUpdate(req.tId.lUid, req.roomId, req.iPassWord)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        e.printStackTrace();
                        EventBusHelper.postMessage(new ChatRoomEvents.SwitchRoomLockEvent(null, e));
                        Logger.tag("MaiMaiAgent").debug(e, "POST /room/info/update error %s");
                    }

                    public void handleResponse(HttpResponse<SwitchRoomLockRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("POST /room/info/update %s", response);
                        // On success a new SwitchRoomLockRsp holding only the HTTP code is posted
                        // instead of response.data. Unsuccessful replies post both fields as null,
                        // and failures post the exception.
                        if (response.success) {
                            SwitchRoomLockRsp rsp = new SwitchRoomLockRsp();
                            rsp.eCode = response.code;
                            EventBusHelper.postMessage(new ChatRoomEvents.SwitchRoomLockEvent(rsp, null));
                        } else {
                            EventBusHelper.postMessage(new ChatRoomEvents.SwitchRoomLockEvent(null, null));
                        }
                    }
                });
    }

    /**
     * 获取房间类型列表
     */
    public static void fetchRoomTypes() {
        // Only a successful reply replaces AppState.roomTypeList. No event is posted, and a
        // failure is only printed, so any earlier list stays in place.
        MaiMaiAgent.getRoomType()
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    public void handleResponse(HttpResponse<List<RoomTypeInfo>> response) {
                        Logger.tag("MaiMaiAgent").debug("/home/getRoomType %s", response);
                        if (response.success) {
                            AppState.roomTypeList.set(response.data);
                        }
                    }
                });
    }

    /**
     * 创建房间
     */
    public static void createSubRoom(final CreateRoomReq req) {
        // A CreateRoomEvent is posted for every response, with data possibly null. A failure posts
        // no event and only shows a toast when the server message was not shown.
        MaiMaiAgent.roomSubCreate(req.tId.lUid, req.sName, req.eType)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").debug(e, "/room/sub/create");
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    public void handleResponse(HttpResponse<CreateRoomRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("/room/sub/create %s", response);
                        // 将错误码设置上去
                        if (response.data != null) {
                            response.data.iCode = response.code;
                        }
                        EventBusHelper.postMessage(new ChatRoomEvents.CreateRoomEvent(response.data));
                    }
                });
    }

    /**
     * 获取子房间列表
     */
    public static void fetchSubRoomList(final GetSubRoomListReq req) {
        // iPos and iLen are passed through as the paging window.
        MaiMaiAgent.roomSubRooms(req.lUid, req.lroomId, req.iPos, req.iLen)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").debug(e, "/room/sub/rooms error");
                        EventBusHelper.postMessage(new ChatRoomEvents.GetSubRoomListEvent(null, e));
                    }

                    public void handleResponse(HttpResponse<GetSubRoomListRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("/room/sub/rooms %s", response);
                        // Null data is turned into an IOException("data null"), so every
                        // GetSubRoomListEvent carries either data or an error, never both null.
                        if (response.data != null) {
                            response.data.iCode = response.code;
                            EventBusHelper.postMessage(
                                    new ChatRoomEvents.GetSubRoomListEvent(response.data, null));
                        } else {
                            EventBusHelper.postMessage(
                                    new ChatRoomEvents.GetSubRoomListEvent(null, new IOException("data null")));
                        }
                    }
                });
    }

    /**
     * Returns true only when the logged-in user, with a positive uid, appears among the seat map
     * values. A missing room, an empty or null seat map, a logged-out session, or a uid of 0 or
     * below all give false.
     */
    public static boolean isInSeat() {
        final RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) {
            return false;
        }
        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            if (!UserSession.isLoggedIn()) {
                return false;
            }
            long uid = UserSession.getUid();
            if (uid <= 0) {
                return false;
            }

            for (final RoomUserInfo userInfo : roomInfo.mSeatUserInfos.values()) {
                if (userInfo != null && userInfo.lUid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An owner uid returns -1 before the seats are read, even if the owner is seated. Otherwise
     * the seat map key holding lUid is returned, and 9 when there are no seats or no match.
     * Example: with seats {2: user 55}, lUid 55 gives 2 and lUid 77 gives 9.
     */
    public static int getSeatIndex(long lUid) {
        if (RoomManagerUtils.isOwnerUid(lUid)) {
            return -1;
        }
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null || (roomInfo.mSeatUserInfos == null) || (roomInfo.mSeatUserInfos.size()
                == 0)) {
            return 9;
        }
        for (Integer index : roomInfo.mSeatUserInfos.keySet()) {
            if (roomInfo.mSeatUserInfos.get(index) != null
                    && roomInfo.mSeatUserInfos.get(index).lUid == lUid) {
                return index;
            }
        }
        return 9;
    }

    /**
     * Exactly one of the two lists holds uid, depending on isAdd, and both are sent with relation
     * type 3 for the logged-in user.
     */
    public static void updateRelation(final long uid, boolean isAdd) {
        final ArrayList<Long> addList = new ArrayList<>();
        final ArrayList<Long> removeList = new ArrayList<>();
        if (isAdd) {
            addList.add(uid);
        } else {
            removeList.add(uid);
        }
        MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, 3, addList, removeList)
                .subscribe(new HttpResponseObserver() {
                    @Override public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override public void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").debug(e, "/user/relation/update %s");
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    // Treating 204 and 205 as accepted sends them to handleResponse instead of
                    // onFailure, where they can get their own toasts.
                    @Override public boolean isOk(int code) {
                        if (code == 204 || code == 205) {
                            return true;
                        } else {
                            return super.isOk(code);
                        }
                    }

                    public void handleResponse(HttpResponse<EditRelaListRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("/user/relation/update %s", response);
                        EditRelaListRsp data = response.data;
                        if (data != null) {
                            data.eCode = response.code;
                        }
                        // The holder's flag is true for both adding and removing, so listeners
                        // learn only that uid's relation changed. Codes 204 and 205 reach their
                        // toasts only when HttpResponse.isOk rejects them, and any other rejected
                        // code shows nothing.
                        if (data != null && HttpResponse.isOk(data.eCode)) {
                            ToastUtils.showToast(R.string.succeed);
                            EventBusHelper.postMessage(
                                    new RoomMessageWrappers.IdFlagHolder(uid, true));
                        } else if (data != null) {
                            if (data.eCode == 204) {
                                ToastUtils.showToast(R.string.you_are_in_black);
                            } else if (data.eCode == 205) {
                                ToastUtils.showToast(R.string.private_setting);
                            }
                        }
                    }
                });
    }

    /**
     * A null activity returns before any check, even for the toast-only types. CanPlay is silent,
     * the three refusal types each show one toast or dialog, and any other value shows nothing.
     */
    public static void showPlayMixPermissionTip(EPermissionPlayMix type, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (type == EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            return;
        } else if (type == EPermissionPlayMix.EPermission_Play_Mix_No_SeatMusic) {
            ToastUtils.showToast(R.string.no_permission);
        } else if (type == EPermissionPlayMix.EPermission_Play_Mix_No_NoSeat) {
            PTPowerDialog.Companion.builder(activity)
                    .content(R.string.take_mic_first)
                    .sure(R.string.ok)
                    .show();
        } else if (type == EPermissionPlayMix.EPermission_PlayMix_No_Other) {
            ToastUtils.showToast(R.string.not_support_this_function);
        }
    }

    /**
     * True only when RoomUtils.isOwnerUid accepts the session uid for the current room info. Admin
     * and speaker roles are checked in hasRoomPermission instead.
     */
    public static boolean isRoomManager() {
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        long lUid = UserSession.getUid();
        return RoomUtils.isOwnerUid(roomInfo, lUid);
    }

    public static boolean hasRoomPermission() {
        // The checks run in order owner, admin, speaker, and the first match returns true.
        if (isRoomManager()) {
            return true;
        }
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        // Admin and speaker roles are checked against the uid in AppState.userInfo, not
        // UserSession. With no user info, only the owner passes.
        if (AppState.userInfo.get() != null) {
            if (RoomUtils.hasAdminRole(roomInfo, AppState.userInfo.get().lUid)) {
                return true;
            }
            if (RoomUtils.hasSpeakerRole(roomInfo, AppState.userInfo.get().lUid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Every false result also clears AppState.mixPlayOpened, so the flag does not outlive a missing
     * room, stopped music, a different room or a missing role. The true branches return the stored
     * flag rather than true.
     */
    public static boolean isShowMixPlay(long roomId) {
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) {
            AppState.mixPlayOpened = false;
            return false;
        }
        if (!RoomUtils.isMusicPlaying(roomInfo)) {
            AppState.mixPlayOpened = false;
            return false;
        }

        if (roomInfo.lUid != roomId) {
            AppState.mixPlayOpened = false;
            return false;
        }

        // A permitted user gets the stored flag back unchanged. Example: an owner in a room with
        // music playing and mixPlayOpened false gets false, yet the flag is not written, unlike
        // the other false exits.
        if (RoomUtils.isOwnerUid(roomInfo, UserSession.getUid())
                || RoomUtils.hasAdminRole(roomInfo, UserSession.getUid())
                || RoomUtils.hasSpeakerRole(roomInfo, UserSession.getUid())) {
            Logger.tag(EnterRoomTag).info("isShowMixPlay is true");
            return AppState.mixPlayOpened;
        } else if (RoomUtils.hasSeatMusic(RoomManagerUtils.getRoomInfo(), UserSession.getUid())) {
            Logger.tag(EnterRoomTag).info("isShowMixPlay is true");
            return AppState.mixPlayOpened;
        }
        AppState.mixPlayOpened = false;
        return false;
    }


    /**
     * 处理进入房间的错误
     */
    public static boolean handleEnterError(VoiceChatActivity activity, int error) {
        // Each of the four codes closes the room through leaveCurrentRoom before showing its toast
        // and returns true so the caller stops its own handling. Any other code returns false with
        // no side effect.
        switch (error) {
            case 12003:
                ChatRoomLauncher.closeRoomActivity(activity);
                ToastUtils.showToast(R.string.room_on_each_other_blocklist_canot_enter);
                return true;
            case 12004:
                ChatRoomLauncher.closeRoomActivity(activity);
                ToastUtils.showToast(R.string.room_kicked_out_of_room);
                return true;
            case 12002:
                ChatRoomLauncher.closeRoomActivity(activity);
                ToastUtils.showToast(R.string.room_hasbeen_banned);
                return true;
            case 12005:
                ChatRoomLauncher.closeRoomActivity(activity);
                ToastUtils.showToast(R.string.room_subroom_closed);
                return true;
            default:
                return false;
        }
    }


    public static void closeRoomActivity(final VoiceChatActivity activity) {
        // handleEnterError and leaveRoomWithConfirm both leave the room through this call.
        activity.leaveCurrentRoom();
    }

    /**
     * 离开房间，如果是房主则提示
     */
    public static void leaveRoomWithConfirm(final BaseActivity activity) {
        // With no room info nothing happens, so the user stays in the room. The activity must be a
        // VoiceChatActivity, because both branches below cast it to one.
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) {
            return;
        }
        Logger.tag(EnterRoomTag).info("leave room .");
        // Only the current owner sees the confirmation. Choosing cancel keeps the room open, and
        // only the exit button leaves it.
        if (RoomUtils.isCurrentOwner(RoomManagerUtils.getRoomInfo())) {
            PTPowerDialog.Companion.builder(activity)
                    .content(R.string.wait_a_min_someone_will_in)
                    .cancelable(false)
                    .cancel(R.string.cancel)
                    .sure(R.string.exit, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ChatRoomLauncher.closeRoomActivity((VoiceChatActivity) activity);
                        }
                    })
                    .show();
        } else {
            ChatRoomLauncher.closeRoomActivity((VoiceChatActivity) activity);
        }
    }
}
