// Stand-in for the app's own server (not a library): the room panels' endpoints.
// Room lock and entering a locked room with its code, the room's name, background and theme (one of the themes served by /home/getRoomType),
// a room user's card, kicking a user out of the room, a party's new sub rooms, room admins and receptionists (kept
// per room and returned in the room info; their names by /user/query), the rank
// lists (the room's givers today and ever, from the gifts recorded per room), and the room's shared video: search, the source lists, the video being played and its
// play state, the room's sound quality, and the room's offer (gold packages bought with coins, or rewards for coins
// recharged), and the settings page's switches: the room's chat open or closed, its messages and like values cleared, its
// sub rooms opened, closed or removed. All of it is computed from the requests and kept per room.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoomPanelsEndpoints implements Endpoints {

    /** Permission values the app sends: 1 admin, 2 receptionist, 3/4 their sub-room forms, 9 removed. */
    static final int PMSN_NONE = 9;

    /** IM uri of a room's theme change. */
    static final long URI_ROOM_TYPE = 1110;

    /** IM uri of a user put out of the room (KickRoomUsrNotify). */
    static final long URI_KICK = 1108;

    /** The room themes served (RoomTypeInfo): plain chat, then the ones the app lays out as KTV, Quran and video rooms. */
    static final Object[][] THEMES = {{1, "Chat"}, {20, "KTV"}, {21, "Quran"}, {22, "Video"}};

    /** IM uri of a room's sound quality change. */
    static final long URI_MUSIC_TIMBRE = 1116;

    /** IM uris of the room's video: its play state (VideoInfoNotify), the owner's next video (NextVideoInfoNotify). */
    static final long URI_VIDEO_INFO = 120034, URI_VIDEO_NEXT = 120036;

    /** IM uris of the room's chat opened or closed (RoomSwitchChatPermissionNotify), cleared (ClearChatRoomNotify), its sub rooms opened or closed (SwitchSubRoomNotify). */
    static final long URI_CHAT_PERMISSION = 120019, URI_CLEAR_CHAT = 1201, URI_SUB_STATE = 1113;

    /** One shared video and how far it has played. */
    public static final class Video {
        public String videoId;
        public String title;
        public String thumbnail;
        public long viewCount;
        public long duration;
        public long playedSeconds;
        public int state;
        public long createTime;
    }

    /** One tier of the room's offer: a gold package bought with coins, or a reward drawn once enough is recharged. */
    public static final class Tier {
        public long configId;
        /** A package's list price / the coins to recharge for a reward. */
        public long amount;
        /** What a package costs (0 for a reward). */
        public long buyAmount;
        /** How many of a package one user may buy; 0 no limit. */
        public int limitQuantity;
        public String rewardName;
    }

    public static final class PanelsState {
        /** Room id -> lock code; a room without an entry is unlocked. */
        public final Map<Long, Integer> locks = new ConcurrentHashMap<>();
        /** Room id -> (uid -> permission). */
        public final Map<Long, Map<Long, Integer>> permissions = new ConcurrentHashMap<>();
        /** Room id -> the video playing there. */
        public final Map<Long, Video> videos = new ConcurrentHashMap<>();
        /** Room id -> the coins given there: {uid, coins, day (epoch day)}. */
        public final Map<Long, List<long[]>> gifts = new ConcurrentHashMap<>();
        /** Room id -> sound quality (musicTimbre: 0 standard, 1 data saver, 10 high); none is 0. */
        public final Map<Long, Integer> timbres = new ConcurrentHashMap<>();
        /** Room id -> the background the owner set (sCoverUrl, a picture uploaded to the OSS stand-in); none for a plain room. */
        public final Map<Long, String> backgrounds = new ConcurrentHashMap<>();
        /** The offer rooms show (GoldenPackage.configType): 0 none, 1 recharge rewards, 2 gold packages. */
        public volatile int offerType;
        public final List<Tier> tiers = new CopyOnWriteArrayList<>();
        /** Uid -> coins recharged while the offer runs (billing answers unpaid: only what is set here). */
        public final Map<Long, Long> recharged = new ConcurrentHashMap<>();
        /** "uid:configId" -> packages bought / rewards drawn. */
        public final Map<String, Integer> taken = new ConcurrentHashMap<>();
        /** The rooms whose chat the owner or an admin closed. */
        public final java.util.Set<Long> chatClosed = ConcurrentHashMap.newKeySet();
        /** Room id -> (uid -> like value: the worth of the gifts the user got there), until the owner or an admin clears it. */
        public final Map<Long, Map<Long, Long>> likes = new ConcurrentHashMap<>();
        /** Room id -> its sub rooms' state (RoomInfo.subState: 1 open, 2 closed); none is 0. */
        public final Map<Long, Integer> subStates = new ConcurrentHashMap<>();
        /** The id the next sub room gets (apart from the users' own rooms, whose id is their uid). */
        public final java.util.concurrent.atomic.AtomicLong nextSubRoomId = new java.util.concurrent.atomic.AtomicLong(900_000_001L);

        /** Records coins the user gave in the room on that day. */
        public void gift(long roomId, long uid, long coins, LocalDate day) {
            gifts.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>()).add(new long[] {uid, coins, day.toEpochDay()});
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        PanelsState panels = state.feature(PanelsState.class);
        RoomCoreEndpoints.RoomCoreState core = state.feature(RoomCoreEndpoints.RoomCoreState.class);
        List<JsonObject> types = state.feature(HomeEndpoints.HomeState.class).roomTypes;
        for (Object[] theme : THEMES) {
            JsonObject type = new JsonObject();
            type.addProperty("typeId", (Integer) theme[0]);
            type.addProperty("name", (String) theme[1]);
            type.addProperty("shortName", (String) theme[1]);
            types.add(type);
        }

        routes.post("/room/lock/update", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("roomId").getAsLong();
            RoomCoreEndpoints.RoomCore room = core.rooms.get(roomId);
            if (room == null) {
                throw new Routes.ApiError(404, "room not found");
            }
            if (room.ownerUid != user.uid) {
                throw new Routes.ApiError(403, "only the room owner can lock the room");
            }
            int code = body.has("iPassWord") ? body.get("iPassWord").getAsInt() : 0;
            if (code == 0) {
                panels.locks.remove(roomId);
            } else {
                panels.locks.put(roomId, code);
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            rsp.addProperty("bLocked", code != 0);
            return rsp;
        });

        routes.post("/room/locked/enter", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("roomId").getAsLong();
            Integer code = panels.locks.get(roomId);
            String pwd = body.has("pwd") ? body.get("pwd").getAsString() : "";
            if (code != null && !isCode(pwd, code)) {
                throw new Routes.ApiError(403, "wrong room password");
            }
            RoomCoreEndpoints.RoomCore room = RoomCoreEndpoints.enter(state, core, im, user, roomId);
            JsonObject rsp = RoomCoreEndpoints.roomInfoRsp(state, room);
            // the password was right: no further password is asked (the room's own lock is in tRoomInfo)
            rsp.addProperty("bLocked", false);
            return rsp;
        });

        routes.post("/room/member/permission/update", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("lRoomId").getAsLong();
            long target = body.get("lTid").getAsLong();
            int pmsn = body.get("ePMSN").getAsInt();
            RoomCoreEndpoints.RoomCore room = core.rooms.get(roomId);
            if (room == null) {
                throw new Routes.ApiError(404, "room not found");
            }
            if (room.ownerUid != user.uid) {
                throw new Routes.ApiError(403, "only the room owner manages admins");
            }
            Map<Long, Integer> roles = panels.permissions.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>());
            if (pmsn == PMSN_NONE || pmsn == 0) {
                roles.remove(target);
            } else {
                roles.put(target, pmsn);
            }
            return new JsonObject();
        });

        // the owner picks the room's theme; the room is told (ChangeRoomTypeNotify)
        routes.post("/room/type/update", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = ownedRoom(core, body, user, "only the room owner changes the theme");
            room.type = body.get("eType").getAsInt();
            JsonObject notify = new JsonObject();
            notify.addProperty("eType", room.type);
            notify.add("tOPerator", RoomCoreEndpoints.roomUser(user, user.uid, RoomCoreEndpoints.seatOf(room, user.uid)));
            im.notifyRoom(room.roomId, URI_ROOM_TYPE, notify);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });

        // the owner picks the room's sound quality; the room is told (MusicTimbreNotify)
        routes.post("/room/music/timbre/update", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = ownedRoom(core, body, user, "only the room owner changes the sound quality");
            int timbre = body.get("musicTimbre").getAsInt();
            panels.timbres.put(room.roomId, timbre);
            JsonObject notify = new JsonObject();
            notify.addProperty("roomId", room.roomId);
            notify.addProperty("timbreLevel", timbre);
            im.notifyRoom(room.roomId, URI_MUSIC_TIMBRE, notify);
            return new JsonObject();
        });

        routes.post("/wallet/gift/purchase/pack", r -> {
            State.User user = r.requireUser();
            Tier tier = tier(panels, 2, r.jsonObject().get("configId").getAsLong());
            String key = user.uid + ":" + tier.configId;
            synchronized (panels) {
                if (tier.limitQuantity > 0 && panels.taken.getOrDefault(key, 0) >= tier.limitQuantity) {
                    throw new Routes.ApiError(400, "sold out");
                }
                synchronized (user) {
                    if (user.coins < tier.buyAmount) {
                        throw new Routes.ApiError(11000, "not enough coins");
                    }
                    user.coins -= tier.buyAmount;
                }
                panels.taken.merge(key, 1, Integer::sum);
            }
            return new JsonObject();
        });

        routes.post("/wallet/recharge/cumulate/draw", r -> {
            State.User user = r.requireUser();
            Tier tier = tier(panels, 1, r.jsonObject().get("configId").getAsLong());
            String key = user.uid + ":" + tier.configId;
            synchronized (panels) {
                if (panels.taken.containsKey(key) || panels.recharged.getOrDefault(user.uid, 0L) < tier.amount) {
                    throw new Routes.ApiError(400, "reward not drawable");
                }
                panels.taken.put(key, 1);
            }
            return "ok";
        });

        routes.post("/room/info/update", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = ownedRoom(core, body, user, "only the room owner edits the room");
            String name = str(body, "sName").trim();
            if (!name.isEmpty()) {
                rename(state, room, name);
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });

        // the owner renames the room from its settings page: kept, and the room's new info goes to everyone in it
        routes.post("/room/info/updateRoomName", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = ownedRoom(core, body, user, "only the room owner edits the room");
            String name = str(body, "sName").trim();
            if (name.isEmpty()) {
                throw new Routes.ApiError(400, "no name");
            }
            rename(state, room, name);
            im.notifyRoom(room.roomId, RoomCoreEndpoints.URI_ROOM_INFO, RoomCoreEndpoints.roomInfoRsp(state, room));
            return new JsonObject();
        });

        // the owner or an admin puts a user (not the owner) out of the room: off the seat and out, and the room is told
        routes.post("/room/member/kick", r -> {
            State.User operator = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = RoomCoreEndpoints.managedRoom(state, core, operator, body.get("roomId").getAsLong());
            long target = body.get("lTid").getAsLong();
            if (target == room.ownerUid || !Long.valueOf(room.roomId).equals(core.currentRoom.get(target))) {
                throw new Routes.ApiError(400, "no such user to kick in the room");
            }
            JsonObject notify = new JsonObject();
            notify.addProperty("iRetCd", 0);
            notify.add("tInfo", RoomCoreEndpoints.roomUser(state.user(target), target, RoomCoreEndpoints.seatOf(room, target)));
            notify.add("tOPerator", RoomCoreEndpoints.roomUser(operator, operator.uid, RoomCoreEndpoints.seatOf(room, operator.uid)));
            RoomCoreEndpoints.leave(state, core, im, room, target);
            im.notifyRoom(room.roomId, URI_KICK, notify);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });

        // the owner or an admin of a party room makes a sub room of the party (its name and theme); its maker owns it
        routes.post("/room/sub/create", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore party = managedCurrentRoom(state, core, user);
            String name = str(body, "sName").trim();
            if (party.template != 1 || name.isEmpty()) {
                throw new Routes.ApiError(400, party.template != 1 ? "not a party room" : "no name");
            }
            RoomCoreEndpoints.RoomCore sub = new RoomCoreEndpoints.RoomCore(panels.nextSubRoomId.getAndIncrement(), user.uid, name);
            sub.type = body.get("eType").getAsInt();
            sub.template = party.template;
            sub.prid = party.prid != 0 ? party.prid : party.roomId;
            core.rooms.put(sub.roomId, sub);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("lRoomId", sub.roomId);
            return rsp;
        });

        // the owner's new background for the room: recorded, and the room's new info goes to everyone in it
        routes.post("/room/info/updateRoomCover", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCoreEndpoints.RoomCore room = ownedRoom(core, body, user, "only the room owner edits the room");
            String url = str(body, "sCoverUrl").trim();
            if (url.isEmpty()) {
                throw new Routes.ApiError(400, "no background");
            }
            panels.backgrounds.put(room.roomId, url);
            im.notifyRoom(room.roomId, RoomCoreEndpoints.URI_ROOM_INFO, RoomCoreEndpoints.roomInfoRsp(state, room));
            return new JsonObject();
        });

        // the users of these uids (a room's admin list shows their names)
        routes.post("/user/query", r -> {
            r.requireUser();
            JsonObject body = r.jsonObject();
            JsonObject users = new JsonObject();
            if (body.has("vUid") && body.get("vUid").isJsonArray()) {
                for (com.google.gson.JsonElement id : body.getAsJsonArray("vUid")) {
                    State.User u = state.user(id.getAsLong());
                    if (u != null) {
                        JsonObject info = new JsonObject();
                        info.addProperty("lUid", u.uid);
                        info.addProperty("iMMId", u.mmId);
                        info.addProperty("sNick", u.nick);
                        info.addProperty("sAvatar", u.avatar);
                        users.add(String.valueOf(u.uid), info);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("mUserInfo", users);
            return data;
        });

        routes.get("/user/info/card", r -> {
            State.User me = r.requireUser();
            State.User user = state.user(Long.parseLong(r.query("tid")));
            if (user == null) {
                throw new Routes.ApiError(404, "no such user");
            }
            JsonObject card = new JsonObject();
            card.addProperty("uid", user.uid);
            card.addProperty("kitoId", user.mmId);
            card.addProperty("nickname", user.nick);
            card.addProperty("avatar", user.avatar);
            // 3: the viewer follows this user (a tap then unfollows), 0: not followed
            card.addProperty("relation", state.feature(AccountEndpoints.AccountState.class).follows(me.uid, user.uid) ? 3 : 0);
            // every user hosts a fans club: the card shows its medal, a tap opens the club
            card.add("fansGroupMedal", new JsonObject());
            return card;
        });

        routes.get("/wallet/room/rank/detail", r -> {
            r.requireUser();
            long roomId = RoomCoreEndpoints.longParam(r.query("roomId"));
            List<long[]> given = panels.gifts.getOrDefault(roomId, new ArrayList<>());
            JsonObject data = new JsonObject();
            data.add("richToday", giverRank(state, given, LocalDate.now().toEpochDay()));
            data.add("richHistory", giverRank(state, given, -1));
            return data;
        });

        routes.get("/activity/room/rank/receiver", r -> {
            r.requireUser();
            long total = 0;
            for (long[] g : panels.gifts.getOrDefault(RoomCoreEndpoints.longParam(r.query("roomId")), new ArrayList<>())) {
                total += g[1];
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalAmount", total);
            data.add("rewardRatios", new JsonArray());
            data.add("list", new JsonArray());
            return data;
        });

        routes.get("/wallet/ranking/getConfigList", r -> {
            r.requireUser();
            return rankConfigs(state);
        });

        routes.get("/room/youtube/search", r -> {
            r.requireUser();
            String q = r.query("q") == null ? "" : r.query("q").trim();
            String token = r.query("pageToken");
            int page = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
            JsonObject data = new JsonObject();
            JsonArray videos = new JsonArray();
            if (!q.isEmpty()) {
                for (int i = 0; i < PAGE_SIZE; i++) {
                    videos.add(catalogueVideo(q, page * PAGE_SIZE + i));
                }
                data.addProperty("nextPageToken", String.valueOf(page + 1));
            }
            data.add("videos", videos);
            return data;
        });

        routes.get("/room/youtube/videos", r -> {
            r.requireUser();
            int source = r.query("source") == null ? 0 : Integer.parseInt(r.query("source"));
            JsonObject data = new JsonObject();
            data.addProperty("source", source);
            JsonArray sources = new JsonArray();
            String[] names = {"Music", "Movies", "Sports"};
            for (int i = 0; i < names.length; i++) {
                JsonObject s = new JsonObject();
                s.addProperty("source", i);
                s.addProperty("name", names[i]);
                sources.add(s);
            }
            data.add("sourceList", sources);
            JsonArray videos = new JsonArray();
            String topic = names[Math.floorMod(source, names.length)];
            for (int i = 0; i < PAGE_SIZE; i++) {
                videos.add(catalogueVideo(topic, i));
            }
            data.add("videos", videos);
            return data;
        });

        routes.post("/room/video/opt/sync/next", r -> {
            State.User user = r.requireUser();
            long roomId = ownRoom(core, user);
            JsonObject body = r.jsonObject();
            Video v = new Video();
            v.videoId = str(body, "videoId");
            v.title = str(body, "title");
            v.thumbnail = str(body, "thumbnail");
            v.viewCount = body.has("viewCount") ? body.get("viewCount").getAsLong() : 0;
            v.duration = body.has("duration") ? body.get("duration").getAsLong() : 0;
            v.state = 1;
            v.createTime = System.currentTimeMillis();
            panels.videos.put(roomId, v);
            JsonObject notify = new JsonObject();
            notify.add("info", body);
            im.notifyRoom(roomId, URI_VIDEO_NEXT, notify);
            return videoJson(v);
        });

        routes.post("/room/video/opt/sync/force", r -> {
            State.User user = r.requireUser();
            long roomId = ownRoom(core, user);
            JsonObject body = r.jsonObject();
            Video v = panels.videos.get(roomId);
            if (v == null || !str(body, "videoId").equals(v.videoId)) {
                v = new Video();
                v.videoId = str(body, "videoId");
                v.createTime = System.currentTimeMillis();
                panels.videos.put(roomId, v);
            }
            v.title = str(body, "title");
            v.playedSeconds = body.has("playedSeconds") ? body.get("playedSeconds").getAsLong() : 0;
            v.duration = body.has("duration") ? body.get("duration").getAsLong() : v.duration;
            v.state = body.has("state") ? body.get("state").getAsInt() : v.state;
            JsonObject info = videoJson(v);
            JsonObject notify = new JsonObject();
            notify.add("info", info);
            im.notifyRoom(roomId, URI_VIDEO_INFO, notify);
            return info;
        });

        routes.get("/room/video/opt/info", r -> {
            State.User user = r.requireUser();
            Long roomId = core.currentRoom.get(user.uid);
            Video v = roomId == null ? null : panels.videos.get(roomId);
            return v == null ? null : videoJson(v);
        });

        // the settings page's chat switch (RoomChatStatus.disabled: 0 open, 1 closed); members read it too
        routes.get("/room/public/screen/status", r -> {
            Long roomId = core.currentRoom.get(r.requireUser().uid);
            return chatStatus(panels, roomId == null ? 0 : roomId);
        });
        // the owner or an admin opens or closes the room's chat; the room is told
        routes.post("/room/public/screen/switch", r -> {
            State.User user = r.requireUser();
            RoomCoreEndpoints.RoomCore room = managedCurrentRoom(state, core, user);
            boolean closed = !panels.chatClosed.remove(room.roomId);
            if (closed) {
                panels.chatClosed.add(room.roomId);
            }
            JsonObject notify = new JsonObject();
            notify.addProperty("title", "Room chat");
            notify.addProperty("content", user.nick + (closed ? " closed" : " opened") + " the room's chat");
            im.notifyRoom(room.roomId, URI_CHAT_PERMISSION, notify);
            return chatStatus(panels, room.roomId);
        });
        // the owner or an admin clears the room's messages: its history goes and everyone's list keeps only system lines
        routes.post("/room/message/clean", r -> {
            RoomCoreEndpoints.RoomCore room = RoomCoreEndpoints.managedRoom(state, core, r.requireUser(), r.jsonObject().get("roomId").getAsLong());
            room.history.clear();
            im.notifyRoom(room.roomId, URI_CLEAR_CHAT, new JsonObject());
            return "ok";
        });
        // the owner or an admin clears the like values the room's users got; the room's new info goes to everyone in it
        routes.post("/room/base/likeValue/clear", r -> {
            RoomCoreEndpoints.RoomCore room = RoomCoreEndpoints.managedRoom(state, core, r.requireUser(), r.jsonObject().get("roomId").getAsLong());
            panels.likes.remove(room.roomId);
            im.notifyRoom(room.roomId, RoomCoreEndpoints.URI_ROOM_INFO, RoomCoreEndpoints.roomInfoRsp(state, room));
            return "ok";
        });
        // the owner or an admin of a party room opens (1) or closes (2) its sub rooms; the room is told
        routes.post("/room/sub/state/update", r -> {
            RoomCoreEndpoints.RoomCore room = managedCurrentRoom(state, core, r.requireUser());
            int subState = r.jsonObject().get("eSubState").getAsInt();
            if (room.template != 1 || subState != 1 && subState != 2) {
                throw new Routes.ApiError(400, room.template != 1 ? "Only a party room has sub rooms" : "no such state");
            }
            panels.subStates.put(room.roomId, subState);
            JsonObject notify = new JsonObject();
            notify.addProperty("eSubState", subState);
            notify.addProperty("roomId", room.roomId);
            im.notifyRoom(room.roomId, URI_SUB_STATE, notify);
            return new JsonObject();
        });
        // the party's owner or admin, or the sub room's maker, removes a sub room; whoever is in it leaves
        routes.post("/room/sub/delete", r -> {
            State.User user = r.requireUser();
            RoomCoreEndpoints.RoomCore sub = core.rooms.get(r.jsonObject().get("subRoomId").getAsLong());
            RoomCoreEndpoints.RoomCore party = sub == null ? null : core.rooms.get(sub.prid);
            if (party == null || party == sub) {
                throw new Routes.ApiError(400, "no such sub room");
            }
            if (sub.ownerUid != user.uid && !RoomCoreEndpoints.manages(state, party, user.uid)) {
                throw new Routes.ApiError(403, "Only the party's owner or an admin removes its sub rooms");
            }
            core.rooms.remove(sub.roomId);
            for (Map.Entry<Long, Long> e : core.currentRoom.entrySet()) {
                if (e.getValue() == sub.roomId) {
                    RoomCoreEndpoints.leave(state, core, im, sub, e.getKey());
                }
            }
            return new JsonObject();
        });
    }

    /** RoomChatStatus of the room. */
    static JsonObject chatStatus(PanelsState panels, long roomId) {
        JsonObject status = new JsonObject();
        status.addProperty("disabled", panels.chatClosed.contains(roomId) ? 1 : 0);
        return status;
    }

    /** The room the user is in, which only its owner or an admin may change. */
    static RoomCoreEndpoints.RoomCore managedCurrentRoom(State state, RoomCoreEndpoints.RoomCoreState core, State.User user) throws Routes.ApiError {
        Long current = core.currentRoom.get(user.uid);
        return RoomCoreEndpoints.managedRoom(state, core, user, current == null ? 0 : current);
    }

    /** The user got a gift of this worth in the room: their like value there, raised. */
    public static long liked(State state, long roomId, long uid, long worth) {
        return state.feature(PanelsState.class).likes.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>()).merge(uid, worth, Long::sum);
    }

    /** The room user (RoomUserInfo) with the like value they have in the room. */
    static JsonObject withLikeValue(State state, long roomId, JsonObject roomUser) {
        Map<Long, Long> likes = state.feature(PanelsState.class).likes.get(roomId);
        roomUser.addProperty("likeValue", likes == null ? 0 : likes.getOrDefault(roomUser.get("lUid").getAsLong(), 0L));
        return roomUser;
    }

    static final int PAGE_SIZE = 10;

    /** The room's offer as GoldenPackage: its tiers with what this user bought, recharged and drew. */
    static JsonObject offer(State state, State.User user) {
        PanelsState panels = state.feature(PanelsState.class);
        int type = panels.offerType;
        JsonArray list = new JsonArray();
        long recharged = panels.recharged.getOrDefault(user.uid, 0L);
        for (Tier t : panels.tiers) {
            int taken = panels.taken.getOrDefault(user.uid + ":" + t.configId, 0);
            JsonObject d = new JsonObject();
            d.addProperty("configId", t.configId);
            d.addProperty("amount", t.amount);
            d.addProperty("buyAmount", t.buyAmount);
            d.addProperty("limitQuantity", t.limitQuantity);
            d.addProperty("boughtQuantity", taken);
            d.addProperty("canBuy", type == 2 && (t.limitQuantity <= 0 || taken < t.limitQuantity));
            d.addProperty("alreadyAmount", Math.min(recharged, t.amount));
            d.addProperty("hasDraw", type == 1 && taken > 0);
            d.addProperty("canDraw", type == 1 && taken == 0 && recharged >= t.amount);
            JsonObject reward = new JsonObject();
            reward.addProperty("rewardId", t.configId);
            reward.addProperty("rewardName", t.rewardName);
            reward.addProperty("rewardType", 1);
            reward.addProperty("amount", t.amount);
            reward.addProperty("num", 1);
            reward.addProperty("img", "");
            JsonArray rewards = new JsonArray();
            rewards.add(reward);
            d.add("rewardList", rewards);
            list.add(d);
        }
        JsonObject recharge = new JsonObject();
        recharge.addProperty("name", type == 2 ? "Gold packages" : "Recharge rewards");
        recharge.addProperty("leaveSecond", 86400);
        recharge.add("list", list);
        JsonObject configs = new JsonObject();
        if (type != 0) {
            configs.add(String.valueOf(type), recharge);
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("configType", type);
        offer.addProperty("configIcon", "");
        offer.add("configs", configs);
        return offer;
    }

    static Tier tier(PanelsState panels, int type, long configId) throws Routes.ApiError {
        if (panels.offerType == type) {
            for (Tier t : panels.tiers) {
                if (t.configId == configId) {
                    return t;
                }
            }
        }
        throw new Routes.ApiError(404, "no such offer");
    }

    /** The room's new name, kept for the room and the home lists. */
    static void rename(State state, RoomCoreEndpoints.RoomCore room, String name) {
        room.name = name;
        for (HomeEndpoints.Room listed : state.feature(HomeEndpoints.HomeState.class).rooms) {
            if (listed.roomId == room.roomId) {
                listed.name = name;
            }
        }
    }

    /** The room's permissions as RoomInfo.mPermissions: uid -> permission. */
    static JsonObject permissionsJson(State state, long roomId) {
        JsonObject out = new JsonObject();
        Map<Long, Integer> roles = state.feature(PanelsState.class).permissions.get(roomId);
        if (roles != null) {
            for (Map.Entry<Long, Integer> e : roles.entrySet()) {
                out.addProperty(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return out;
    }

    static boolean isCode(String pwd, int code) {
        try {
            return Integer.parseInt(pwd.trim()) == code;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The room the request names (lRoomId), which only its owner may change; refused with what he alone does. */
    static RoomCoreEndpoints.RoomCore ownedRoom(RoomCoreEndpoints.RoomCoreState core, JsonObject body, State.User user, String ownerOnly)
            throws Routes.ApiError {
        RoomCoreEndpoints.RoomCore room = core.rooms.get(body.get("lRoomId").getAsLong());
        if (room == null) {
            throw new Routes.ApiError(404, "room not found");
        }
        if (room.ownerUid != user.uid) {
            throw new Routes.ApiError(403, ownerOnly);
        }
        return room;
    }

    /** The room the user is in; only its owner drives the shared video. */
    static long ownRoom(RoomCoreEndpoints.RoomCoreState core, State.User user) throws Routes.ApiError {
        Long roomId = core.currentRoom.get(user.uid);
        RoomCoreEndpoints.RoomCore room = roomId == null ? null : core.rooms.get(roomId);
        if (room == null) {
            throw new Routes.ApiError(404, "not in a room");
        }
        if (room.ownerUid != user.uid) {
            throw new Routes.ApiError(403, "only the room owner plays videos");
        }
        return roomId;
    }

    /** Video number n of a topic: its id and title come from the topic, so a search finds what it asked for. */
    static JsonObject catalogueVideo(String topic, int n) {
        JsonObject v = new JsonObject();
        String slug = topic.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        v.addProperty("videoId", slug + "-" + n);
        v.addProperty("title", topic + " #" + (n + 1));
        v.addProperty("thumbnail", "");
        v.addProperty("channelTitle", topic + " channel");
        v.addProperty("viewCount", 1000L * (n + 1));
        v.addProperty("duration", 60 + 30 * (n % 5));
        return v;
    }

    static JsonObject videoJson(Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("videoId", v.videoId);
        o.addProperty("title", v.title);
        o.addProperty("thumbnail", v.thumbnail);
        o.addProperty("viewCount", v.viewCount);
        o.addProperty("duration", v.duration);
        o.addProperty("playedSeconds", v.playedSeconds);
        o.addProperty("state", v.state);
        o.addProperty("createTime", v.createTime);
        return o;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** Users by the coins they gave (on that epoch day, or ever when day is -1), most first. */
    static JsonArray giverRank(State state, List<long[]> given, long day) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (long[] g : given) {
            if (day == -1 || g[2] == day) {
                sums.merge(g[0], g[1], Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> order = new ArrayList<>(sums.entrySet());
        order.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Long> e : order) {
            State.User u = state.user(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.uid);
            o.addProperty("nick", u.nick);
            o.addProperty("avatar", u.avatar);
            o.addProperty("gift", e.getValue());
            list.add(o);
        }
        return list;
    }

    /** One wealth ranking (type 1): every known user by coins, most first. */
    static JsonArray rankConfigs(State state) {
        List<State.User> users = new ArrayList<>();
        for (long uid = 10001; ; uid++) {
            State.User u = state.user(uid);
            if (u == null) {
                break;
            }
            users.add(u);
        }
        users.sort((a, b) -> Long.compare(b.coins, a.coins));
        JsonArray top = new JsonArray();
        for (State.User u : users.subList(0, Math.min(3, users.size()))) {
            JsonObject e = new JsonObject();
            e.addProperty("uid", u.uid);
            e.addProperty("nickname", u.nick);
            e.addProperty("headPortrait", u.avatar);
            top.add(e);
        }
        JsonObject wealth = new JsonObject();
        wealth.addProperty("name", "Wealth");
        wealth.addProperty("type", 1);
        wealth.add("users", top);
        JsonArray list = new JsonArray();
        list.add(wealth);
        return list;
    }
}
