/*
 * Keeps one shared WebSocket session for instant messaging: it opens and closes the socket, sends
 * requests through it, and routes each incoming message to a MessageDispatcher by its header
 * command. login() builds a fresh OkWebSocket, registers this object as its message listener and
 * installs a connect callback. On each connect the callback subscribes again to the current room
 * with its password and seat, and in some cases also re-reports the user's seat over HTTP. The
 * isLogin flag, guarded by the synchronized login()/logout() pair, keeps a second login() from
 * opening another socket until logout() runs. Navigation requests are passed on to an IMApi
 * supplied from outside.
 */
package com.melnotia.maimai.net.websocket.im;

import android.content.Context;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketRequest;
import com.melnotia.maimai.net.websocket.WebSocketResponse;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class WebSocketManager implements IMApi, OkWebSocket.OnDispatchMessageListener {
    /**
     * Eagerly created shared instance returned by getImManager(); WebSocketUtils sends all its
     * requests through it.
     */
    private static WebSocketManager imManager = new WebSocketManager();
    private static final String TAG = "MM-IM";
    private OkWebSocket okWebSocket;
    private IMApi imApi;

    /**
     * Volatile so unsynchronized readers see the latest value; writes happen inside the
     * synchronized login()/logout().
     */
    private volatile boolean isLogin;
    private MessageDispatcher messageDispatcher;

    public static WebSocketManager getImManager() {
        return imManager;
    }

    public WebSocketManager() {
        isLogin = false;
        messageDispatcher = new MessageDispatcher();
    }

    /**
     * Target of gotoUserZone; until it is set, profile navigation does nothing.
     */
    public void setImApi(IMApi imApi) {
        this.imApi = imApi;
    }

    /**
     * Returns false only when login() has never created a socket; otherwise it hands the request
     * to OkWebSocket, records a "ws" log entry under a new track id, and returns true.
     */
    public boolean send(WebSocketRequest request) {
        if (okWebSocket == null) {
            return false;
        }
        okWebSocket.send(request);
        LogManager.getInstance().insertLogItem("ws", LogManager.getInstance().addAndGetTrackId(),
                "" + request.getCommand(), 0, 0);
        return true;
    }

    public synchronized void login() {
        // Repeated login() calls do nothing until logout() clears the flag, so only one socket is
        // built per session.
        if (isLogin == false) {
            Logger.tag(TAG).debug("socket login>>>>>>>>");
            isLogin = true;
            okWebSocket = new OkWebSocket();
            okWebSocket.connect();
            // Removing before adding keeps this object registered at most once as a dispatch
            // listener.
            okWebSocket.delDispatchMessageListener(this);
            okWebSocket.addDispatchMessageListener(this);
            okWebSocket.setOnConnectListener(new OkWebSocket.OnConnectListener() {
                @Override
                public void onConnected() {
                    Logger.tag(TAG).debug("socket连接成功");
                    // resubscribe to the current room after (re)connecting
                    if (AppState.currentRoomId > 0) {
                        int seat = -1;
                        // Sent as "0" unless roomPassword is for this same room and holds a
                        // non-empty password.
                        String password = "0";
                        if (AppState.roomPassword != null &&
                                AppState.roomPassword.roomId == AppState.currentRoomId
                                && !TextUtils.isEmpty(AppState.roomPassword.password)) {
                            password = AppState.roomPassword.password;
                        }
                        // Looks up which seat in the current room the logged-in user occupies, if
                        // any.
                        seat = RoomManagerUtils.getSeatIndexByUid(UserSession.getUid());
                        // Only seats other than -1 and 9 are re-reported and sent with the
                        // subscribe; in every other case the subscribe carries -1.
                        if (seat != -1 && seat != 9) {
                            final int tempSeat = seat;
                            // Waits 1000 ms on the UI thread, then re-posts the user's seat
                            // through the HTTP API; on success it broadcasts MySeatChangedEvent
                            // with true, on failure it only prints the stack trace.
                            ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), tempSeat, 1)
                                                                               .subscribe(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                                                                                   @Override
                                                                                   public void onSuccess(HttpResponse<OnRoomSeatRsp> httpResponse) {
                                                                                       Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", httpResponse);
                                                                                       MySeatChangedEvent.dispatch(true);
                                                                                   }

                                                                                   @Override
                                                                                   public void onFailure(BaseException e) {
                                                                                       e.printStackTrace();
                                                                                   }
                                                                               });
                                                                   }
                                                               }, 1000);
                        } else {
                            seat = -1;
                        }
                        Logger.tag(TAG).debug("socket连接成功， 重新订阅 rooomId=%s password=%s seat=%s",
                                AppState.currentRoomId, "***", seat);
                        // The subscribe goes out right away, before the delayed seat update above.
                        WebSocketUtils.subscribe(AppState.currentRoomId, password, seat);
                    }

                }
            });
        }
    }

    /**
     * Clears the flag first so a later login() can open a new socket even if no socket exists yet.
     */
    public synchronized void logout() {
        isLogin = false;
        if (okWebSocket != null) {
            Logger.tag(TAG).debugAll("socket logout>>>>>>>");
            okWebSocket.quit();
            okWebSocket.delDispatchMessageListener(this);
        }
    }

    @Override
    public void onMessage(WebSocketResponse webSocketResponse) {
        if (webSocketResponse.header.command == ReserveCommand.SUBSCRIBE_ACK.getCommand()) {
            messageDispatcher.onSubscribeAck(webSocketResponse);
            LogManager.getInstance().insertLogItem("we", webSocketResponse.header.messageId,
                    "" + webSocketResponse.header.command, 0, 0);
        } else if (webSocketResponse.header.command == ReserveCommand.NOTIFY.getCommand()
                || webSocketResponse.header.command == ReserveCommand.POLLING_ACK.getCommand()) {
            messageDispatcher.onNotify(webSocketResponse);
        } else if (webSocketResponse.header.command == ReserveCommand.FORCE_LOGOUT.getCommand()) {
            messageDispatcher.onForceLogout(webSocketResponse);
            LogManager.getInstance().insertLogItem("n", webSocketResponse.header.messageId,
                    "" + webSocketResponse.header.command, 0, 0);
        } else if (webSocketResponse.header.command == ReserveCommand.CHAT_NOTIFY.getCommand()) {
            messageDispatcher.onChatNotify(webSocketResponse);
            LogManager.getInstance().insertLogItem("n", webSocketResponse.header.messageId,
                    "" + webSocketResponse.header.command, 0, 0);
        } else {
            Logger.tag(TAG).debug("未处理命令 command=%s", webSocketResponse.header.command);
            LogManager.getInstance().insertLogItem("n", webSocketResponse.header.messageId,
                    "" + webSocketResponse.header.command, 0, 0);
        }
    }

    @Override
    public void gotoUserZone(Context context, long userId) {
        if (imApi != null) {
            imApi.gotoUserZone(context, userId);
        }
    }
}
