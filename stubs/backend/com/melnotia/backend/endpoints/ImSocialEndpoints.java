// Stand-in for the app's own server (not a library): the IM, social and live endpoints:
// private chat sessions and messages (relayed over the IM socket), FAQ and customer-service chat,
// system messages, Live activities, 1v1 host service, voice cards and reports.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ImSocialEndpoints implements Endpoints {

    /** Private chats: one conversation (gid) per pair of users, its messages oldest first. */
    public static final class ChatState {
        final AtomicLong nextMid = new AtomicLong(1);
        final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
        /** gid -> uid -> unread count. */
        final Map<String, Map<Long, Integer>> unread = new ConcurrentHashMap<>();
        /** gid -> the two uids. */
        final Map<String, long[]> members = new ConcurrentHashMap<>();

        static String gid(long a, long b) {
            return "c_" + Math.min(a, b) + "_" + Math.max(a, b);
        }

        String open(long a, long b) {
            String gid = gid(a, b);
            members.putIfAbsent(gid, new long[]{a, b});
            messages.putIfAbsent(gid, Collections.synchronizedList(new ArrayList<>()));
            unread.putIfAbsent(gid, new ConcurrentHashMap<>());
            return gid;
        }

        long other(String gid, long uid) {
            long[] m = members.get(gid);
            return m == null ? 0 : (m[0] == uid ? m[1] : m[0]);
        }
    }

    /** FAQ questions and the customer-service chat of each user. */
    public static final class FaqState {
        final AtomicLong nextId = new AtomicLong(1);
        final Map<Long, List<JsonObject>> chats = new ConcurrentHashMap<>();
        /** System messages per user (type 1) and activity messages (type 2), newest last. */
        final Map<Long, List<JsonObject>> systemMessages = new ConcurrentHashMap<>();
    }

    /** Live activities, the 1v1 host settings and the voice cards. */
    public static final class LiveState {
        final AtomicLong nextActivityId = new AtomicLong(1);
        final List<JsonObject> activities = Collections.synchronizedList(new ArrayList<>());
        /** activityId -> uids enrolled. */
        final Map<Long, List<Long>> enrolled = new ConcurrentHashMap<>();
        /** uid -> [price, orderSwitch(0/1)]. */
        final Map<Long, long[]> hostSettings = new ConcurrentHashMap<>();
        /** uid -> [voiceUrl, duration]. */
        final Map<Long, String[]> voices = new ConcurrentHashMap<>();
        /** host uid -> uids who like the host's voice. */
        final Map<Long, List<Long>> voiceLikes = new ConcurrentHashMap<>();
        final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    }

    private static final String[] TOPICS = {"Chat", "Music", "Game", "Party"};
    private static final String[] REQUIRES = {"Mic on", "Camera on", "Level 5+", "Newcomers welcome"};
    private static final long[] PRICES = {10, 20, 50, 100};

    @Override
    public void register(Routes routes, State state, ImServer im) {
        registerChat(routes, state, im);
        registerFaq(routes, state);
        registerLive(routes, state);
    }

    private static JsonObject sender(State.User user) {
        JsonObject s = new JsonObject();
        s.addProperty("uid", user.uid);
        s.addProperty("nickname", user.nick);
        s.addProperty("avatar", user.avatar);
        return s;
    }

    private static long longParam(JsonObject body, String name, long def) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsLong() : def;
    }

    private static String stringParam(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static int intQuery(Routes.Request r, String name, int def) {
        try {
            return Integer.parseInt(r.query(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Items [from, from + size) of a list, from clamped to the list. */
    private static JsonArray page(List<JsonObject> list, int from, int size) {
        JsonArray out = new JsonArray();
        synchronized (list) {
            for (int i = Math.max(0, from); i < list.size() && i < from + size; i++) {
                out.add(list.get(i));
            }
        }
        return out;
    }

    private void registerChat(Routes routes, State state, ImServer im) {
        ChatState chats = state.feature(ChatState.class);

        // Opens (or finds) the conversation of the caller with tid.
        routes.post("/chat/session", r -> {
            State.User me = r.requireUser();
            State.User other = state.user(longParam(r.jsonObject(), "tid", 0));
            if (other == null || other.uid == me.uid) {
                throw new Routes.ApiError(400, "no such user");
            }
            return conversation(chats, chats.open(me.uid, other.uid), me, other);
        });

        // The caller's conversations, latest message first. The app's path ends in a space.
        Routes.Handler latest = r -> {
            State.User me = r.requireUser();
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, long[]> e : chats.members.entrySet()) {
                long[] m = e.getValue();
                if (m[0] == me.uid || m[1] == me.uid) {
                    State.User other = state.user(m[0] == me.uid ? m[1] : m[0]);
                    if (other != null) {
                        list.add(conversation(chats, e.getKey(), me, other));
                    }
                }
            }
            list.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
            JsonArray out = new JsonArray();
            list.forEach(out::add);
            return out;
        };
        routes.get("/chat/session/latest ", latest);
        routes.get("/chat/session/latest", latest);

        // A page counted back from the newest message, returned oldest first; reading clears the
        // caller's unread count.
        routes.get("/chat/message", r -> {
            State.User me = r.requireUser();
            String gid = r.query("gid");
            List<JsonObject> list = chats.messages.get(gid);
            if (list == null || chats.other(gid, me.uid) == 0) {
                throw new Routes.ApiError(404, "no such conversation");
            }
            int offset = intQuery(r, "offset", 0);
            int size = intQuery(r, "size", 20);
            int end = list.size() - offset;
            int start = Math.max(0, end - size);
            chats.unread.get(gid).put(me.uid, 0);
            return page(list, start, Math.max(0, end - start));
        });

        Routes.Handler send = r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            String gid = stringParam(body, "gid");
            long otherUid = chats.other(gid, me.uid);
            if (otherUid == 0) {
                throw new Routes.ApiError(404, "no such conversation");
            }
            String type = stringParam(body, "type");
            String content = stringParam(body, "content");
            if (content.trim().isEmpty()) {
                throw new Routes.ApiError(400, "empty message");
            }
            JsonObject message = new JsonObject();
            message.addProperty("gid", gid);
            message.addProperty("mid", chats.nextMid.getAndIncrement());
            message.add("sender", sender(me));
            message.addProperty("type", type);
            message.addProperty("content", content);
            if ("IMG".equals(type)) {
                message.addProperty("imageUrl", content);
            }
            message.addProperty("createTime", System.currentTimeMillis());
            chats.messages.get(gid).add(message);
            chats.unread.get(gid).merge(otherUid, 1, Integer::sum);
            im.chatNotify(otherUid, 8000L, message.toString());
            return message;
        };
        routes.post("/chat/message", send);
        routes.post("/chat/message/unlimited", send);

        // Quick phrases the room's input bar offers.
        routes.get("/config/random/text", r -> {
            JsonArray out = new JsonArray();
            for (String text : new String[]{"Hello everyone!", "Nice to meet you :smile:", "Who wants to sing?"}) {
                out.add(text);
            }
            return out;
        });

        routes.get("/chat/members", r -> {
            State.User me = r.requireUser();
            String gid = r.query("gid");
            long[] m = chats.members.get(gid);
            if (m == null || (m[0] != me.uid && m[1] != me.uid)) {
                throw new Routes.ApiError(404, "no such conversation");
            }
            JsonArray out = new JsonArray();
            // the other side only: the chat settings show the first member as the one chatted with
            for (long uid : m) {
                State.User u = state.user(uid);
                if (u != null && uid != me.uid) {
                    JsonObject member = sender(u);
                    member.addProperty("ban", false);
                    out.add(member);
                }
            }
            return out;
        });
    }

    private static long lastTime(JsonObject conversation) {
        return conversation.has("last") ? conversation.getAsJsonObject("last").get("createTime").getAsLong() : 0;
    }

    private static JsonObject conversation(ChatState chats, String gid, State.User me, State.User other) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", me.uid);
        c.addProperty("type", "single");
        c.addProperty("gid", gid);
        c.addProperty("name", other.nick);
        c.addProperty("logo", other.avatar);
        c.addProperty("unread", chats.unread.get(gid).getOrDefault(me.uid, 0));
        List<JsonObject> list = chats.messages.get(gid);
        synchronized (list) {
            if (!list.isEmpty()) {
                JsonObject m = list.get(list.size() - 1);
                JsonObject last = new JsonObject();
                last.addProperty("createTime", m.get("createTime").getAsLong());
                last.addProperty("content", "IMG".equals(m.get("type").getAsString()) ? "[image]" : m.get("content").getAsString());
                c.add("last", last);
            }
        }
        return c;
    }

    private void registerFaq(Routes routes, State state) {
        FaqState faq = state.feature(FaqState.class);

        routes.get("/user/faq/frequent", r -> {
            JsonArray categories = new JsonArray();
            String[][] questions = {{"Account", "How do I change my nickname?", "How do I log out?"},
                    {"Rooms", "How do I open a room?", "How do I take a mic?"},
                    {"Coins", "How do I recharge?"}};
            int id = 1;
            for (String[] q : questions) {
                JsonObject category = new JsonObject();
                category.addProperty("name", q[0]);
                JsonArray items = new JsonArray();
                for (int i = 1; i < q.length; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", q[i]);
                    item.addProperty("url", "/faq/" + id++ + ".html");
                    items.add(item);
                }
                category.add("items", items);
                categories.add(category);
            }
            return categories;
        });

        // The customer-service chat, oldest first: the newest len items (lastMsgId 0), or the len
        // items before lastMsgId (the app pulls older pages in front of its oldest item).
        routes.get("/user/faq/list", r -> {
            State.User me = r.requireUser();
            List<JsonObject> chat = faq.chats.computeIfAbsent(me.uid, k -> Collections.synchronizedList(new ArrayList<>()));
            long lastMsgId = intQuery(r, "lastMsgId", 0);
            int len = intQuery(r, "len", 20);
            List<JsonObject> before = new ArrayList<>();
            synchronized (chat) {
                for (JsonObject item : chat) {
                    if (lastMsgId == 0 || item.get("id").getAsLong() < lastMsgId) {
                        before.add(item);
                    }
                }
            }
            return page(before, before.size() - len, len);
        });

        // A question (msgType 1 text, 2 image URL); customer service answers it at once.
        routes.post("/user/faq/ask", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            int msgType = (int) longParam(body, "msgType", 1);
            String msg = stringParam(body, "msg");
            if (msg.trim().isEmpty()) {
                throw new Routes.ApiError(400, "empty message");
            }
            List<JsonObject> chat = faq.chats.computeIfAbsent(me.uid, k -> Collections.synchronizedList(new ArrayList<>()));
            long now = System.currentTimeMillis() / 1000;
            chat.add(faqItem(faq, me.uid, 1, msgType, msg, now));
            String answer = msgType == 2 ? "We received your picture and will look into it."
                    : "Thanks, we received: \"" + msg + "\". Customer service will answer here.";
            chat.add(faqItem(faq, me.uid, 2, 1, answer, now));
            return "ok";
        });

        // System (reqType 1) or activity (reqType 2) messages: a welcome for each new reader.
        routes.get("/user/system/msg/getUserMsg", r -> {
            State.User me = r.requireUser();
            List<JsonObject> list = faq.systemMessages.computeIfAbsent(me.uid, k -> {
                List<JsonObject> l = Collections.synchronizedList(new ArrayList<>());
                JsonObject welcome = new JsonObject();
                welcome.addProperty("title", "Welcome");
                welcome.addProperty("content", "Welcome, " + me.nick + "! Enter a room and say hello.");
                welcome.addProperty("pushTime", System.currentTimeMillis() / 1000);
                welcome.addProperty("receiveId", 1);
                welcome.addProperty("imageText", false);
                l.add(welcome);
                return l;
            });
            JsonObject group = new JsonObject();
            group.addProperty("time", System.currentTimeMillis());
            JsonArray items = new JsonArray();
            if (intQuery(r, "reqType", 1) == 1) {
                synchronized (list) {
                    list.forEach(items::add);
                }
            }
            group.add("list", items);
            JsonArray out = new JsonArray();
            out.add(group);
            return out;
        });
    }

    private static JsonObject faqItem(FaqState faq, long uid, int sender, int msgType, String msg, long time) {
        JsonObject item = new JsonObject();
        item.addProperty("id", faq.nextId.getAndIncrement());
        item.addProperty("uid", uid);
        item.addProperty("sender", sender);
        item.addProperty("msgType", msgType);
        item.addProperty("msg", msg);
        item.addProperty("msgTime", time);
        return item;
    }

    private void registerLive(Routes routes, State state) {
        LiveState live = state.feature(LiveState.class);

        routes.get("/room/host/activity/config", r -> {
            JsonObject data = new JsonObject();
            JsonArray topics = new JsonArray();
            for (int i = 0; i < TOPICS.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("topicId", i + 1);
                t.addProperty("topic", TOPICS[i]);
                topics.add(t);
            }
            JsonArray requires = new JsonArray();
            for (int i = 0; i < REQUIRES.length; i++) {
                JsonObject q = new JsonObject();
                q.addProperty("requireId", i + 1);
                q.addProperty("require", REQUIRES[i]);
                requires.add(q);
            }
            data.add("topicList", topics);
            data.add("requireList", requires);
            return data;
        });

        routes.post("/room/host/activity/publish", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            int topicId = (int) longParam(body, "topicId", 0);
            if (topicId < 1 || topicId > TOPICS.length) {
                throw new Routes.ApiError(400, "choose a topic");
            }
            JsonObject a = new JsonObject();
            long id = live.nextActivityId.getAndIncrement();
            a.addProperty("activityId", id);
            a.addProperty("activityType", 1);
            a.addProperty("topic", TOPICS[topicId - 1]);
            a.addProperty("description", stringParam(body, "description"));
            a.addProperty("startTime", longParam(body, "startTime", System.currentTimeMillis() / 1000));
            a.addProperty("createTime", System.currentTimeMillis() / 1000);
            a.addProperty("roomId", me.uid);
            JsonArray requires = new JsonArray();
            if (body.has("requireList") && body.get("requireList").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("requireList")) {
                    int rid = e.getAsInt();
                    if (rid >= 1 && rid <= REQUIRES.length) {
                        JsonObject q = new JsonObject();
                        q.addProperty("requireId", rid);
                        q.addProperty("require", REQUIRES[rid - 1]);
                        requires.add(q);
                    }
                }
            }
            a.add("requireList", requires);
            JsonObject user = new JsonObject();
            user.addProperty("uid", me.uid);
            user.addProperty("nick", me.nick);
            user.addProperty("avatar", me.avatar);
            a.add("user", user);
            live.activities.add(0, a);
            return "ok";
        });

        // Official activities are those of activityType 2; the recommend list holds the users'.
        routes.get("room/host/activity/getOfficialList", r -> activityPage(live, r, true));
        routes.get("room/host/activity/recommend", r -> activityPage(live, r, false));

        routes.post("/room/host/activity/register", r -> {
            State.User me = r.requireUser();
            long id = longParam(r.jsonObject(), "activityId", 0);
            List<Long> list = live.enrolled.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
            if (!list.contains(me.uid)) {
                list.add(me.uid);
            }
            return "ok";
        });
        routes.post("/room/host/activity/cancelRegister", r -> {
            State.User me = r.requireUser();
            List<Long> list = live.enrolled.get(longParam(r.jsonObject(), "activityId", 0));
            if (list != null) {
                list.remove(me.uid);
            }
            return "ok";
        });

        routes.get("/room/chat/single/getConfig", r -> {
            State.User me = r.requireUser();
            long[] s = live.hostSettings.computeIfAbsent(me.uid, k -> new long[]{PRICES[0], 0});
            JsonObject data = new JsonObject();
            data.addProperty("canUpdatePrice", true);
            data.addProperty("orderSwitch", s[1] == 1);
            data.addProperty("price", s[0]);
            JsonArray prices = new JsonArray();
            for (long p : PRICES) {
                prices.add(p);
            }
            data.add("priceList", prices);
            return data;
        });
        routes.post("/room/chat/single/updatePrice", r -> {
            State.User me = r.requireUser();
            long price = longParam(r.jsonObject(), "price", 0);
            boolean offered = false;
            for (long p : PRICES) {
                offered |= p == price;
            }
            if (!offered) {
                throw new Routes.ApiError(400, "price not offered");
            }
            live.hostSettings.computeIfAbsent(me.uid, k -> new long[]{PRICES[0], 0})[0] = price;
            return "ok";
        });
        // Taking orders needs a voice introduction first (code 12009).
        routes.post("/room/chat/single/updateOrderSwitch", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            boolean on = body.has("orderSwitch") && body.get("orderSwitch").getAsBoolean();
            if (on && !live.voices.containsKey(me.uid)) {
                throw new Routes.ApiError(12009, "Record your voice card before taking 1v1 orders.");
            }
            live.hostSettings.computeIfAbsent(me.uid, k -> new long[]{PRICES[0], 0})[1] = on ? 1 : 0;
            return "ok";
        });
        // Hosts: users taking orders, with their price and voice.
        routes.get("/room/chat/single/hostList", r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, long[]> e : live.hostSettings.entrySet()) {
                State.User host = state.user(e.getKey());
                if (host == null || e.getValue()[1] != 1) {
                    continue;
                }
                JsonObject h = new JsonObject();
                h.addProperty("uid", host.uid);
                h.addProperty("nick", host.nick);
                h.addProperty("avatar", host.avatar);
                h.addProperty("online", true);
                h.addProperty("price", e.getValue()[0]);
                String[] voice = live.voices.get(host.uid);
                if (voice != null) {
                    h.addProperty("voiceUrl", voice[0]);
                    h.addProperty("voiceDuration", Long.parseLong(voice[1]));
                }
                h.add("photos", new JsonArray());
                out.add(h);
            }
            return out;
        });
        routes.get("/room/chat/single/order/list", r -> {
            r.requireUser();
            return new JsonArray();
        });
        routes.get("/room/chat/single/getHostIncome", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("thisWeek", "0");
            data.addProperty("lastWeek", "0");
            data.addProperty("thisMonth", "0");
            data.addProperty("avgScore", "0");
            return data;
        });

        routes.get("/user/voice/getCardList", r -> {
            String[][] cards = {{"Introduce yourself", "Say your name, where you are from and what you like."},
                    {"Sing a line", "Sing a line of your favourite song."},
                    {"Good morning", "Wish your listeners a good morning in your own words."}};
            JsonArray out = new JsonArray();
            for (String[] c : cards) {
                JsonObject card = new JsonObject();
                card.addProperty("title", c[0]);
                card.addProperty("content", c[1]);
                card.addProperty("upBgColor", "#9E6EFF");
                card.addProperty("downBgColor", "#75CEFF");
                card.addProperty("fontColor", "#ffffff");
                out.add(card);
            }
            return out;
        });
        routes.post("/wallet/host/uploadVoice", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            String url = stringParam(body, "voiceUrl");
            long duration = longParam(body, "voiceDuration", 0);
            if (url.isEmpty() || duration < 3) {
                throw new Routes.ApiError(400, "voice too short");
            }
            live.voices.put(me.uid, new String[]{url, String.valueOf(duration)});
            return "ok";
        });

        // Others' voice cards to swipe through, newest recording last, size per page.
        routes.get("/user/voice/random", r -> {
            State.User me = r.requireUser();
            List<JsonObject> voices = new ArrayList<>();
            for (Map.Entry<Long, String[]> e : live.voices.entrySet()) {
                State.User owner = state.user(e.getKey());
                if (owner == null || owner.uid == me.uid) {
                    continue;
                }
                List<Long> likes = live.voiceLikes.getOrDefault(owner.uid, Collections.emptyList());
                JsonObject v = new JsonObject();
                v.addProperty("uid", owner.uid);
                v.addProperty("nickname", owner.nick);
                v.addProperty("avatar", owner.avatar);
                v.addProperty("voice", e.getValue()[0]);
                v.addProperty("voiceDuration", Long.parseLong(e.getValue()[1]));
                v.addProperty("likes", likes.size());
                v.addProperty("like", likes.contains(me.uid));
                v.addProperty("inRoom", false);
                v.add("photos", new JsonArray());
                voices.add(v);
            }
            int page = Math.max(1, intQuery(r, "page", 1));
            int size = intQuery(r, "size", 20);
            return page(voices, (page - 1) * size, size);
        });
        routes.post("/wallet/host/likeVoice", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            long host = longParam(body, "hostUid", 0);
            if (!live.voices.containsKey(host)) {
                throw new Routes.ApiError(404, "no such voice");
            }
            List<Long> likes = live.voiceLikes.computeIfAbsent(host, k -> Collections.synchronizedList(new ArrayList<>()));
            likes.remove(me.uid);
            if (body.has("like") && body.get("like").getAsBoolean()) {
                likes.add(me.uid);
            }
            return "ok";
        });

        routes.post("/support/accusation/accuse", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            if (stringParam(body, "sReason").isEmpty()) {
                throw new Routes.ApiError(400, "choose a reason");
            }
            body.addProperty("reporter", me.uid);
            live.reports.add(body);
            return new JsonObject();
        });
    }

    private static JsonArray activityPage(LiveState live, Routes.Request r, boolean official) {
        State.User me = r.user();
        int page = Math.max(1, intQuery(r, "page", 1));
        int size = intQuery(r, "pageSize", 20);
        List<JsonObject> matching = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        synchronized (live.activities) {
            for (JsonObject a : live.activities) {
                if ((a.get("activityType").getAsInt() == 2) == official) {
                    JsonObject copy = a.deepCopy();
                    List<Long> enrolled = live.enrolled.get(a.get("activityId").getAsLong());
                    copy.addProperty("joined", me != null && enrolled != null && enrolled.contains(me.uid));
                    copy.addProperty("started", a.get("startTime").getAsLong() <= now);
                    matching.add(copy);
                }
            }
        }
        return page(matching, (page - 1) * size, size);
    }
}
