// Stand-in for the app's own server (not a library): its in-memory state. Users and sessions are
// shared by all parts; anything else a part keeps in its own class, reached with feature(...).
package com.melnotia.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class State {

    public static final class User {
        public final long uid;
        public final long mmId;
        public volatile String nick;
        public volatile String avatar = "";
        public volatile String token;
        public volatile long coins;

        User(long uid, String nick) {
            this.uid = uid;
            this.mmId = 100000 + uid;
            this.nick = nick;
        }
    }

    private final AtomicLong nextUid = new AtomicLong(10001);
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> features = new ConcurrentHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    /** A new user with a fresh session token (what a login answers). */
    public User createUser(String nick) {
        User user = new User(nextUid.getAndIncrement(), nick);
        users.put(user.uid, user);
        newSession(user);
        return user;
    }

    /** Gives the user a new token; the old one stops working. */
    public String newSession(User user) {
        if (user.token != null) {
            sessions.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.token, user);
        return user.token;
    }

    public User user(long uid) {
        return users.get(uid);
    }

    public User userByToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The state object of one feature (one instance per class, made on first use). */
    @SuppressWarnings("unchecked")
    public <T> T feature(Class<T> type) {
        return (T) features.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    void logRequest(String line) {
        requestLog.add(line);
    }

    /** "METHOD path" of every request answered so far. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }
}
