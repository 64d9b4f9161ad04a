package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.RoomLockDispatcher;
import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.common.support.StatsReporter;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.events.TimbreChangedEvent;
import com.melnotia.maimai.events.VoiceEvents;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.opencall.BaseChatActivity;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.MusicTimbreNotify;
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.TUnsubRsp;
import com.melnotia.maimai.net.model.jce.UpdateBubbleNotify;
import com.melnotia.maimai.net.model.jce.UpdateSeatLightWaveNotify;
import com.melnotia.maimai.net.model.jce.UserEquipChangeNotify;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UserLevelUpdateNotify;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton subscriber that applies room push notifications to the shared RoomInfo and forwards
 * changes to one weakly held callback.
 */
public class RoomInfoManager extends BaseEventSubscriber {

    private static final String TAG = "RoomInfoManager";

    private static RoomInfoManager instance;

    /**
     * Weak so the manager does not keep the screen alive; every callback use is a no-op once it is
     * cleared or collected.
     */
    private WeakReference<VoiceChatCallback> callbackRef;

    /** Seat changes the IM has brought; a room info fetched across one keeps the seats they set (VoiceChatViewModel.fetchRoomInfo). */
    public int seatChanges;

    Handler handler;


    public static RoomInfoManager getInstance() {
        if (instance == null) {
            synchronized (RoomInfoManager.class) {
                if (instance == null) {
                    instance = new RoomInfoManager();
                }
            }
        }
        return instance;
    }

    public void attach(VoiceChatCallback voiceChatCallback){
        this.callbackRef = new WeakReference<>(voiceChatCallback);
        // new Handler() binds to the calling thread's Looper, so attach must run on a thread that
        // has one. A countdown still pending on the previous handler can no longer be cancelled by
        // stopCountdown10s.
        handler = new Handler();
    }

    public void detach(VoiceChatCallback voiceChatCallback){
        // Clears only if the same callback is still attached, so a late detach from an old screen
        // does not drop one attached after it. The handler is kept.
        if(this.callbackRef !=null && this.callbackRef.get() == voiceChatCallback){
            this.callbackRef = null;
        }
    }

    @Override
    public void init(Context context) {
        bind();
    }

    /**
     * The current room id is read from AppState.currentRoomId; isCurrentRoom and the notify filters
     * compare against it.
     */
    private long getRoomId() {
        return AppState.currentRoomId;
    }

