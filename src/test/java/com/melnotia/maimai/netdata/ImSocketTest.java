/*
 * Drives the IM WebSocket manager against the backend's ImServer in one long scenario: login,
 * heartbeat, room subscription, a room notify and its ack, a server-side drop and reconnect,
 * network loss and return, and a forced logout. A NetConfig with small heartbeat values is put
 * into AppState before login. The Events subscriber collects what the client posts on the default
 * EventBus, and the test waits for each event type in turn. ImServer counters confirm what the
 * client sent.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melnotia.backend.Backend;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.State;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.events.HeartbeatPongEvent;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** IM socket: connect, heartbeat per NetConfig, subscribe, notifies to subscribers, reconnect, forced logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class ImSocketTest {
    /**
     * Collects the four event types. has() matches with isInstance, so subclasses count as well.
     */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe public void on(HeartbeatPongEvent e) { got.add(e); }
        @Subscribe public void on(TSubRsp e) { got.add(e); }
        @Subscribe public void on(RoomLockNotify e) { got.add(e); }
        @Subscribe public void on(OtherLoginNotify e) { got.add(e); }

        boolean has(Class<?> type) {
            for (Object o : got) if (type.isInstance(o)) return true;
            return false;
        }
    }

    @Test
    public void connectPingSubscribeNotifyReconnectAndForcedLogout() {
        Backend backend = Backend.shared();
        ImServer im = backend.im;
        State.User user = backend.state.createUser("bob");
        UserSession.setToken(user.token);
        UserSession.setUid(user.uid);
        // Small heartbeat values make pings and timeouts happen within the real-time waits below.
        NetConfig fast = new NetConfig();
        fast.heartbeatInterval = 1;
        fast.heartbeatTimeout = 1;
        fast.heartbeatMaxFailure = 2;
        fast.roomReartbeatInterval = 10;
        // The config is set before login so that the socket picks it up.
        AppState.netConfig.set(fast);
        Events events = new Events();
        // The subscriber is registered before login so the first pong is not missed.
        EventBus.getDefault().register(events);

        WebSocketManager.getImManager().login();
        MainLooper.waitUntil(() -> events.has(HeartbeatPongEvent.class));
        // A pong reaching the client implies the server received at least one PING.
        assertTrue(im.receivedCount(ImServer.PING) >= 1);

        // Room 77 is the room notified below.
        WebSocketUtils.subscribe(77, "0", -1);
        MainLooper.waitUntil(() -> events.has(TSubRsp.class));

        String lock = "{\"isLocked\":true}";
        // notifyRoom returns how many clients it reached. The result 1 means only this client is
        // subscribed to room 77.
        assertTrue(im.notifyRoom(77, 1109, lock) == 1);
        // The test waits for delivery on the EventBus and also for the client's NOTIFY_ACK back to
        // the server.
        MainLooper.waitUntil(() -> events.has(RoomLockNotify.class) && im.receivedCount(ImServer.NOTIFY_ACK) >= 1);

        // The connection count before the drop. A higher count afterwards, together with a client
        // registered for this uid, shows that the client reconnected on its own.
        int connections = im.connectionCount();
        im.dropAll();
        MainLooper.waitUntil(() -> im.connectionCount() > connections && !im.clientsOf(user.uid).isEmpty());

        // the network drops and comes back twice in a row: one new socket, and the user stays logged in
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Saved so the same network info can be restored after each simulated loss.
        NetworkInfo wifi = network.getActiveNetworkInfo();
        int before = im.connectionCount();
        // Each round sets no network and then restores it, broadcasting CONNECTIVITY_ACTION each
        // time. Idling the main looper after each broadcast lets the receiver registered by
        // NetDataTestApplication see the states in order.
        for (int i = 0; i < 2; i++) {
            shadowOf(network).setActiveNetworkInfo(null);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(network).setActiveNetworkInfo(wifi);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only at least one new connection is checked, not an exact number.
        MainLooper.waitUntil(() -> im.connectionCount() > before);
        // About three seconds of real time pass, so a late reconnect would have time to produce an
        // OtherLoginNotify.
        long settled = System.currentTimeMillis() + 3000;
        MainLooper.waitUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(events.has(OtherLoginNotify.class));

        // The server is expected to send OtherLoginNotify to this user.
        im.forceLogout(user.uid);
        MainLooper.waitUntil(() -> events.has(OtherLoginNotify.class));
        EventBus.getDefault().unregister(events);
        // Unregistering and logging out leave no subscriber or open socket for later tests.
        WebSocketManager.getImManager().logout();
    }
}
