/*
 * Drives the lifecycle of the current voice room as a process-wide singleton. It subscribes to and
 * leaves the room's websocket feed, joins and leaves the audio channel through OpenCallManager,
 * and keeps timed work going while the user is in a room. A static Timer sends a periodic room
 * heartbeat whose reply can trigger a reenter request. A main-looper Handler delivers one delayed
 * follow push for the user's own room plus one-shot refresh events for mic users, room info and
 * mic order. All of it reads and resets shared AppState fields, mostly currentRoomId, so leaving a
 * room zeroes that id and drops every pending handler message.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.NamedId;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chat.MessageEvents;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.notify.RoomNotifier;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.PushFollowRsp;
import com.melnotia.maimai.net.model.jce.ReenterReq;
import com.melnotia.maimai.net.model.jce.ReenterRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.agora.openacall.OpenCallManager;

import java.util.Timer;
import java.util.TimerTask;

public class LiveRoomManager {

    private static final String LOG_TAG = "LiveRoomManager";

    /**
     * Created eagerly when the class loads; getInstance and the static reset both go through this
     * one object, so its handler is shared by every caller.
     */
    private static LiveRoomManager INSTANCE = new LiveRoomManager();

    public static LiveRoomManager getInstance() {
        return INSTANCE;
    }


    /**
     * Only calls RoomAgoraManager.getInstance so that manager exists before a room is entered;
     * context is not used.
     */
    public void init(Context context) {
        //预缓存RoomAgoraManager
        RoomAgoraManager.getInstance();
    }

    //---------------------------------------------
    // websocket操作
    //---------------------------------------------
    /**
     * 订阅房间
     */
    public void subscribeRoom(long roomId, String password, int seat) {
        Logger.tag(LOG_TAG).debugAll("subscribe：roomId -> " + roomId + " , password -> " + password + " , seat -> " + seat);
        // The room id and password are kept in AppState before subscribing; leaveRoom sets this
        // back to null.
        AppState.roomPassword = new NamedId(roomId,password);
        WebSocketUtils.subscribe(roomId, password, seat);
    }

    /**
     * 取消订阅
     */
    public void unsubscribeRoom() {
        Logger.tag(LOG_TAG).debugAll("unsubscribe");
        WebSocketUtils.unsubscribe();
    }

    //---------------------------------------------
    // 房间中操作
    //---------------------------------------------
    /**
     * 离开房间
     */
    public void leaveRoom() {
        Logger.tag(LOG_TAG).debug("leaveRoom room:%d", AppState.currentRoomId);
        // Order: the password is cleared, then leaveChannel2(true) drops the websocket
        // subscription, the audio channel and all handler messages, and then room info is replaced
        // with an empty RoomInfo.
        AppState.roomPassword = null;
        leaveChannel2(true);
        AppState.roomInfo = new RoomInfo();

        cancelJoinRoomPush();
        stopRefreshUser();
    }

    /**
     * With leaveWebSocket false only the websocket subscription stays. The heartbeat, room manager
     * state, audio channel, mixing, room notifications and every pending handler message are still
     * torn down.
     */
    public void leaveChannel2(boolean leaveWebSocket) {
        Logger.tag(LOG_TAG).debugAll("leaveChannel：leaveWebSocket -> " + leaveWebSocket+" , roomId -> "+AppState.currentRoomId);
        stopRoomHeartbeat();
        RoomManagerUtils.reset();
        if (leaveWebSocket) {
            Logger.tag(LOG_TAG).debugAll("quitChannel: " + AppState.currentRoomId);

            unsubscribeRoom();
        }

        // Runs before currentRoomId is zeroed just below, because it is passed that id to pick
        // which room's mute to remove.
        RoomAgoraManager.getInstance().removeRoomMute(AppState.currentRoomId);

        AppState.currentRoomId = 0;
        OpenCallManager.getInstance().leaveChannel();

        MixAudioHelper.getInstance().stopMix(false);

        AppState.currentRoomId = 0;
        AppState.mixPlayOpened = false;
        AppState.roomInfo = new RoomInfo();

        RoomNotifier.cleanRoomNotify();
        AppState.welcomeMessageShown = false;


        // Passing null removes every pending message and callback on the shared handler: the
        // follow push and all three refresh events.
        handler.removeCallbacksAndMessages(null);

    }


    /**
     * Needs currentRoomId set and RoomManagerUtils holding that room's info. The channel name is
     * the room id as a decimal string (room 123 joins channel "123"), and the token is that info's
     * rtcToken.
     */
    public void joinChannel2() {

        String channel = AppState.currentRoomId + "";
        final String token = RoomManagerUtils.getRoomInfo().rtcToken;

        OpenCallManager.getInstance().joinChannel(
                token, channel,
                RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo()));

        Logger.tag(LOG_TAG).info("joinChannel room(%s,%d)", channel, RoomManagerUtils.getRoomId());
    }

    /**
     * Leaves whatever channel is open and joins again with the current room id and the rtcToken
     * read again from room info.
     */
    public void rejoinChannel() {

        Logger.tag(LOG_TAG).info("rejoinChannel old channel " + OpenCallManager.getInstance().getCurrentAgoraChannel());

        OpenCallManager.getInstance().leaveChannel();

        joinChannel2();

    }

    //---------------------------------------------
    // 房间HeartBeat
    //---------------------------------------------
    public void startRoom() {
        // Each step cancels its earlier instance first, so calling startRoom twice does not double
        // the push or the heartbeat.
        scheduleJoinRoomPush();
        startRoomHeartbeat();
    }

    // 保活
    private static Timer heartbeatTimer = null;


    private void startRoomHeartbeat() {
        stopRoomHeartbeat();

        Logger.tag(LOG_TAG).debugAll("startRoomHeartbeat");
        heartbeatTimer = new Timer();
        // roomReartbeatInterval is in seconds and serves as both first delay and period: a value
        // of 30 sends the first ping after 30000 ms and then every 30000 ms. The task runs on the
        // Timer's own thread, not the main thread.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, AppState.netConfig.get().roomReartbeatInterval * 1000,
                AppState.netConfig.get().roomReartbeatInterval * 1000);
        Logger.tag(LOG_TAG).debug("handleStartRoomHeartbeat.");
    }

    /**
     * Clears what the previous room left scheduled: the delayed prompts and the follow push.
     */
    public static void reset() {
        // The heartbeat timer is not touched here; stopRoomHeartbeat has to be called separately.
        INSTANCE.stopRefreshUser();
        INSTANCE.stopRefreshRoom();
        INSTANCE.stopRefreshMic();
        INSTANCE.cancelJoinRoomPush();
    }

    public static void stopRoomHeartbeat() {
        if(heartbeatTimer==null){
            return;
        }
        // The reference is cleared in finally whether cancel succeeds or throws, so a later start
        // always creates a new Timer.
        try {
            Logger.tag(LOG_TAG).debugAll("stopRoomHeartBeat");
            heartbeatTimer.cancel();
        }catch (Exception e){
            heartbeatTimer=null;
        }finally {
            heartbeatTimer = null;
        }
        Logger.tag(LOG_TAG).debug("handleStopRoomHeartBeat.");
    }

    private void sendHeartbeat() {
        // Timer ticks after the room id was reset to 0 send nothing.
        if (AppState.currentRoomId <= 0) {
            Logger.tag(LOG_TAG).debugAll("HeartBeat handleHeartbeat return.");
            return;
        }

        Logger.tag(LOG_TAG).debug("[HeartBeat room ping...............]");

        MaiMaiAgent.roomHeartbeat(UserSession.getUid(), AppState.currentRoomId).subscribe(new HttpResponseObserver<HttpResponse<Long>>() {
            @Override
            public void onSuccess(HttpResponse<Long> response) {
                Logger.tag("MaiMaiAgent").debug("/room/heartbeat %s", response);
                Logger.tag(LOG_TAG).debug("[HeartBeat room pong...............resp=%s]", response);
                if (response.success) {
                    handleHeartbeatResponse(response.data);
                }
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.tag("MaiMaiAgent").debug(e, "HeartBeat /room/heartbeat error");
            }
        });
    }

    /**
     * roomId is the room the server reports for this user. When it differs from currentRoomId, for
     * example the server answers 0 while the client is in room 123, a reenter request is sent for
     * the guest user id, and its outcome is only logged.
     */
    private void handleHeartbeatResponse(long roomId) {
        // A reply that arrives after the room was left is ignored.
        if (AppState.currentRoomId <= 0) {
            return;
        }
        if (roomId != AppState.currentRoomId) {
            Logger.tag(LOG_TAG).debug("[HeartBeat reenter]");
            final ReenterReq request = new ReenterReq(WupHelper.getGuestUserId(), AppState.currentRoomId);

            MaiMaiAgent.roomReenter(WupHelper.getGuestUserId().lUid, AppState.currentRoomId).subscribe(new HttpResponseObserver<HttpResponse<ReenterRsp>>() {
                @Override
                public void onSuccess(HttpResponse<ReenterRsp> response) {
                    Logger.tag("MaiMaiAgent").debug("/room/reenter %s", response);
                }

                @Override
                public void onFailure(BaseException e) {
                    Logger.tag("MaiMaiAgent").debug(e, "/room/reenter");
                }
            });
            Logger.tag(LOG_TAG).debug("handleHeartbeatRsp reEnterRoom");
        }
    }

    // 加入房间的时候告诉服务器
    private static final int MSG_JOIN_ROOM_PUSH = 909;

    /**
     * Uses the main looper, so every message below is handled on the UI thread; codes 909 to 912
     * share this handler and are told apart by msg.what.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JOIN_ROOM_PUSH: {
                    Long roomId = (Long) msg.obj;
                    // The room id captured at scheduling is unboxed and compared with the current
                    // one. If the user left or switched rooms during the wait, or the room is no
                    // longer their own, no push is sent. Request failures are dropped without
                    // logging.
                    if (roomId == AppState.currentRoomId && AppState.currentRoomId > 0 && AppState.currentRoomId == UserSession.getOwnRoomId()) {
                        Logger.tag(LOG_TAG).debug("handler join room push to server. begin " + SystemClock.elapsedRealtime());
                        MaiMaiAgent.roomPushFollow(WupHelper.getLoginUserId().lUid).subscribe(new HttpResponseObserver<HttpResponse<PushFollowRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<PushFollowRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/push/follow %s", response);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                            }
                        });
                    }

                }
                break;
                // Each refresh message posts one event carrying the current room id and does not
                // reschedule itself here.
                case MSG_REFRESH_USER:
                    EventBusHelper.postMessage(new MessageEvents.IdEventC(RoomManagerUtils.getRoomId()));
                    break;

                case MSG_REFRESH_ROOM:
                    EventBusHelper.postMessage(new MessageEvents.IdEventB(RoomManagerUtils.getRoomId()));
                    break;
                case MSG_REFRESH_MIC:
                    EventBusHelper.postMessage(new MessageEvents.IdEventA(RoomManagerUtils.getRoomId()));
                    break;

                default:
                    break;
            }
        }
    };

    private void scheduleJoinRoomPush() {
        // Only the user's own room gets the push; for any other room, or no room, nothing is
        // scheduled.
        if (AppState.currentRoomId > 0 && AppState.currentRoomId == UserSession.getOwnRoomId()) {
            cancelJoinRoomPush();
            Logger.tag(LOG_TAG).debugAll("join room push to server. " + SystemClock.elapsedRealtime());
            long roomId = AppState.currentRoomId;
            Message message = new Message();
            message.what = MSG_JOIN_ROOM_PUSH;
            // The room id travels in the message so the handler can check it is still the current
            // room when the 30 seconds are up.
            message.obj = roomId;
            handler.sendMessageDelayed(message, 30 * DateUtils.SECOND_IN_MILLIS); // 等30秒再发请求
        }
    }

    private void cancelJoinRoomPush() {
        Logger.tag(LOG_TAG).debugAll("cancel join room push to server. " + SystemClock.elapsedRealtime());
        handler.removeMessages(MSG_JOIN_ROOM_PUSH);
    }


    // 刷新麦位用户
    private static final int MSG_REFRESH_USER = 910;

    public void startRefreshUser() {
        stopRefreshUser();
        // Removing the pending message first restarts the 60 second countdown instead of queueing
        // a second event.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_USER, 60 * DateUtils.SECOND_IN_MILLIS);
    }

    public void stopRefreshUser() {
        handler.removeMessages(MSG_REFRESH_USER);
    }

    // 刷新房间信息
    private static final int MSG_REFRESH_ROOM = 911;

    public void startRefreshRoom() {
        stopRefreshRoom();
        // Same restart rule as startRefreshUser, with a 120 second delay.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_ROOM, 120 * DateUtils.SECOND_IN_MILLIS);
    }

    public void stopRefreshRoom() {
        handler.removeMessages(MSG_REFRESH_ROOM);
    }

    // 刷新麦上序列
    private static final int MSG_REFRESH_MIC = 912;

    public void startRefreshMic() {
        stopRefreshMic();
        // Same restart rule as startRefreshUser, with a 30 second delay.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_MIC, 30 * DateUtils.SECOND_IN_MILLIS);
    }

    public void stopRefreshMic() {
        handler.removeMessages(MSG_REFRESH_MIC);
    }
}