    // 二级房间订阅的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomSubscribe(TSubRsp rsp) {
        VoiceChatCallback callback = null;
        // The callback is used only when it is a BaseChatActivity.
        if(callbackRef!=null&&callbackRef.get() instanceof BaseChatActivity){
            callback = callbackRef.get();
        }
        // Code 5 while in a room leaves it, closes the float window and refreshes seats; the
        // return skips onSubRoomUpdated.
        if (AppState.currentRoomId != 0 && rsp.code == 5) {
            ChatRoomLauncher.leaveRoom(AppState.currentRoomId);
            sendMessage(new FloatMessages.FloatCloseMessage());
            if(callback!=null){
                callback.onSeatsRefreshed();
            }
            //如果是群主修改密码的话主动下麦
            Logger.tag(TAG).debugAll("The owner has changed the password");
            ToastUtils.showToast(R.string.changed_the_password);
            return;
        }
        if (callback != null) {
            callback.onSubRoomUpdated(rsp);
        }
    }

    @Subscribe
    public void onRoomUnsubscribe(TUnsubRsp boolResp) {
    }

    /**
     * 房间麦位上用户信息
     * 麦位上人数， 进房人数通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomModuleSeatUserNotify(RoomSeatUserNotify notify) {
        if (notify.tInfo == null) {
            Logger.tag(TAG).debugAll("RoomSeatUserNotify notify tInfo null");
            return;
        }

        Logger.tag(TAG).debugAll("onRoomModuleSeatUserNotify： newSeatId -> " + notify.iNewSeatId + " , oldSeatId -> " + notify.iOldSeatId);
        if (notify.tInfo != null) {
            // Every seat change for the current user cancels the pending 10 s countdown; it is
            // restarted only when the user lands on a seat (new seat id is not -1).
            stopCountdown10s(notify.tInfo.lUid);
            if (notify.iNewSeatId != -1) {
                startCountdown10s(notify.tInfo.lUid);
            }
            Logger.tag(TAG).debugAll("tInfo uid：" + notify.tInfo.lUid);

        }
        if (notify.tOPerator != null) {
            Logger.tag(TAG).debugAll("tOperator uid：" + notify.tOPerator.lUid);
        }
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        // Without a seat user map the seat model and UI stay as they are, although the countdown
        // above has already been adjusted.
        if (roomInfo == null || roomInfo.mSeatUserInfos == null) return;
        Logger.tag(TAG).info("roomid: " + getRoomId() + " ; RoomSeatUserNotify -- " + notify);
        if (notify.iNewSeatId != -1) {
            RoomUtils.setUserSeat(roomInfo, notify.iNewSeatId, notify.tInfo);
            RoomAgoraManager.getInstance().checkRoomRemoteMute(roomInfo);
        } else {
            RoomUtils.removeUserFromSeats(roomInfo, notify.tInfo.lUid);
        }
        seatChanges++;
        // A seat move redraws both the new and the old seat, so the callback fires twice.
        if (notify.iNewSeatId != -1) {
            notifySeatChanged(notify.iNewSeatId);
        }
        if (notify.iOldSeatId != -1) {
            notifySeatChanged(notify.iOldSeatId);
        }

        // Own seat changes recompute local audio state only after the seat model has been updated
        // above.
        if (notify.tInfo != null && notify.tInfo.lUid == UserSession.getUid()) {
            updateMineAgoraStatus(notify, roomInfo);
            StatsReporter.INSTANCE.reportSeatChange();
        }
    }

    private void updateMineAgoraStatus(RoomSeatUserNotify notify, RoomInfo roomInfo) {
        Logger.tag(TAG).debugAll("updateMineAgoraStatus");
        // Reads the seat from RoomManagerUtils.getRoomInfo(), so it must run after the seat model
        // was updated by the caller. setRoomState codes here: 0 without a seat, 1 when voice is
        // opened, 2 seated otherwise.
        RoomSeatInfo seatInfo = RoomUtils.getSeatInfoByUid(RoomManagerUtils.getRoomInfo(), UserSession.getUid());
        if (seatInfo != null) {
            // An operator with a positive uid takes precedence over the seat mic flag: state
            // becomes 2 and voice is neither opened nor closed here.
            if (notify.tOPerator != null && notify.tOPerator.lUid > 0) {
                Logger.tag(TAG).debugAll("The user is taken in Mic");
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                sendMessage(new VoiceEvents.VoiceStateChanged());
            } else if (seatInfo.eMIC == 0) {
                Logger.tag(TAG).debugAll("Mic permission is opened");
                if (AppState.micEnabled) {
                    Logger.tag(TAG).debugAll("Mic is opened");
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                    sendMessage(new VoiceEvents.VoiceStateChanged());
                    OpenCallManager.getInstance().openVoice();

                    if (!RoomUtils.hasAdminRole(roomInfo, UserSession.getUid()) && !RoomUtils.hasSpeakerRole(roomInfo, UserSession.getUid())) {
                        if (seatInfo.eMusic == 0) {
                            Logger.tag(TAG).debugAll("The user isnot Owner and Admin, and music permission is closed");
                            handleStopMix(2);
                        }
                    }
                } else {
                    Logger.tag(TAG).debugAll("Mic is closed");
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                    sendMessage(new VoiceEvents.VoiceStateChanged());
                    if (seatInfo.eMusic == 1) {
                        OpenCallManager.getInstance().openVoice(true);
                    } else {
                        if (!RoomUtils.hasAdminRole(roomInfo, UserSession.getUid()) && !RoomUtils.hasSpeakerRole(roomInfo, UserSession.getUid())) {
                            Logger.tag(TAG).debugAll("The user isnot Owner and Admin, and music permission is closed");
                            handleStopMix(2);
                        }
                    }
                }
            } else {
                Logger.tag(TAG).debugAll("Mic permission is closed");
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                sendMessage(new VoiceEvents.VoiceStateChanged());
                OpenCallManager.getInstance().closeVoice();
                handleStopMix(2);
            }
        } else {
            Logger.tag(TAG).debugAll("have no seat");
            RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            sendMessage(new VoiceEvents.VoiceStateChanged());
            OpenCallManager.getInstance().closeVoice();
            // handleStopMix gets 1 when the user has no seat and 2 when the user is seated.
            handleStopMix(1);
        }
    }

    private void handleStopMix(int roomType) {
        Logger.tag(TAG).info("handleStopMix -- " + roomType);
        // The room type is posted before the mixer stops; the mixer is stopped whatever the type.
        sendMessage(new RoomMessageWrappers.RoomTypeHolder(roomType));
        MixAudioHelper.getInstance().stopMix();
    }

    // 锁定或解锁房间
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomLockNotify(RoomLockNotify notify) {
        Logger.tag(TAG).debugAll("RoomLockNotify：isLocked -> " + notify.isLocked);
        // Lock changes from anyone but the owner are ignored. -1 is passed to notifySeatChanged
        // where no single seat is involved.
        if (RoomManagerUtils.isOwnerUid(notify.tOPerator.lUid)) {
            RoomManagerUtils.getRoomInfo().bLocked = notify.isLocked;
            RoomLockDispatcher.dispatchRoomLock(notify);
            notifySeatChanged(-1);
        }
    }

    // 有人退出房间
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoomUsrNotify(ExitRoomUsrNotify notify) {
        if (RoomManagerUtils.getRoomId()<= 0) return;
        if (notify.vInfos == null||notify.vInfos.size()<=0) return;
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) return;
        roomInfo.iUsrNum=notify.iUsrNum;
        roomInfo.totalNum=notify.totalNum;
        boolean flag = false;
        // Counts are copied before the loop. Any non-null entry triggers the refresh; if every
        // entry is null, counts change but no refresh is sent.
        for (RoomUserInfo userInfo : notify.vInfos) {
            if (userInfo == null) continue;
            Logger.tag(TAG).info("onExitRoomUsrNotify：uid -> " + userInfo.lUid);
            if(RoomUtils.isOwnerUid(roomInfo,userInfo.lUid)){
                roomInfo.bOwnerIn=false;
            }
            flag = true;
        }
        if (flag) {
            notifyUsersChanged();; //有人退出- 房间人数变化
            notifySeatChanged(-1);
        }

    }

    // 有人进入房间
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterRoomUsrNotify(EnterRoomUsrNotify notify) {
        if (RoomManagerUtils.getRoomId() <= 0) return;
        if (notify.tInfo == null) return;
        Logger.tag(TAG).info("EnterRoomUsrNotify -- " + notify);

        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) return;
        roomInfo.iUsrNum=notify.iUsrNum;
        roomInfo.totalNum=notify.totalNum;

        // startCountdown10s acts only for the current user, so this restarts the countdown only
        // when the entering uid equals both the room id (AppState.currentRoomId) and our own uid,
        // i.e. when we enter our own room.
        if(notify.tInfo !=null && AppState.currentRoomId == notify.tInfo.lUid){
            stopCountdown10s(notify.tInfo.lUid);
            startCountdown10s(notify.tInfo.lUid);
        }
        Logger.tag("EnterRoom").info(notify.tInfo.sNickName);
        // Hidden and faker entries are not announced. Our own entry is posted 1000 ms later and
        // our own horse 500 ms later, so for us the horse comes first; for others both post at
        // once, position first.
        if(!notify.hidden && !notify.tInfo.faker){
            if(notify.tInfo.lUid == UserSession.getUid()){
                ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusHelper.postStickyMessage(new RoomMessageWrappers.RoomUserPosition(notify.tInfo,notify.gender));
                    }
                },1000);
            }else{
                EventBusHelper.postStickyMessage(new RoomMessageWrappers.RoomUserPosition(notify.tInfo,notify.gender));
            }
        }

        //进房马
        if(notify.tInfo.horse!=null){
            HorseInfo horseInfo=StoreCache.getHorseInfo(notify.tInfo.horse.id);
            // Horse ids missing from StoreCache are dropped without a message.
            if(horseInfo!=null){
                if(notify.tInfo.lUid == UserSession.getUid()){
                    ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusHelper.postStickyMessage(new GameEvents.HorseEvent(notify.tInfo,horseInfo));
                        }
                    },500);

                }else {
                    EventBusHelper.postStickyMessage(new GameEvents.HorseEvent(notify.tInfo,horseInfo));
                }
            }
        }
        // Owner entry refreshes the owner head and marks the owner present; the counts and seat
        // refresh follow for every entry.
        if (RoomUtils.isOwnerUid(roomInfo, notify.tInfo.lUid)) {
            RoomUtils.setOwnerHead(roomInfo, notify.tInfo.head);
            RoomManagerUtils.getRoomInfo().bOwnerIn=true;
        }
        notifyUsersChanged(); //有人进入- 房间人数变化
        notifySeatChanged(-1); //房主信息刷新
    }

    //兵团进房  飘屏/播放座驾
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegimentEnter(RegimentEnterNotify notify) {
        if(notify.uid == UserSession.getUid()){
            // Same 1000 ms delay for our own entry as in onEnterRoomUsrNotify; other users are
            // posted at once.
            ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusHelper.postStickyMessage(new RoomMessageWrappers.RegimentEnterHolder(notify));
                }
            },1000);
        }else {
            EventBusHelper.postStickyMessage(new RoomMessageWrappers.RegimentEnterHolder(notify));
        }
    }


    /**
     * 房间信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoNotify(RoomInfoNotify notify) {
        Logger.tag(TAG).debugAll("RoomInfoNotify");
        if (notify.tRoomInfo == null) {
            Logger.tag(TAG).info("RoomInfoNotify -- null");
            return;
        }
        RoomInfo roomInfo = notify.tRoomInfo;
        // Only a notify for the current room replaces launcher state and is re-posted as a
        // GetRoomInfoEvent with code 0, so GetRoomInfoEvent subscribers see pushed info the same
        // way as a fetched one. The mute check and mic handling below run for any room.
        if (roomInfo.lUid == getRoomId()) {
            ChatRoomLauncher.updateRoomInfo(roomInfo);
            sendMessage(new ChatRoomEvents.GetRoomInfoEvent(new GetRoomInfoRsp(0, roomInfo, 0, false, false), null));
        }
        RoomAgoraManager.getInstance().checkRoomRemoteMute(roomInfo);
        handleRoomInfo(roomInfo);

    }

    /**
     * 房间麦位 禁用  开启 房间播放音乐权限
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomSeatNotify(RoomSeatNotify notify) {
        Logger.tag(TAG).debugAll("RoomSeatNotify");
        if (notify.tSeatInfo != null) {
            // The old seat is read before the put so its music flag can be compared with the new
            // one.
            RoomSeatInfo roomSeatInfo = RoomManagerUtils.getRoomInfo().mSeatInfos.get(notify.tSeatInfo.iId);
            RoomManagerUtils.getRoomInfo().mSeatInfos.put(notify.tSeatInfo.iId, notify.tSeatInfo);
            if(roomSeatInfo!=null && roomSeatInfo.eMusic != notify.tSeatInfo.eMusic){
                // The toast and mix stop happen only when someone else changed the music flag of
                // the seat we sit on. On revoke, mixing stops only if room-level play permission
                // does not also allow it.
                if(notify.tOPerator.lUid != UserSession.getUid()){
                    if(notify.tSeatInfo.iId == ChatRoomLauncher.getSeatIndex(UserSession.getUid())){
                        if(notify.tSeatInfo.eMusic == 1){
                            ToastUtils.showToast(R.string.permission_activated);
                        }else {
                            ToastUtils.showToast(R.string.permission_denied);
                            if(RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo())!= EPermissionPlayMix.EPermission_Play_Mix_CanPlay){
                                handleStopMix(2);
                            }
                        }
                    }
                }
            }
            RoomUserInfo seatUser = RoomManagerUtils.getSeatUserInfoOfCurrentRoom(notify.tSeatInfo.iId);
            if (seatUser != null && seatUser.lUid == UserSession.getUid()) {
                // eMIC 1 means the seat mic is disabled: state 2 with the default voice mode.
                // Otherwise voice mode follows AppState.micEnabled, matching
                // updateMineAgoraStatus.
                if (notify.tSeatInfo.eMIC == 1) {
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                    ChatRoomLauncher.handleVoiceMode(ChatRoomManager.defaultMode);
                } else {
                    if (AppState.micEnabled) {
                        RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                        ChatRoomLauncher.handleVoiceMode(ChatRoomManager.mode);
                    } else {
                        RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                        sendMessage(new VoiceEvents.VoiceStateChanged());
                    }
                }
            }
            notifySeatChanged(notify.tSeatInfo.iId);
        }
    }


    /**
     * 房间用户信息更新（公聊，房主 ，上麦）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserInfoNotify(RoomUserInfoNotify notify) {
        // 房间内用户修改头像或者昵称房主收到此消息
        int seatIndex = ChatRoomLauncher.getSeatIndex(notify.tInfo.lUid);
        // Seat index -1 means the user is not on a seat, and the info is stored as owner info.
        // Only indices 0 to 8 update a seat; any other index is ignored.
        if (seatIndex == -1) {
            // 用户信息并不在麦位上
            RoomManagerUtils.getRoomInfo().tOwnerInfo = notify.tInfo;
            notifySeatChanged(seatIndex);
        } else if (seatIndex > -1 && seatIndex < 9) {
            // 如果是9个麦位其一根据麦位ID上的信息，并更新
            RoomManagerUtils.getRoomInfo().mSeatUserInfos.put(seatIndex, notify.tInfo);
            notifySeatChanged(seatIndex);
        }
        Logger.tag(TAG).info("RoomUserInfoNotify -- ");
    }

    // 用户修改头像成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdatedEvent event) {
        // Runs only in our own room, where the room id equals our uid; the cover URL follows the
        // new avatar.
        if (getRoomId() == UserSession.getUid()) {
            RoomManagerUtils.getRoomInfo().tOwnerInfo.sAvatar = AppState.userInfo.get().sAvatar;
            // 将获得了用户头像的URL赋予话题内的背景图
            RoomManagerUtils.getRoomInfo().sCoverUrl = AppState.userInfo.get().sAvatar;
            notifySeatChanged(-1);
        }
    }

    // 用户权限改变 通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserPMSNNotify(RoomUserPMSNNotify notify) {
        // 用户权限改变 通知
        if (RoomManagerUtils.getRoomInfo() == null || RoomManagerUtils.getRoomInfo().mPermissions == null) return;
        if (notify.tInfo == null) return;
        // The permission map is updated before the seat redraw so the redraw sees the new value.
        // The seat index may be -1 for a user not on a seat.
        RoomManagerUtils.getRoomInfo().mPermissions.put(notify.tInfo.lUid, notify.ePMSN);
        int seatIndex = ChatRoomLauncher.getSeatIndex(notify.tInfo.lUid);
        notifySeatChanged(seatIndex);
        showPermissionChanged(notify);
        // For our own uid with ePMSN 9, mixing stops unless room-level permission still allows
        // play.
        if (notify.tInfo != null && notify.tInfo.lUid == UserSession.getUid() && notify.ePMSN == 9) {
            if(RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo())!= EPermissionPlayMix.EPermission_Play_Mix_CanPlay){
                handleStopMix(2);
            }

        }
    }


    public void startCountdown10s(final long uid){
        if(uid==UserSession.getUid()){
            Logger.debug("====startCount10s=== uid: %s",uid);
            if(handler!=null){
                // Needs attach to have run; without a handler the countdown is skipped. The
                // analytics call fires 10 * 1000 = 10 000 ms after posting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("====startCount10s: after 10s=== uid: %s",uid);
                        AnalyticsTracker.getInstance().logAddToWishlist(AppContext.getInstance());
                    }
                },10*1000);
            }
        }
    }


    public void stopCountdown10s(final long uid){
        if(uid==UserSession.getUid()){
            Logger.debug("====stopCount10s=== uid: %s",uid);
            // removeCallbacksAndMessages(null) drops every pending runnable and message on this
            // handler, not only the one posted for this uid.
            if(handler!=null)
                handler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * 展示权限变更
     */
    private void showPermissionChanged(RoomUserPMSNNotify notify) {
        if (notify == null || notify.tInfo == null) return;
        // Without a logged-in user the uid is 0 and nothing is shown.
        long uid = AppState.userInfo.get() != null ? AppState.userInfo.get().lUid : 0;
        if (uid <= 0) return;
        if (uid != notify.tInfo.lUid) return;
        sendMessage(new ChatRoomEvents.RoomJoinEvent());
        // Toasts only for ePMSN 1 and 2; the RoomJoinEvent is posted for any change to our own
        // permission.
        if (notify.ePMSN == 1) {
            ToastUtils.showToast(R.string.room_you_havebeen_admin);
        } else if (notify.ePMSN == 2) {
            ToastUtils.showToast(R.string.room_you_havebeen_receptionist);
        }
    }


    /**
     * 房间全麦位信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomSeatAllNotify(RoomSeatAllNotify notify) {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (notify != null && notify.mSeatInfo != null && info != null) {
            Logger.tag(TAG).info("RoomSeatAllNotify " + notify);
            // The whole seat map is replaced by the notify's map, then the room is refreshed.
            info.mSeatInfos = notify.mSeatInfo;
            refreshRoom();
        }
    }

    /**
     * 切换二级房间状态通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SwitchSubRoomNotify(final SwitchSubRoomNotify notify) {
        Logger.tag(TAG).debugAll("SwitchSubRoomNotify: eSubState -> " + notify.eSubState);
        // 过滤其他房间的消息。
        if (isCurrentRoom(notify.roomId)) {
            if (RoomManagerUtils.getRoomInfo() == null) return;
            // The first 0 to 2 transition only records the new state and returns, without setting
            // subRoomClose or refreshing the room.
            if (RoomManagerUtils.getRoomInfo().subState == 0 && notify.eSubState == 2) {
                RoomManagerUtils.getRoomInfo().subState = 2;
                return;
            }
            if (RoomManagerUtils.getRoomInfo() != null && RoomManagerUtils.isSpecialRoom() && (notify.eSubState == 0 || notify.eSubState == 2)) {
                // In a special room, state 0 or 2 marks the sub room as closed.
                RoomManagerUtils.getRoomInfo().subRoomClose = true;
            }
            // 房主手动开二级房间，房间用户收到通知需直接更新房间内信息
            RoomManagerUtils.getRoomInfo().subState = notify.eSubState;

            if (notify.eSubState == 0 && RoomManagerUtils.isSpecialRoom()) {     // 二级房间已关闭，显示弹层，并在关闭时退出房间至一级房间
                if(callbackRef!=null&&callbackRef.get() instanceof BaseChatActivity){
                    // The cast relies on BaseChatActivity being a FragmentActivity. The click
                    // reads callbackRef at click time, not when the dialog was built.
                    PTPowerDialog.Companion.builder((FragmentActivity) callbackRef.get())
                            .content(R.string.room_subroom_havebeen_close_please_contact)
                            .cancelTouchOutside(false)
                            .sure(R.string.i_know, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callbackRef.get().onUserKicked(RoomManagerUtils.getPrimaryRoomId());
                                }
                            }).show();
                }

            } else {
                refreshRoom();
            }
        }
    }

    /**
     * 房间音质类型变更消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicTimbreNotify(MusicTimbreNotify notify) {
        Logger.tag(TAG).debugAll("onMusicTimbreNotify：timbreLevel -> " + notify.timbreLevel);
        long roomId = notify.roomId;
        int timbreLevel = notify.timbreLevel;
        if (roomId != RoomManagerUtils.getRoomId()) return;
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo != null) {
            RoomUtils.setMusicTimbre(roomInfo, timbreLevel);
            // 房间音质类型更改，有对应的UI提示
            sendMessage(new TimbreChangedEvent());
        }

        // A system message is posted only for levels 0, 1 and 10; other levels only update the
        // room. It is posted even when room info is null.
        switch (timbreLevel) {
            case 0:
                ChatSystemInfo systemInfo = new ChatSystemInfo();
                systemInfo.type = 0;
                systemInfo.content = ResourceUtils.getString(R.string.standard_opened);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setData(2, systemInfo);
                sendMessage(messageInfo);
                break;
            case 1:
                ChatSystemInfo dsChatSystemInfo = new ChatSystemInfo();
                dsChatSystemInfo.type = 0;
                dsChatSystemInfo.content = ResourceUtils.getString(R.string.ds_opened);
                MessageInfo dsMessageInfo = new MessageInfo();
                dsMessageInfo.setData(2, dsChatSystemInfo);
                sendMessage(dsMessageInfo);
                break;
            case 10:
                ChatSystemInfo highQualityChatSystemInfo = new ChatSystemInfo();
                highQualityChatSystemInfo.type = 0;
                highQualityChatSystemInfo.content = ResourceUtils.getString(R.string.hq_opened);
                MessageInfo highQualityMessageInfo = new MessageInfo();
                highQualityMessageInfo.setData(2, highQualityChatSystemInfo);
                sendMessage(highQualityMessageInfo);
                break;
        }

    }

    /**
     * 房间用户等级更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLevelUpdate(UserLevelUpdateNotify notify) {
        if(notify.userInfos == null||notify.userInfos.size()<=0) return;
        Logger.tag(TAG).debugAll("onUserLevelUpdate：" + notify.toString());

        if (notify.lRoomId != RoomManagerUtils.getRoomId()) return;
        List<RoomUserInfo> newUserInfos = new ArrayList<>();
        for (int i = 0; i < notify.userInfos.size(); i++) {
            RoomUserInfo info = notify.userInfos.get(i);
            // Only entries whose uid is in richUids are forwarded to the callback; all entries go
            // to updateUserLevels.
            if (info != null && notify.richUids != null && notify.richUids.contains(info.lUid)) {
                newUserInfos.add(info);
            }
        }

        if (callbackRef != null && callbackRef.get() != null && newUserInfos.size() > 0)
            callbackRef.get().onSeatUsersUpdated(newUserInfos);

        boolean doQuit = RoomUtils.updateUserLevels(RoomManagerUtils.getRoomInfo(),
            notify.userInfos, true);

        if (doQuit) {
            ThreadUtils2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is read again inside the runnable because it may be detached
                    // before the runnable runs.
                    if (callbackRef == null || callbackRef.get() == null) return;
                    //等级异常的时候跳转一级房间
                    callbackRef.get().onRoomLeft();
                }
            });
        }
    }

    /**
     * 用户头饰更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEquipChange(UserEquipChangeNotify notify) {
        // Non-positive user ids are ignored.
        if (notify.userId <= 0) return;
        RoomUtils.setCurrentUserHead(notify.userId, notify.info);
        if (callbackRef == null || callbackRef.get() == null) return;
        callbackRef.get().onRoomLeft();

    }

    private boolean isCurrentRoom(long roomId) {
        return getRoomId() == roomId;
    }

    private void refreshRoom() {
        if (callbackRef == null || callbackRef.get() == null) return;
        callbackRef.get().onRoomEntered();
    }

    /**
     * No-op when no callback is attached; forwards the seat index to onVoiceStateChanged.
     */
    private void notifySeatChanged(int seatIndex) {
        if (callbackRef == null || callbackRef.get() == null) return;
        callbackRef.get().onVoiceStateChanged(seatIndex);
    }

    private void notifyUsersChanged() {
        if (callbackRef == null || callbackRef.get() == null) return;
        callbackRef.get().onMicStateChanged();
    }

    // 游戏房间，
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameRoomSeatComplete(RoomMessageWrappers.FlagHolder holder) {
        if (holder.flag) {
            ChatSystemInfo systemInfo = new ChatSystemInfo();
            systemInfo.type = 0;
            systemInfo.content = ResourceUtils.getString(R.string.room_you_in_the_seat_have_a_happy_time);
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setData(2, systemInfo);
            sendMessage(messageInfo);
            Logger.tag(TAG).info("onGameRoomSeatComplete openVoice.");
        }
    }

    private void handleRoomInfo(RoomInfo info) {
        if(info ==null) return;
        // A seated user keeps the current mode; the owner keeps it even off seat; everyone else is
        // switched to noneMode.
        if (RoomManagerUtils.isCurrentUserInSeat(info)) {
            Logger.tag(TAG).info("onGetRoomInfoRsp--On seat");
        } else if (!RoomUtils.isCurrentRoomOwner(UserSession.getUid())) {
            Logger.tag(TAG).info("onGetRoomInfoRsp--Not on seat，close mic");
            ChatRoomLauncher.handleVoiceMode(ChatRoomManager.noneMode);
        }
    }

    /**
     * 麦位音浪信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSeatLightWave(UpdateSeatLightWaveNotify notify) {
        if (notify != null) {
            RoomUtils.setUserSeatLightWave(notify.uid, notify.seatLightWave);
        }
    }

    // 更新聊天气泡信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBubble(UpdateBubbleNotify notify) {
        if (notify != null) {
            // Only our own bubble is stored; the user object is written back with set after the
            // change.
            if (notify.uid == UserSession.getUid()) {
                UserInfo user = AppState.userInfo.get();
                user.chatBubbleId = notify.chatBubbleId;
                AppState.userInfo.set(user);
            }
        }
    }
}
