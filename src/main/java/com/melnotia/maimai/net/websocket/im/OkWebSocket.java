/*
 * Keeps one OkHttp WebSocket chat connection alive and routes its binary frames to registered
 * listeners. Connection attempts, outgoing sends and parsing of incoming frames all run on a
 * "worker" HandlerThread, while a "heartbeat" HandlerThread schedules periodic and timeout pings.
 * A PONG reply resets the failure counter, and a network-connected event or enough unanswered
 * heartbeats trigger reconnect(). Every ping also compares the joined audio channel with the
 * current room and, on mismatch, rejoins, switches or leaves the channel and reports it to the
 * server. Nothing is sent until a connect() attempt, direct or via reconnect(), reaches onOpen,
 * and quit() stops both threads for good.
 */
package com.melnotia.maimai.net.websocket.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.HeartbeatPongEvent;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.NetChangeObserver;
import com.melnotia.maimai.net.NetStateReceiver;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.OkHttps;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketRequest;
import com.melnotia.maimai.net.websocket.WebSocketResponse;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkWebSocket {

    private static final String TAG = "OkWebSocket";

    /**
     * heartbeatHandler runs only the ping schedule, while workerHandler runs connection attempts,
     * sends and frame parsing on one thread, so those never overlap with each other.
     */
    private Handler heartbeatHandler;
    private Handler workerHandler;

    private OkHttpClient okHttpClient;
    /**
     * Stored only in onOpen, so during a new attempt it still points at the previous socket;
     * send() silently drops requests while it is null.
     */
    volatile WebSocket webSocket;

    /**
     * Static and overwritten by every constructor call from netConfig, which holds seconds; e.g. a
     * heartbeatInterval of 10 gives 10000 ms. The literals only apply before the first instance
     * exists.
     */
    private static int HEARTBEAT_INTERVAL = 10 * 1000;
    private static int HEARTBEAT_RESPONSE_TIMEOUT = 5 * 1000;
    /**
     * Counts periodic heartbeats sent since the last pong or connect; pingTimeoutRunnable
     * reconnects when it equals netConfig's heartbeatMaxFailure.
     */
    private volatile int pingTimeoutCount = 0;

    /**
     * Id of the current connection attempt; every log item written afterwards (ping, pong, open,
     * close, failure) is filed under it until the next connect().
     */
    private volatile long trackId;

    /**
     * Reads heartbeat settings, starts the two HandlerThreads and registers a network observer;
     * the threads live until quit().
     */
    public OkWebSocket() {

        HEARTBEAT_INTERVAL = AppState.netConfig.get().heartbeatInterval* 1000;
        HEARTBEAT_RESPONSE_TIMEOUT = AppState.netConfig.get().heartbeatTimeout* 1000;

        this.okHttpClient = OkHttps.getWebSocketClient();

        HandlerThread heartbeat = new HandlerThread("heartbeat");
        heartbeat.start();
        heartbeatHandler = new Handler(heartbeat.getLooper());

        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        workerHandler = new Handler(worker.getLooper());

        // A regained connection always schedules reconnect(); a lost one is only logged, leaving
        // the heartbeat to notice the dead socket.
        NetStateReceiver.registerObserver(new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                Logger.tag(TAG).debugAll("[onNetConnected] type=%s", type);
                reconnect();
            }

            @Override
            public void onNetDisConnect() {
                Logger.tag(TAG).debugAll("[onNetDisConnect]");
            }
        });
    }

    public synchronized WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * Synchronized on the instance, the same lock connect(), quit() and the send task take, so the
     * socket is not swapped in the middle of a send.
     */
    public synchronized void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;

    }

    /**
     * Stops the old link's heartbeat and timeout pings and collapses repeated calls into one
     * pending reconnectRunnable. With connect()'s own 1000 ms delay the new socket is requested
     * about 2 s after the call, and nothing happens if an attempt is already in flight.
     */
    private void reconnect() {
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatHandler.removeCallbacks(pingTimeoutRunnable);
        workerHandler.removeCallbacks(reconnectRunnable);

        workerHandler.postDelayed(reconnectRunnable, 1000);
    }

    /**
     * Clears any old schedule and sends the first ping 500 ms later; that ping is periodic, so it
     * starts the heartbeatRunnable cycle without incrementing pingTimeoutCount.
     */
    private void startPing() {
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatHandler.removeCallbacks(pingTimeoutRunnable);

        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ping(true, HEARTBEAT_INTERVAL);
            }
        }, 500);
    }

    /**
     * Runs on the worker thread; PONG frames stop at pong() and never reach listeners, while every
     * other command goes to all registered listeners.
     */
    private void onDispatcherMessage(WebSocketResponse response) {
        if (response.header.command == ReserveCommand.PONG.getCommand()) {
            pong();
        } else {
            Logger.debug("WebSocketResponse ==> " + response);
            dispatchMessage(response);
        }
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Appends token, device id, locale and app version as query parameters; e.g. for an en_US
     * locale lang=en and area=US.
     */
    private String getWsUrl() {
        String wsUrl = UrlConfig.UrlStrings.wsChatUrl;

        String wsUrlWithToken = wsUrl + "?token=" + UserSession.getToken() +
                "&platform=" + "MOBILE" +
                "&os=" + "android" +
                "&device="+ DeviceUtils.sDeviceId +
                "&lang=" + LocaleUtils.getCurrentLocale().getLanguage() +
                "&area=" + LocaleUtils.getCurrentLocale().getCountry() +
                "&app=" + "kito" +
                "&version=" + DeviceUtils.sAppVersion;
        return wsUrlWithToken;
    }

    /**
     * Set by connect() under the instance lock but cleared from WebSocketListener callbacks
     * without it, hence volatile.
     */
    volatile boolean isConnecting = false;
    /**
     * Returns early while isConnecting is set. onOpen clears it, as do onClosed and onFailure of
     * any socket other than the stored one.
     */
    public synchronized void connect() {
        if (isConnecting) {
            return ;
        }
        isConnecting = true;

        // Close with 1001 (going away) and then cancel, so the old socket is dropped at once
        // instead of waiting for the close handshake; the field keeps pointing at it until the new
        // socket opens.
        if (webSocket != null) {
            webSocket.close(1001, "Close the old one and create a new one");
            webSocket.cancel();
        }

        // The request is built on the worker thread one second later, so token and locale are read
        // then, not when connect() was called.
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String wsUrl = getWsUrl();
                Request request = new Request.Builder()
                        .url(wsUrl)
                        .build();

                trackId = LogManager.getInstance().addAndGetTrackId();
                LogManager.getInstance().insertLogItem("s",trackId,"1",0,0);

                // The returned socket is not kept; it becomes webSocket only when
                // SimpleWebSocketListener.onOpen fires.
                okHttpClient.newWebSocket(request, new SimpleWebSocketListener());
                // Counter reset and heartbeat restart happen on every attempt, before the socket
                // opens; early pings go through send() against whatever webSocket holds at that
                // moment.
                pingTimeoutCount = 0;
                startPing();

                // the full URL carries the session token, so only the base address is logged
                Logger.tag(TAG).info("[connect] start connected......webSocket=%s wsUrl=%s", webSocket, UrlConfig.UrlStrings.wsChatUrl);
            }
        }, 1000);
    }

    private CompositeDisposable compositeDisposable = null;

    /**
     * Recreates the container once disposed, since a disposed CompositeDisposable disposes
     * anything added to it.
     */
    private void addObserver(Disposable disposable) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Disposes every tracked upload subscription; the next addObserver() call then builds a new
     * container.
     */
    private void disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Closes and cancels the socket, cancels every queued or running call of the client's
     * dispatcher, then stops both loopers; afterwards posted sends, pings and reconnects no longer
     * run, so the instance cannot be reused.
     */
    public synchronized void quit() {
        Logger.tag(TAG).info("[quit]");
        if (webSocket != null) {
            webSocket.close(1001,"quit");
            webSocket.cancel(); //注意要cancel
        }

        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }

        heartbeatHandler.getLooper().quit();
        workerHandler.getLooper().quit();
    }

    /**
     * Posts to the worker thread and takes the instance lock there; a null socket drops the
     * request, and any exception from build() or send() is logged and swallowed, so callers get no
     * failure signal.
     */
    public void send(WebSocketRequest webSocketRequest) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (OkWebSocket.this) {
                    try {
                        if (webSocket != null) {
                            Logger.tag(TAG).debug("[send] %s", webSocketRequest);
                            webSocket.send(webSocketRequest.build());
                        }
                    } catch (Throwable throwable) {
                        Logger.tag(TAG).debugAll(throwable, "[send] error");
                    }
                }
            }
        });
    }

    /**
     * The PING request takes two worker hops, this post and then the one inside send(); interval
     * is only used when isPeriodic is true, and timeout pings pass 0.
     */
    private void ping(boolean isPeriodic, long interval) {
        Logger.tag(TAG).info((isPeriodic ? "定时心跳" : "超时心跳") + "[ping]...... count = %s", pingTimeoutCount);
        LogManager.getInstance().insertLogItem("s",trackId,"4",0,0);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                WebSocketRequest webSocketRequest = new WebSocketRequest()
                        .setCommand(ReserveCommand.PING.getCommand());
                send(webSocketRequest);
            }
        });

        // On each ping, this checks that the channel in AppState.joinedChannel matches the room id
        // in AppState.currentRoomId. The check only runs when both are set and joiningRoomId differs
        // from currentRoomId.
        if (!AppState.joinedChannel.equals(String.valueOf(AppState.currentRoomId)) && AppState.currentRoomId != 0
                && !TextUtils.isEmpty(AppState.joinedChannel) && AppState.joiningRoomId != AppState.currentRoomId) {
            // Snapshots the values used in logs and in the mismatch report, since AppState can
            // change while the engine calls run.
            final String channelId = AppState.joinedChannel;
            final long roomId = AppState.currentRoomId;
            Logger.tag(TAG).error("房间号不一致," + "开始修正：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+",joinRoom:"+AppState.joiningRoomId+"");
            Logger.tag(TAG).debugAll("房间号不一致," + "开始修正：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
            RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
            if (roomInfo != null)
                Logger.tag(TAG).debugAll("当前房间信息：" + GsonUtils.toJson2(roomInfo));
            // For the YY engine the channel is left first; only when leaving succeeds and the room
            // page is open does it rejoin with the current room's rtcToken and id, otherwise
            // joinedChannel stays empty.
            if (KitoAudioEngine.Companion.getInstance().isYYEngine()) {
                Logger.tag(TAG).debugAll("YY---》 " + "开始离开频道：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                int status = OpenCallManager.getInstance().leaveChannel();
                AppState.joinedChannel = "";
                if (status == 0 && AppState.inRoomPage) {
                    Logger.tag(TAG).debugAll("YY---》 " + "离开频道成功，开始加入频道：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                    OpenCallManager.getInstance().joinChannel
                            (RoomManagerUtils.getRoomInfo().rtcToken,
                            String.valueOf(AppState.currentRoomId),
                            RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo()));
                    AppState.joinedChannel = String.valueOf(AppState.currentRoomId);
                    //加入频道后需要开麦，
                    final boolean hasSeat = hasSeatInCurrentRoomWithLoginUser();
                    Logger.tag(TAG).debugAll("YY---》 当前用户是否在座位：" + hasSeat+ ", uid: "+UserSession.getUid()+", roomId:"
                            +roomId+", channelId:"+channelId);
                    // A seated user is unmuted and anyone else only listens; e.g. hasSeat true
                    // gives muteLocalAudioStream(false).
                    OpenCallManager.getInstance().muteLocalAudioStream(!hasSeat);
                } else if (status != 0) {
                    Logger.tag(TAG).debugAll("YY---》 " + "离开频道失败：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                }
            } else {
                // The other engine switches straight to the current room's channel when the room
                // page is open, and otherwise leaves the channel.
                if (AppState.inRoomPage) { //在房间内，切换频道
                    Logger.tag(TAG).debugAll("声网---》 " + "开始切换频道：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                    KitoAudioEngine.Companion.getInstance().switchChannel
                            (RoomManagerUtils.getRoomInfo().rtcToken,String.valueOf(AppState.currentRoomId));
                    //加入频道后需要开麦，
                    final boolean hasSeat = hasSeatInCurrentRoomWithLoginUser();
                    Logger.tag(TAG).debugAll("声网---》 当前用户是否在座位：" + hasSeat+ ", uid: "+UserSession.getUid()+", roomId:"
                            +roomId+", channelId:"+channelId);
                    OpenCallManager.getInstance().muteLocalAudioStream(!hasSeat);
                } else { //在大厅，离开频道
                    Logger.tag(TAG).debugAll("声网---》 " + "离开频道：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                    int status = OpenCallManager.getInstance().leaveChannel();
                    if (status == 0) {
                        Logger.tag(TAG).debugAll("声网---》 " + "离开频道成功：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                    } else {
                        Logger.tag(TAG).debugAll("声网---》 " + "离开频道失败：uid:"+ UserSession.getUid()+", roomId:"+roomId+", channelId:"+channelId+"");
                    }
                }
            }

            // Whichever branch ran, the mismatch is reported to the server; the subscription is
            // kept in compositeDisposable and the result is ignored.
            addObserver(MaiMaiAgent.uploadChannelError(String.valueOf(roomId),
                    channelId, 0, "当前所在房间号和频道不一致 roomId:"+roomId+",channelId:"+channelId).subscribeWith(
                    new HttpResponseObserver<HttpResponse<String>>() {
                        @Override
                        public void onSuccess(HttpResponse<String> response) {
                        }
                    }));
        }
        // Every ping, periodic or not, rearms the response timeout, so while no pong arrives
        // pingTimeoutRunnable fires every HEARTBEAT_RESPONSE_TIMEOUT ms.
        heartbeatHandler.removeCallbacks(pingTimeoutRunnable);
        heartbeatHandler.postDelayed(pingTimeoutRunnable, HEARTBEAT_RESPONSE_TIMEOUT);

        // Only periodic pings schedule the next heartbeat, so timeout pings leave the heartbeat
        // cadence unchanged.
        if (isPeriodic) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler.postDelayed(heartbeatRunnable, interval);
        }
    }

    /**
     * True only when a logged-in user with a positive uid matches lUid of some entry in the room's
     * seat map; a missing room, empty seat map or logged-out user gives false.
     */
    public static boolean hasSeatInCurrentRoomWithLoginUser() {
        final RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) return false;
        if (roomInfo.mSeatUserInfos == null || roomInfo.mSeatUserInfos.size() <= 0)
            return false;
        if (!UserSession.isLoggedIn()) return false;
        long loginUserId = UserSession.getUid();
        if (loginUserId <= 0) return false;
        for (RoomUserInfo userInfo : roomInfo.mSeatUserInfos.values()) {
            if (userInfo != null && userInfo.lUid == loginUserId) return true;
        }
        return false;
    }

    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Incremented before pinging, so the counter reflects heartbeats sent without a reply;
            // pong() sets it back to 0.
            ++pingTimeoutCount;
            ping(true, HEARTBEAT_INTERVAL);
        }
    };
    /**
     * Sends an extra ping when no pong came in time. E.g. with heartbeatMaxFailure 3, the first
     * timeout after the third unanswered heartbeat resets the counter and calls reconnect(), which
     * also cancels the timeout this ping just rearmed.
     */
    private Runnable pingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            heartbeatHandler.removeCallbacks(pingTimeoutRunnable);
            ping(false, 0);
            if (pingTimeoutCount == AppState.netConfig.get().heartbeatMaxFailure) {
                pingTimeoutCount = 0;
                reconnect();
            }
        }
    };

    /**
     * Runs on the worker thread: cancels the pending timeout ping and zeroes the failure counter,
     * leaves the periodic heartbeat schedule untouched, then posts HeartbeatPongEvent on the event
     * bus.
     */
    private void pong() {
        Logger.tag(TAG).info("[pong]......");
        LogManager.getInstance().insertLogItem("s",trackId,"5",0,0);

        heartbeatHandler.removeCallbacks(pingTimeoutRunnable);
        pingTimeoutCount = 0;
        EventBusHelper.postMessage(new HeartbeatPongEvent());
    }

    /**
     * Guarded by its own monitor, separate from the instance lock, so listener changes never wait
     * on a send.
     */
    List<OnDispatchMessageListener> dispatchMessageListenerList = new ArrayList<>();
    public void addDispatchMessageListener(OnDispatchMessageListener onDispatchMessageListener) {
        synchronized (dispatchMessageListenerList) {
            dispatchMessageListenerList.add(onDispatchMessageListener);
        }
    }

    public void delDispatchMessageListener(OnDispatchMessageListener onDispatchMessageListener) {
        synchronized (dispatchMessageListenerList) {
            dispatchMessageListenerList.remove(onDispatchMessageListener);
        }
    }
    /**
     * Listeners are called in registration order on the worker thread while the list lock is held,
     * so a slow listener delays add and delete calls from other threads as well as later incoming
     * frames.
     */
    private void dispatchMessage(WebSocketResponse response) {
        synchronized (dispatchMessageListenerList) {
            for (OnDispatchMessageListener listener : dispatchMessageListenerList) {
                listener.onMessage(response);
            }
        }
    }

    //socket连接成功
    OnConnectListener onConnectListener;

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    /**
     * Called from onOpen before isConnecting is cleared, so a connect() made inside onConnected
     * returns early.
     */
    private void reportSocketConnected() {
        if (onConnectListener != null) {
            onConnectListener.onConnected();
        }
    }

    public interface OnDispatchMessageListener {
        void onMessage(WebSocketResponse response);
    }

    public interface OnConnectListener {
        void onConnected();
    }

    /**
     * Each connect() attempt gets its own listener instance; onClosed and onFailure compare their
     * socket with the stored one to tell the current link from a replaced one.
     */
    class SimpleWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.tag(TAG).debugAll("[onOpen] webSocket=%s", webSocket);
            // Storing the socket here is what lets send() and pings reach the server.
            OkWebSocket.this.setWebSocket(webSocket);
            reportSocketConnected();
            isConnecting = false;
            LogManager.getInstance().insertLogItem("s",trackId,"2",0,0);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Text frames are only logged; only binary frames are parsed and dispatched.
            Logger.tag(TAG).debug("[onMessage] text webSocket=%s", webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            // Parsing moves to the worker thread, so frames are handled in arrival order on the
            // same thread as sends; any parse or listener exception is logged and dropped so the
            // worker keeps running.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes.toByteArray());
                        WebSocketResponse webSocketResponse = new WebSocketResponse(byteBuffer);
                        Logger.tag(TAG).debug("[rece] %s", webSocketResponse);
                        onDispatcherMessage(webSocketResponse);
                    } catch (Throwable throwable) {
                        Logger.tag(TAG).debugAll(throwable, "[rece] error");
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.tag(TAG).info("[onClosing] code=%s reason=%s webSocket=%s", code, reason, webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.tag(TAG).info("[onClosed] webSocket=%s, code=%s reason=%s",webSocket,  code, reason);
            LogManager.getInstance().insertLogItem("s",trackId,"3",0,0);
            // Until a new socket opens, the stored field still holds the previous socket, so that
            // socket's close leaves an in-flight attempt marked as running, while a close of the
            // new, never-opened socket frees connect() for a retry.
            if (webSocket != OkWebSocket.this.webSocket) {
                isConnecting = false;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            Logger.tag(TAG).info("[onFailure] error=%s webSocket=%s",t.getMessage(), webSocket);
            LogManager.getInstance().insertLogItem("s",trackId,"10",0,0);
            // Same rule as onClosed: a failure of the attempt still waiting to open clears the
            // flag, while failures of the stored socket are left to the heartbeat failure count to
            // trigger reconnect().
            if (webSocket != OkWebSocket.this.webSocket) {
                isConnecting = false;
            }
        }
    }
}
