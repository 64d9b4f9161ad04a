// Stand-in for the app's own IM server (not a library): a WebSocket endpoint speaking the app's
// frames (18-byte header: short version, int header length, int body size, int message id,
// int command; then a JSON body). It answers PING with PONG, SUBSCRIBE with SUBSCRIBE_ACK, keeps
// the room subscriptions, and sends NOTIFY / CHAT_NOTIFY / FORCE_LOGOUT frames to the clients.
// A second connection of the same user gets the first one logged out.
package com.melnotia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImServer extends WebSocketServer {
    public static final int HEADER_LENGTH = 18;
    // frame commands (the app's ReserveCommand values)
    public static final int PING = 1, PONG = 2, SUBSCRIBE = 3, SUBSCRIBE_ACK = 4, UNSUBSCRIBE = 5,
            NOTIFY = 6, NOTIFY_ACK = 7, POLLING = 8, POLLING_ACK = 9, FORCE_LOGOUT = 10,
            CHAT_NOTIFY = 11, CHAT_NOTIFY_ACK = 12;

    /** One connected client. */
    public static final class Client {
        public final WebSocket socket;
        public final State.User user;
        public volatile long roomId;

        Client(WebSocket socket, State.User user) {
            this.socket = socket;
            this.user = user;
        }
    }

    /** What the server does when a client joins a room's channel, not on a repeated subscribe (the room endpoints set it). */
    public volatile java.util.function.Consumer<Client> onSubscribe = client -> { };
    /** What the server does when a client leaves a room's channel: the client and the room it left (the room endpoints set it). */
    public volatile java.util.function.ObjLongConsumer<Client> onUnsubscribe = (client, roomId) -> { };

    private final State state;
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger messageIds = new AtomicInteger(1);
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final List<int[]> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger connections = new AtomicInteger();

    ImServer(State state, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("IM server did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = queryParam(handshake.getResourceDescriptor(), "token");
        State.User user = state.userByToken(token);
        if (user == null) {
            conn.close(4001, "invalid token");
            return;
        }
        // one connection per user: the older one is logged out
        for (Client other : clientsOf(user.uid)) {
            send(other.socket, FORCE_LOGOUT, 0, "{}");
        }
        clients.put(conn, new Client(conn, user));
        connections.incrementAndGet();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app sends binary frames only
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        Client client = clients.get(conn);
        if (client == null || frame.remaining() < HEADER_LENGTH) {
            return;
        }
        frame.getShort();
        int headerLength = frame.getInt();
        int bodySize = frame.getInt();
        int messageId = frame.getInt();
        int command = frame.getInt();
        frame.position(Math.min(frame.limit(), Math.max(frame.position(), headerLength)));
        byte[] body = new byte[Math.min(bodySize, frame.remaining())];
        frame.get(body);
        String text = new String(body, StandardCharsets.UTF_8);
        received.add(new int[]{command, messageId});
        switch (command) {
            case PING:
                send(conn, PONG, messageId, "{}");
                break;
            case SUBSCRIBE: {
                JsonObject req = parse(text);
                long roomId = req.has("roomId") ? req.get("roomId").getAsLong() : 0;
                boolean joins = client.roomId != roomId;
                client.roomId = roomId;
                JsonObject ack = new JsonObject();
                ack.addProperty("code", 0);
                ack.addProperty("roomId", roomId);
                send(conn, SUBSCRIBE_ACK, messageId, ack.toString());
                if (joins) {
                    onSubscribe.accept(client);
                }
                break;
            }
            case UNSUBSCRIBE: {
                long left = client.roomId;
                client.roomId = 0;
                if (left != 0) {
                    onUnsubscribe.accept(client, left);
                }
                break;
            }
            default:
                // acks and polling are only recorded
                break;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }

    private static JsonObject parse(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String queryParam(String resource, String name) {
        String query = URI.create(resource).getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Writes one frame. */
    public void send(WebSocket conn, int command, int messageId, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(HEADER_LENGTH + bytes.length);
        frame.putShort((short) 1).putInt(HEADER_LENGTH).putInt(bytes.length).putInt(messageId).putInt(command).put(bytes);
        frame.flip();
        if (conn.isOpen()) {
            conn.send(frame);
        }
    }

    private String notifyBody(long uri, Object payload) {
        JsonObject body = new JsonObject();
        body.addProperty("uri", uri);
        body.addProperty("command", payload instanceof String ? (String) payload : gson.toJson(payload));
        return body.toString();
    }

    /** A NOTIFY of this uri to every client subscribed to the room; how many got it. */
    public int notifyRoom(long roomId, long uri, Object payload) {
        int n = 0;
        for (Client c : clients.values()) {
            if (c.roomId == roomId) {
                send(c.socket, NOTIFY, messageIds.getAndIncrement(), notifyBody(uri, payload));
                n++;
            }
        }
        return n;
    }

    /** A NOTIFY of this uri to one connection. */
    public void notifyClient(Client c, long uri, Object payload) {
        send(c.socket, NOTIFY, messageIds.getAndIncrement(), notifyBody(uri, payload));
    }

    /** A NOTIFY of this uri to every connected client (a broadcast); how many got it. */
    public int notifyAll(long uri, Object payload) {
        int n = 0;
        for (Client c : clients.values()) {
            send(c.socket, NOTIFY, messageIds.getAndIncrement(), notifyBody(uri, payload));
            n++;
        }
        return n;
    }

    /** A NOTIFY of this uri to one user's connections. */
    public int notifyUser(long uid, long uri, Object payload) {
        int n = 0;
        for (Client c : clientsOf(uid)) {
            send(c.socket, NOTIFY, messageIds.getAndIncrement(), notifyBody(uri, payload));
            n++;
        }
        return n;
    }

    /** A CHAT_NOTIFY (private chat, uri 8000) to one user's connections. */
    public int chatNotify(long uid, long uri, Object payload) {
        int n = 0;
        for (Client c : clientsOf(uid)) {
            send(c.socket, CHAT_NOTIFY, messageIds.getAndIncrement(), notifyBody(uri, payload));
            n++;
        }
        return n;
    }

    /** Sends FORCE_LOGOUT to the user's connections. */
    public void forceLogout(long uid) {
        for (Client c : clientsOf(uid)) {
            send(c.socket, FORCE_LOGOUT, messageIds.getAndIncrement(), "{}");
        }
    }

    /** Closes every client connection (as a network drop would). */
    public void dropAll() {
        for (Client c : new ArrayList<>(clients.values())) {
            c.socket.closeConnection(1006, "dropped");
        }
    }

    public List<Client> clientsOf(long uid) {
        List<Client> out = new ArrayList<>();
        for (Client c : clients.values()) {
            if (c.user.uid == uid) {
                out.add(c);
            }
        }
        return out;
    }

    /** How many connections were accepted so far. */
    public int connectionCount() {
        return connections.get();
    }

    /** How many frames with this command the clients sent. */
    public int receivedCount(int command) {
        int n = 0;
        synchronized (received) {
            for (int[] r : received) {
                if (r[0] == command) {
                    n++;
                }
            }
        }
        return n;
    }
}
