// Stand-in for the app's own server (not a library): the voice room's core endpoints.
// Entering a room (the rooms the home lists show, or one's own room, made on first entry), its
// info (pushed to one joining the room's channel) and members, taking and leaving a seat, a seat's lock/mic/music state and a member's mic, room text
// messages and their recent history, the neighbour rooms to swipe to, the room's banners, the online-time
// prizes, the hosts' tasks, the (absent) recharge offer, a party's sub rooms, the heartbeat and the room config, welcoming
// one new to the room and the taps on its messages. Seat changes, messages
// and users entering and leaving (with the count of users in the room) go to everyone in the room over the IM socket.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class RoomCoreEndpoints implements Endpoints {

    /** IM uris the app registers: a member's mic, a seat's state, a seat's occupant changed, a room message. */
    static final long URI_USER_MIC = 1101;
    static final long URI_SEAT = 1102;
    static final long URI_SEAT_USER = 1103;
    static final long URI_MESSAGE = 2000;
    /** The room's info (RoomInfoNotify); a user entered (EnterRoomUsrNotify) or left (ExitRoomUsrNotify) the room. */
    static final long URI_ROOM_INFO = 1105, URI_USER_ENTER = 1106, URI_USER_EXIT = 1107;
    /** A user new to the room, to welcome (RoomWelcomeNotify); a tap on the room's messages (InteractNotify). */
    static final long URI_WELCOME = 120008, URI_INTERACT = 120033;
    static final int SEAT_COUNT = 8;
    static final int HISTORY_SIZE = 50;

    /** One entered room: its owner and who sits on which guest seat (0-7). */
    public static final class RoomCore {
        public final long roomId;
        public final long ownerUid;
        public volatile String name;
        /** The room's theme (eType; 22: watching videos together). */
        public volatile int type;
        /** 1 a party room (its drawer lists the party's sub rooms), 0 a plain room. */
        public volatile int template;
        /** The party's main room this room belongs to (its own id for the main room), 0 for none. */
        public volatile long prid;
        public final Map<Integer, Long> seats = new TreeMap<>();
        /** Per seat: eState (1 locked), eMIC (1 mic off) and eMusic (1 may play music). */
        public final int[] seatLock = new int[SEAT_COUNT];
        public final int[] seatMic = new int[SEAT_COUNT];
        public final int[] seatMusic = new int[SEAT_COUNT];
        /** Uid -> the member's mic state as the owner or an admin last set it. */
        public final Map<Long, Integer> memberMic = new ConcurrentHashMap<>();
        /** The room's last messages (RoomHistoryMsgItem), oldest first. */
        public final java.util.List<JsonObject> history = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Everyone who has entered the room. */
        public final java.util.Set<Long> visitors = ConcurrentHashMap.newKeySet();
        /** How many taps the room's messages got (each floats a heart on everyone's screen). */
        public final java.util.concurrent.atomic.AtomicLong interactions = new java.util.concurrent.atomic.AtomicLong();

        RoomCore(long roomId, long ownerUid, String name) {
            this.roomId = roomId;
            this.ownerUid = ownerUid;
            this.name = name;
        }
    }

    public static final class RoomCoreState {
        public final Map<Long, RoomCore> rooms = new ConcurrentHashMap<>();
        /** The room each user entered last. */
        public final Map<Long, Long> currentRoom = new ConcurrentHashMap<>();
        /** Uid -> when (ms) the user entered a room last. */
        public final Map<Long, Long> enteredAt = new ConcurrentHashMap<>();
        /** The banners rooms show (RoomBannerInfo: imgUrl, startTime, endTime, ...); none unless added. */
        public final java.util.List<JsonObject> banners = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The online-time prizes, in order (requiredSeconds, greyIcon, lightIcon, reward); none unless added. */
        public final java.util.List<JsonObject> onlinePrizes = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Uid -> the host's task (HostTask: official, star, maxStar); none unless added. */
        public final Map<Long, JsonObject> hostTasks = new ConcurrentHashMap<>();
        /** Uid -> how many online prizes the user has accepted. */
        public final Map<Long, Integer> prizesAccepted = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        RoomCoreState core = state.feature(RoomCoreState.class);
        // a member joining the room's channel gets the room's info pushed, as the room's members get it
        // on a change (on entering, if the channel was joined first); one not in the room gets none
        im.onSubscribe = client -> {
            RoomCore room = core.rooms.get(client.roomId);
            if (room != null && Long.valueOf(room.roomId).equals(core.currentRoom.get(client.user.uid))) {
                im.notifyClient(client, URI_ROOM_INFO, roomInfoRsp(state, room));
            }
        };
        // one leaving a room's channel (the app leaving the room) leaves the room
        im.onUnsubscribe = (client, roomId) -> {
            RoomCore room = core.rooms.get(roomId);
            if (room != null) {
                leave(state, core, im, room, client.user.uid);
            }
        };

        routes.get("/room/effective/enter", r -> {
            State.User user = r.requireUser();
            RoomCore room = enter(state, core, im, user, longParam(r.query("roomId")));
            JsonObject rsp = roomInfoRsp(state, room);
            im.clientsOf(user.uid).stream().filter(c -> c.roomId == room.roomId).forEach(im.onSubscribe);
            // a locked room asks everyone but its owner for the password (/room/locked/enter)
            rsp.addProperty("bLocked", room.ownerUid != user.uid
                    && state.feature(RoomPanelsEndpoints.PanelsState.class).locks.containsKey(room.roomId));
            return rsp;
        });
        routes.post("/room/base/info/getRoomInfo", r -> {
            r.requireUser();
            RoomCore room = core.rooms.get(r.jsonObject().get("roomId").getAsLong());
            if (room == null) {
                throw new Routes.ApiError(404, "room not found");
            }
            return roomInfoRsp(state, room);
        });
        routes.post("/room/seat/member/update", r -> {
            State.User operator = r.requireUser();
            JsonObject body = r.jsonObject();
            long target = body.get("lTid").getAsLong();
            int seat = body.get("iSeatId").getAsInt();
            boolean take = body.get("state").getAsInt() == 1;
            Long roomId = core.currentRoom.get(operator.uid);
            RoomCore room = roomId == null ? null : core.rooms.get(roomId);
            if (room == null) {
                throw new Routes.ApiError(120, "not in a room");
            }
            int oldSeat;
            int newSeat;
            synchronized (room) {
                oldSeat = seatOf(room, target);
                if (take) {
                    if (seat < 0 || seat >= SEAT_COUNT) {
                        throw new Routes.ApiError(400, "no such seat");
                    }
                    Long occupant = room.seats.get(seat);
                    if (occupant != null && occupant != target) {
                        throw new Routes.ApiError(400, "seat taken");
                    }
                    if (room.seatLock[seat] == 1) {
                        throw new Routes.ApiError(400, "seat locked");
                    }
                    if (oldSeat >= 0) {
                        room.seats.remove(oldSeat);
                    }
                    room.seats.put(seat, target);
                    newSeat = seat;
                } else {
                    if (oldSeat >= 0) {
                        room.seats.remove(oldSeat);
                    }
                    newSeat = -1;
                }
            }
            // an operator only when someone else moved the user (one taking a seat oneself has none)
            notifySeatUser(state, im, room, target, oldSeat, newSeat, operator.uid != target ? operator : null);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            rsp.addProperty("iSeatId", newSeat);
            return rsp;
        });
        routes.post("/room/message", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            Long roomId = core.currentRoom.get(user.uid);
            if (roomId == null) {
                throw new Routes.ApiError(120, "not in a room");
            }
            String content = body.has("sContent") ? body.get("sContent").getAsString() : "";
            if (content.trim().isEmpty()) {
                throw new Routes.ApiError(400, "empty message");
            }
            say(im, core.rooms.get(roomId), user, content, body.has("eType") ? body.get("eType").getAsInt() : 0);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });
        routes.get("/room/members", r -> {
            r.requireUser();
            long roomId = longParam(r.query("roomId"));
            RoomCore room = core.rooms.get(roomId);
            int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
            int size = r.query("size") == null ? 100 : Integer.parseInt(r.query("size"));
            // the users now in the room (the room each entered last), one page of them
            com.google.gson.JsonArray users = new com.google.gson.JsonArray();
            int index = 0;
            Map<Long, Integer> roles = state.feature(RoomPanelsEndpoints.PanelsState.class).permissions.get(roomId);
            for (Map.Entry<Long, Long> e : new TreeMap<>(core.currentRoom).entrySet()) {
                if (e.getValue() == roomId && index++ >= (page - 1) * size && users.size() < size) {
                    JsonObject elem = new JsonObject();
                    int seat = seatOf(room, e.getKey());
                    elem.add("tInfo", roomUser(state.user(e.getKey()), e.getKey(), seat));
                    elem.addProperty("iSeatId", seat);
                    // RoomUsrListElem.ePMSN: 0 the owner, else the member's role (PMSN_NONE without one)
                    Integer role = roles == null ? null : roles.get(e.getKey());
                    elem.addProperty("ePMSN", room != null && room.ownerUid == e.getKey() ? 0
                            : role == null ? RoomPanelsEndpoints.PMSN_NONE : role);
                    users.add(elem);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            rsp.add("vRoomUsers", users);
            return rsp;
        });
        routes.post("/room/seat/state/update", r -> updateSeat(state, core, im, r, (room, seat, body) -> {
            room.seatLock[seat] = body.get("eState").getAsInt();
            room.seatMic[seat] = body.get("eMIC").getAsInt();
            room.seatMusic[seat] = body.get("eMusic").getAsInt();
        }));
        routes.post("/room/member/mic/update", r -> {
            State.User operator = r.requireUser();
            JsonObject body = r.jsonObject();
            RoomCore room = managedRoom(state, core, operator, body.get("lRoomId").getAsLong());
            long target = body.get("lTid").getAsLong();
            int mic = body.get("eState").getAsInt();
            room.memberMic.put(target, mic);
            JsonObject notify = new JsonObject();
            notify.addProperty("lUid", target);
            notify.addProperty("eState", mic);
            im.notifyRoom(room.roomId, URI_USER_MIC, notify);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });
        routes.get("/room/sub/rooms", r -> {
            r.requireUser();
            // the rooms of the party whose main room this is (RoomElem), the main room itself left out
            long roomId = longParam(r.query("roomId"));
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (RoomCore sub : core.rooms.values()) {
                if (sub.prid == roomId && sub.roomId != roomId) {
                    JsonObject elem = new JsonObject();
                    elem.addProperty("lRoomId", sub.roomId);
                    elem.addProperty("sName", sub.name);
                    elem.addProperty("iUsrNum", usersIn(core, sub.roomId));
                    list.add(elem);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("lroomId", roomId);
            rsp.add("vRoomList", list);
            return rsp;
        });
        routes.get("/room/msgCache/getMsg", r -> {
            r.requireUser();
            RoomCore room = core.rooms.get(longParam(r.query("roomId")));
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            if (room != null) {
                room.history.forEach(list::add);
            }
            return list;
        });
        // a tap on the welcome of a new member's line: the welcome goes to the room as the user's message
        routes.post("/room/message/welcome", r -> {
            State.User user = r.requireUser();
            Long roomId = core.currentRoom.get(user.uid);
            State.User newcomer = state.user(r.jsonObject().get("tid").getAsLong());
            if (roomId == null) {
                throw new Routes.ApiError(120, "not in a room");
            }
            if (newcomer == null || !roomId.equals(core.currentRoom.get(newcomer.uid))) {
                throw new Routes.ApiError(400, "That user is no longer in the room");
            }
            say(im, core.rooms.get(roomId), user, "Welcome, " + newcomer.nick + "!", 0);
            return new JsonObject();
        });
        // a tap on the room's messages: counted, and a heart in the user's colour floats up on everyone's screen
        routes.post("/room/like/interact/click", r -> {
            State.User user = r.requireUser();
            RoomCore room = inRoom(core, user, r.jsonObject().get("roomId").getAsLong());
            room.interactions.incrementAndGet();
            com.google.gson.JsonArray icons = new com.google.gson.JsonArray();
            icons.add(user.uid);
            JsonObject notify = new JsonObject();
            notify.add("iconList", icons);
            im.notifyRoom(room.roomId, URI_INTERACT, notify);
            return new JsonObject();
        });
        routes.get("/room/card/random/pair", r -> {
            r.requireUser();
            // the rooms before and after this one in the home list, going round; none when it is the only one
            long roomId = longParam(r.query("roomId"));
            java.util.List<HomeEndpoints.Room> rooms = new java.util.ArrayList<>(state.feature(HomeEndpoints.HomeState.class).rooms);
            int pos = -1;
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).roomId == roomId) {
                    pos = i;
                }
            }
            JsonObject pair = new JsonObject();
            if (pos >= 0 && rooms.size() > 1) {
                int next = (pos + 1) % rooms.size();
                int pre = (pos - 1 + rooms.size()) % rooms.size();
                pair.add("next", pairItem(rooms.get(next), next));
                pair.add("pre", pairItem(rooms.get(pre), pre));
            }
            return pair;
        });
        routes.get("/home/list/banner/getInRoomV2", r -> {
            JsonObject entry = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            core.banners.forEach(list::add);
            entry.add("list", list);
            return entry;
        });
        routes.get("/wallet/gift/purchase/list", r -> {
            // GoldenPackage: the offer RoomPanelsEndpoints runs (type 0, none: the room hides its icon)
            return RoomPanelsEndpoints.offer(state, r.requireUser());
        });
        routes.get("/activity/online/prize/list", r -> onlinePrize(core, r.requireUser()));
        routes.get("/activity/online/prize/configs", r -> {
            // every online prize, in the order the list hands them out
            r.requireUser();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            core.onlinePrizes.forEach(list::add);
            return list;
        });
        routes.post("/activity/online/prize/accept", r -> {
            State.User user = r.requireUser();
            JsonObject prize = onlinePrize(core, user);
            if (prize == null || prize.get("status").getAsInt() != 1) {
                throw new Routes.ApiError(400, "no prize to accept");
            }
            core.prizesAccepted.merge(user.uid, 1, Integer::sum);
            // the next prize counts from now
            core.enteredAt.put(user.uid, System.currentTimeMillis());
            return prize;
        });
        // the heartbeat answers the room the stand-in holds the user in (0: none); the app asks to
        // reenter the room it shows when that is another, and reentering puts the user back there
        routes.post("/room/heartbeat", r -> core.currentRoom.getOrDefault(r.requireUser().uid, 0L));
        routes.post("/room/reenter", r -> {
            enter(state, core, im, r.requireUser(), r.jsonObject().get("lRoomId").getAsLong());
            return new JsonObject();
        });
        // the owner in their own room tells the server so (PushFollowRsp: nothing to read)
        routes.post("/room/push/follow", r -> {
            State.User user = r.requireUser();
            if (!Long.valueOf(user.uid).equals(core.currentRoom.get(user.uid))) {
                throw new Routes.ApiError(120, "not in one's own room");
            }
            return new JsonObject();
        });
        routes.get("/room/base/common/config", r -> {
            // the room shows the recharge rewards' icon while that offer runs
            JsonObject config = new JsonObject();
            config.addProperty("cumulateRecharge", state.feature(RoomPanelsEndpoints.PanelsState.class).offerType == 1);
            return config;
        });
        // ActivityConfig (the room keeps it whole and reads no field of it): empty
        routes.get("/activity/configs", r -> {
            r.requireUser();
            return new JsonObject();
        });
    }

    /**
     * The room of this id: one the home lists show, or the user's own (id = uid), made on first
     * entry. The user becomes the room's current one.
     */
    static RoomCore enter(State state, RoomCoreState core, ImServer im, State.User user, long roomId) throws Routes.ApiError {
        RoomCore room = core.rooms.get(roomId);
        if (room == null) {
            HomeEndpoints.Room listed = null;
            for (HomeEndpoints.Room home : state.feature(HomeEndpoints.HomeState.class).rooms) {
                if (home.roomId == roomId) {
                    listed = home;
                }
            }
            if (listed != null) {
                room = new RoomCore(roomId, listed.ownerUid, listed.name);
            } else if (roomId == user.uid) {
                room = new RoomCore(roomId, user.uid, user.nick);
                state.feature(HomeEndpoints.HomeState.class).addRoom(roomId, user.uid, user.nick, "", 0);
            } else {
                throw new Routes.ApiError(404, "room not found");
            }
            // a room starts as the first theme served (/home/getRoomType)
            java.util.List<JsonObject> types = state.feature(HomeEndpoints.HomeState.class).roomTypes;
            room.type = types.isEmpty() ? 0 : types.get(0).get("typeId").getAsInt();
            RoomCore raced = core.rooms.putIfAbsent(roomId, room);
            if (raced != null) {
                room = raced;
            }
        }
        // one is in one room at a time: entering another leaves the one before
        Long before = core.currentRoom.get(user.uid);
        if (before != null && before != roomId && core.rooms.containsKey(before)) {
            leave(state, core, im, core.rooms.get(before), user.uid);
        }
        core.currentRoom.put(user.uid, roomId);
        core.enteredAt.put(user.uid, System.currentTimeMillis());
        if (before == null || before != roomId) {
            JsonObject notify = new JsonObject();
            notify.add("tInfo", WalletEndpoints.withEquipment(state, roomUser(user, user.uid, seatOf(room, user.uid))));
            notify.addProperty("iUsrNum", usersIn(core, roomId));
            notify.addProperty("totalNum", usersIn(core, roomId));
            im.notifyRoom(roomId, URI_USER_ENTER, notify);
            // one new to the room (not its owner): its members get a line to welcome them
            if (room.visitors.add(user.uid) && user.uid != room.ownerUid) {
                JsonObject welcome = new JsonObject();
                welcome.addProperty("roomId", roomId);
                welcome.addProperty("uid", user.uid);
                welcome.addProperty("message", user.nick + " is new here. Say welcome!");
                im.notifyRoom(roomId, URI_WELCOME, welcome);
            }
        }
        return room;
    }

    /**
     * The user leaves the room, if in it: off their seat and out of the room, and the room is told
     * both (RoomSeatUserNotify, ExitRoomUsrNotify with the users left).
     */
    static void leave(State state, RoomCoreState core, ImServer im, RoomCore room, long uid) {
        if (!core.currentRoom.remove(uid, room.roomId)) {
            return;
        }
        int seat;
        synchronized (room) {
            seat = seatOf(room, uid);
            room.seats.remove(seat);
        }
        if (seat >= 0) {
            notifySeatUser(state, im, room, uid, seat, -1, null);
        }
        JsonObject notify = new JsonObject();
        com.google.gson.JsonArray left = new com.google.gson.JsonArray();
        left.add(roomUser(state.user(uid), uid, -1));
        notify.add("vInfos", left);
        notify.addProperty("iUsrNum", usersIn(core, room.roomId));
        notify.addProperty("totalNum", usersIn(core, room.roomId));
        im.notifyRoom(room.roomId, URI_USER_EXIT, notify);
    }

    /** Tells the room the user moved from one seat to another (-1: none), by the operator if not the user. */
    static void notifySeatUser(State state, ImServer im, RoomCore room, long uid, int oldSeat, int newSeat, State.User operator) {
        JsonObject notify = new JsonObject();
        notify.addProperty("roomId", room.roomId);
        notify.addProperty("iOldSeatId", oldSeat);
        notify.addProperty("iNewSeatId", newSeat);
        notify.add("tInfo", WalletEndpoints.withEquipment(state, roomUser(state.user(uid), uid, newSeat)));
        if (operator != null) {
            notify.add("tOPerator", roomUser(operator, operator.uid, seatOf(room, operator.uid)));
        }
        im.notifyRoom(room.roomId, URI_SEAT_USER, notify);
    }

    /** How many users are in the room now (the room each entered last and has not left). */
    static int usersIn(RoomCoreState core, long roomId) {
        return (int) core.currentRoom.values().stream().filter(id -> id == roomId).count();
    }

    /** A change to one seat's state from a request's body (made under the room's lock). */
    interface SeatChange {
        void apply(RoomCore room, int seat, JsonObject body);
    }

    /**
     * One seat's state set by the room's owner or an admin (the change reads the request's body);
     * the room is told the seat's new state (RoomSeatNotify).
     */
    static JsonObject updateSeat(State state, RoomCoreState core, ImServer im, Routes.Request r,
            SeatChange change) throws Routes.ApiError {
        State.User operator = r.requireUser();
        JsonObject body = r.jsonObject();
        RoomCore room = managedRoom(state, core, operator, body.get("lRoomId").getAsLong());
        int seat = body.get("iSeatId").getAsInt();
        if (seat < 0 || seat >= SEAT_COUNT) {
            throw new Routes.ApiError(400, "no such seat");
        }
        JsonObject seatInfo;
        synchronized (room) {
            change.apply(room, seat, body);
            seatInfo = seatInfo(room, seat);
        }
        JsonObject notify = new JsonObject();
        notify.add("tOPerator", roomUser(operator, operator.uid, seatOf(room, operator.uid)));
        notify.add("tSeatInfo", seatInfo);
        im.notifyRoom(room.roomId, URI_SEAT, notify);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("eCode", 0);
        return rsp;
    }

    /** The user's current room when it is this one and the user owns it or is its admin/receptionist. */
    static RoomCore managedRoom(State state, RoomCoreState core, State.User user, long roomId) throws Routes.ApiError {
        RoomCore room = inRoom(core, user, roomId);
        if (!manages(state, room, user.uid)) {
            throw new Routes.ApiError(403, "Only the room owner or an admin may do that");
        }
        return room;
    }

    /** The user's current room when it is this one. */
    static RoomCore inRoom(RoomCoreState core, State.User user, long roomId) throws Routes.ApiError {
        RoomCore room = core.rooms.get(roomId);
        if (room == null || !Long.valueOf(roomId).equals(core.currentRoom.get(user.uid))) {
            throw new Routes.ApiError(120, "not in the room");
        }
        return room;
    }

    /** Whether the user owns the room or is its admin/receptionist. */
    static boolean manages(State state, RoomCore room, long uid) {
        Map<Long, Integer> roles = state.feature(RoomPanelsEndpoints.PanelsState.class).permissions.get(room.roomId);
        Integer role = roles == null ? null : roles.get(uid);
        return room.ownerUid == uid || role != null && role != RoomPanelsEndpoints.PMSN_NONE;
    }

    /** The user's text message in the room: to everyone in it (RoomMessageNotify) and into its recent history. */
    static void say(ImServer im, RoomCore room, State.User user, String content, int type) {
        JsonObject notice = new JsonObject();
        notice.addProperty("eType", type);
        notice.addProperty("lRoomId", room.roomId);
        notice.addProperty("sContent", content);
        notice.add("tUserInfo", roomUser(user, user.uid, seatOf(room, user.uid)));
        im.notifyRoom(room.roomId, URI_MESSAGE, notice);
        JsonObject item = new JsonObject();
        item.addProperty("userId", user.uid);
        item.addProperty("nick", user.nick);
        item.addProperty("avatar", user.avatar);
        item.addProperty("content", content);
        item.addProperty("type", type);
        room.history.add(item);
        while (room.history.size() > HISTORY_SIZE) {
            room.history.remove(0);
        }
    }

    /** RoomSeatInfo of one seat (the caller holds the room's lock). */
    static JsonObject seatInfo(RoomCore room, int seat) {
        JsonObject info = new JsonObject();
        info.addProperty("iId", seat);
        info.addProperty("eState", room.seatLock[seat]);
        info.addProperty("eMIC", room.seatMic[seat]);
        info.addProperty("eMusic", room.seatMusic[seat]);
        return info;
    }

    static JsonObject pairItem(HomeEndpoints.Room room, int pos) {
        JsonObject item = new JsonObject();
        item.addProperty("roomId", room.roomId);
        item.addProperty("pos", pos);
        item.addProperty("bgUrl", "");
        return item;
    }

    /**
     * The user's next online prize (KitoOnlineItem): claimable (status 1) once the user has been in
     * a room its required seconds, else the seconds left; null when no prize is left.
     */
    static JsonObject onlinePrize(RoomCoreState core, State.User user) {
        int accepted = core.prizesAccepted.getOrDefault(user.uid, 0);
        Long since = core.enteredAt.get(user.uid);
        if (accepted >= core.onlinePrizes.size() || since == null) {
            return null;
        }
        JsonObject prize = core.onlinePrizes.get(accepted).deepCopy();
        long online = (System.currentTimeMillis() - since) / 1000;
        int left = (int) Math.max(0, prize.get("requiredSeconds").getAsInt() - online);
        prize.addProperty("status", left == 0 ? 1 : 0);
        prize.addProperty("countDownSeconds", left);
        return prize;
    }

    static int seatOf(RoomCore room, long uid) {
        if (room == null) {
            return -1;
        }
        synchronized (room) {
            for (Map.Entry<Integer, Long> e : room.seats.entrySet()) {
                if (e.getValue() == uid) {
                    return e.getKey();
                }
            }
        }
        return -1;
    }

    static JsonObject roomUser(State.User user, long uid, int seat) {
        JsonObject info = new JsonObject();
        info.addProperty("lUid", uid);
        info.addProperty("iId", seat);
        info.addProperty("sNickName", user != null ? user.nick : "");
        info.addProperty("sNick", user != null ? user.nick : "");
        info.addProperty("sAvatar", user != null ? user.avatar : "");
        info.addProperty("iMMId", user != null ? user.mmId : 0);
        return info;
    }

    /** The room user with the host task its user has, if any. */
    static JsonObject withHostTask(State state, JsonObject roomUser) {
        JsonObject task = state.feature(RoomCoreState.class).hostTasks.get(roomUser.get("lUid").getAsLong());
        if (task != null) {
            roomUser.add("hostTask", task);
        }
        return roomUser;
    }

    /** GetRoomInfoRsp: the room with its owner, lock, audio token, seats (their lock/mic/music) and seated users. */
    static JsonObject roomInfoRsp(State state, RoomCore room) {
        JsonObject info = new JsonObject();
        info.addProperty("lUid", room.roomId);
        // the room's display id: its number as the home lists show it (roomNo)
        info.addProperty("lNo", room.roomId);
        info.addProperty("sName", room.name);
        info.addProperty("eType", room.type);
        info.addProperty("template", room.template);
        info.addProperty("prid", room.prid);
        info.addProperty("bOwnerIn", true);
        // the audio engine joins the room's channel with this token
        info.addProperty("rtcToken", "rtc-" + room.roomId);
        info.addProperty("bLocked", state.feature(RoomPanelsEndpoints.PanelsState.class).locks.containsKey(room.roomId));
        info.add("tOwnerInfo", RoomPanelsEndpoints.withLikeValue(state, room.roomId,
                withHostTask(state, roomUser(state.user(room.ownerUid), room.ownerUid, -1))));
        // the seats show the like values their users got (cleared by the owner or an admin)
        info.addProperty("likeFeatureEnabled", true);
        info.addProperty("subState", state.feature(RoomPanelsEndpoints.PanelsState.class).subStates.getOrDefault(room.roomId, 0));
        // the admins and receptionists the owner set (uid -> permission)
        info.add("mPermissions", RoomPanelsEndpoints.permissionsJson(state, room.roomId));
        info.addProperty("musicState", RoomAudioEndpoints.musicState(state, room.roomId));
        info.addProperty("musicTimbre", state.feature(RoomPanelsEndpoints.PanelsState.class).timbres.getOrDefault(room.roomId, 0));
        info.addProperty("sCoverUrl", state.feature(RoomPanelsEndpoints.PanelsState.class).backgrounds.getOrDefault(room.roomId, ""));
        JsonObject seatInfos = new JsonObject();
        JsonObject seatUsers = new JsonObject();
        synchronized (room) {
            for (int i = 0; i < SEAT_COUNT; i++) {
                seatInfos.add(String.valueOf(i), seatInfo(room, i));
                Long uid = room.seats.get(i);
                if (uid != null) {
                    seatUsers.add(String.valueOf(i), WalletEndpoints.withEquipment(state, RoomPanelsEndpoints.withLikeValue(state, room.roomId,
                            withHostTask(state, roomUser(state.user(uid), uid, i)))));
                }
            }
        }
        info.add("mSeatInfos", seatInfos);
        info.add("mSeatUserInfos", seatUsers);
        int users = usersIn(state.feature(RoomCoreState.class), room.roomId);
        info.addProperty("iUsrNum", users);
        info.addProperty("totalNum", users);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 0);
        rsp.add("tRoomInfo", info);
        return rsp;
    }

    static long longParam(String value) throws Routes.ApiError {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Routes.ApiError(400, "bad roomId");
        }
    }
}
