// Stand-in for the app's own server (not a library): the voice room's core endpoints (P07).
// Entering a room (the rooms the home lists show, or one's own room, made on first entry), its
// info and members, taking and leaving a seat, room text messages, the heartbeat and the room config. Seat
// changes and messages go to everyone in the room over the IM socket.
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

    /** IM uris the app registers: a seat's occupant changed, a room message. */
    static final long URI_SEAT_USER = 1103;
    static final long URI_MESSAGE = 2000;
    static final int SEAT_COUNT = 8;

    /** One entered room: its owner and who sits on which guest seat (0-7). */
    public static final class RoomCore {
        public final long roomId;
        public final long ownerUid;
        public volatile String name;
        public final Map<Integer, Long> seats = new TreeMap<>();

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
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        RoomCoreState core = state.feature(RoomCoreState.class);

        routes.get("/room/effective/enter", r -> {
            State.User user = r.requireUser();
            RoomCore room = enter(state, core, user, longParam(r.query("roomId")));
            JsonObject rsp = roomInfoRsp(state, room);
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
            JsonObject notify = new JsonObject();
            notify.addProperty("roomId", room.roomId);
            notify.addProperty("iOldSeatId", oldSeat);
            notify.addProperty("iNewSeatId", newSeat);
            notify.add("tInfo", roomUser(state.user(target), target, newSeat));
            // an operator only when someone else moved the user (one taking a seat oneself has none)
            if (operator.uid != target) {
                notify.add("tOPerator", roomUser(operator, operator.uid, seatOf(room, operator.uid)));
            }
            im.notifyRoom(room.roomId, URI_SEAT_USER, notify);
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
            JsonObject notice = new JsonObject();
            notice.addProperty("eType", body.has("eType") ? body.get("eType").getAsInt() : 0);
            notice.addProperty("lRoomId", roomId);
            notice.addProperty("sContent", content);
            notice.add("tUserInfo", roomUser(user, user.uid, seatOf(core.rooms.get(roomId), user.uid)));
            im.notifyRoom(roomId, URI_MESSAGE, notice);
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
            for (Map.Entry<Long, Long> e : new TreeMap<>(core.currentRoom).entrySet()) {
                if (e.getValue() == roomId && index++ >= (page - 1) * size && users.size() < size) {
                    JsonObject elem = new JsonObject();
                    elem.add("tInfo", roomUser(state.user(e.getKey()), e.getKey(), seatOf(room, e.getKey())));
                    users.add(elem);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            rsp.add("vRoomUsers", users);
            return rsp;
        });
        routes.post("/room/heartbeat", r -> {
            r.requireUser();
            return 0L;
        });
        routes.get("/room/base/common/config", r -> new JsonObject());
    }

    /**
     * The room of this id: one the home lists show, or the user's own (id = uid), made on first
     * entry. The user becomes the room's current one.
     */
    static RoomCore enter(State state, RoomCoreState core, State.User user, long roomId) throws Routes.ApiError {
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
            RoomCore raced = core.rooms.putIfAbsent(roomId, room);
            if (raced != null) {
                room = raced;
            }
        }
        core.currentRoom.put(user.uid, roomId);
        return room;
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
        return info;
    }

    /** GetRoomInfoRsp: the room with its owner, lock, audio token, seats (all open, mic on) and seated users. */
    static JsonObject roomInfoRsp(State state, RoomCore room) {
        JsonObject info = new JsonObject();
        info.addProperty("lUid", room.roomId);
        info.addProperty("sName", room.name);
        info.addProperty("eType", state.feature(RoomAudioEndpoints.SingState.class).roomTypes.getOrDefault(room.roomId, 0));
        info.addProperty("bOwnerIn", true);
        // the audio engine joins the room's channel with this token
        info.addProperty("rtcToken", "rtc-" + room.roomId);
        info.addProperty("bLocked", state.feature(RoomPanelsEndpoints.PanelsState.class).locks.containsKey(room.roomId));
        info.add("tOwnerInfo", roomUser(state.user(room.ownerUid), room.ownerUid, -1));
        JsonObject seatInfos = new JsonObject();
        JsonObject seatUsers = new JsonObject();
        int seated = 0;
        synchronized (room) {
            for (int i = 0; i < SEAT_COUNT; i++) {
                JsonObject seat = new JsonObject();
                seat.addProperty("iId", i);
                seatInfos.add(String.valueOf(i), seat);
                Long uid = room.seats.get(i);
                if (uid != null) {
                    seatUsers.add(String.valueOf(i), roomUser(state.user(uid), uid, i));
                    seated++;
                }
            }
        }
        info.add("mSeatInfos", seatInfos);
        info.add("mSeatUserInfos", seatUsers);
        info.addProperty("iUsrNum", seated + 1);
        info.addProperty("totalNum", seated + 1);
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
