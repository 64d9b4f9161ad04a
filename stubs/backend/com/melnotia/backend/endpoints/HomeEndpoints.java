// Stand-in for the app's own server (not a library): the endpoints of the app shell and
// home: the home room groups, banners, explore countries, recommended rooms and users, parties,
// launch popups, the splash advert and its image, the room types, the explore games (and the room
// where a tile's game runs), the new-user guide and reward wheel, and broadcasts. Rooms, banners,
// parties, popups, the advert, the room types and the games are whatever was added to HomeState
// (by the room endpoints or a test); nothing is made up.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeEndpoints implements Endpoints {

    /** One open room as the home lists show it. */
    public static final class Room {
        public final long roomId;
        public final long ownerUid;
        public volatile String name;
        public volatile String country;
        public volatile int userNum;

        public Room(long roomId, long ownerUid, String name, String country, int userNum) {
            this.roomId = roomId;
            this.ownerUid = ownerUid;
            this.name = name;
            this.country = country;
            this.userNum = userNum;
        }
    }

    /** The broadcasts sent so far (newest last) and what sending one costs. */
    public static final class BroadcastState {
        public final List<JsonObject> sent = new CopyOnWriteArrayList<>();
        public volatile int bigAmount = 100;
        public volatile int smallAmount = 10;
        public volatile int delInterval = 60;
    }

    /** The home page's data: open rooms, banners, parties and each user's new-user reward. */
    public static final class HomeState {
        public final List<Room> rooms = new CopyOnWriteArrayList<>();
        public final List<JsonObject> banners = new CopyOnWriteArrayList<>();
        public final List<JsonObject> parties = new CopyOnWriteArrayList<>();
        /** The launch popups (PopupActItem: imgUrl, jumpType, jumpUrl, roomId, content). */
        public final List<JsonObject> popups = new CopyOnWriteArrayList<>();
        /** Per user: the reward wheel's percentages, the drawn index (-1 none) and its end (s). */
        public final Map<Long, int[]> rewardDraws = new ConcurrentHashMap<>();
        public final List<Integer> rewardPercents = new CopyOnWriteArrayList<>(new Integer[]{5, 10, 15, 20, 30, 50});
        /** The room types a room can be created as (RoomTypeInfo: name, shortName, typeId). */
        public final List<JsonObject> roomTypes = new CopyOnWriteArrayList<>();
        /** The games the explore tab lists (ExploreGameConfig: gameType, startTime, endTime). */
        public final List<JsonObject> exploreGames = new CopyOnWriteArrayList<>();
        /** The splash advert (AdvertConfig: androidImg, showDuration, jumpType, jumpUid, jumpUrl), or none. */
        public volatile JsonObject advert;
        /** The bytes served at /advert/image (an advert's androidImg can name it). */
        public volatile byte[] advertImage;

        public Room addRoom(long roomId, long ownerUid, String name, String country, int userNum) {
            rooms.removeIf(r -> r.roomId == roomId);
            Room room = new Room(roomId, ownerUid, name, country, userNum);
            rooms.add(room);
            return room;
        }

        List<Room> byUsers() {
            List<Room> sorted = new ArrayList<>(rooms);
            sorted.sort(Comparator.comparingInt((Room r) -> r.userNum).reversed());
            return sorted;
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        registerBroadcasts(routes, state, im);
        routes.get("/config/support/advert/getConfig", r -> {
            JsonObject answer = new JsonObject();
            answer.add("advertConfig", state.feature(HomeState.class).advert);
            return answer;
        });
        routes.raw("GET", "/advert/image", r -> {
            byte[] image = state.feature(HomeState.class).advertImage;
            if (image == null) {
                throw new Routes.ApiError(404, "no advert image");
            }
            return new Routes.Raw("image/png", image);
        });
        routes.get("/activity/explore/games", r -> {
            JsonArray list = new JsonArray();
            state.feature(HomeState.class).exploreGames.forEach(list::add);
            return list;
        });
        // an explore tile's game (the timed games run in every room): open now, in its listed hours
        // (both 0: all day); the lucky wheel's and big winner's tiles: the room where one is open
        routes.get("/activity/explore/game/alive", r -> {
            int type = intParam(r, "gameType", 0);
            int hour = java.time.LocalTime.now().getHour();
            boolean alive = false;
            for (JsonObject game : state.feature(HomeState.class).exploreGames) {
                int start = game.has("startTime") ? game.get("startTime").getAsInt() : 0;
                int end = game.has("endTime") ? game.get("endTime").getAsInt() : 0;
                alive |= game.get("gameType").getAsInt() == type && (start == 0 && end == 0 || start <= hour && hour < end);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("alive", alive);
            return answer;
        });
        routes.get("/activity/explore/luckywheel/room", r -> roomRunning(state.feature(BettingEndpoints.RouletteState.class).games));
        routes.get("/activity/explore/bigwinner/room", r -> roomRunning(state.feature(RoomActivitiesEndpoints.ActivitiesState.class).bigWinner));
        routes.get("/home/getRoomType", r -> {
            JsonArray list = new JsonArray();
            state.feature(HomeState.class).roomTypes.forEach(list::add);
            return list;
        });
        routes.get("/activity/home/room/groups", r -> {
            JsonArray groups = new JsonArray();
            JsonObject popular = new JsonObject();
            popular.addProperty("type", 1);
            popular.addProperty("groupName", "Popular");
            popular.addProperty("enableLoad", true);
            popular.add("rooms", roomList(state.feature(HomeState.class).byUsers(), 1, 20));
            groups.add(popular);
            return groups;
        });
        routes.get("/home/room/groups", r -> {
            JsonObject group = new JsonObject();
            group.addProperty("type", intParam(r, "type", 1));
            group.add("rooms", roomList(state.feature(HomeState.class).byUsers(), intParam(r, "page", 1), intParam(r, "size", 20)));
            JsonArray groups = new JsonArray();
            groups.add(group);
            return groups;
        });
        routes.get("/home/list/banner/getNewHeader", r -> {
            JsonObject entry = new JsonObject();
            JsonArray list = new JsonArray();
            state.feature(HomeState.class).banners.forEach(list::add);
            entry.add("bannerList", list);
            return entry;
        });
        routes.get("/home/room/explore/countries", r -> {
            Set<String> codes = new LinkedHashSet<>();
            for (Room room : state.feature(HomeState.class).byUsers()) {
                if (room.country != null && !room.country.isEmpty()) {
                    codes.add(room.country);
                }
            }
            JsonArray countries = new JsonArray();
            for (String code : codes) {
                JsonObject c = new JsonObject();
                c.addProperty("countryCode", code);
                c.addProperty("name", code);
                c.addProperty("icon", "/flag/" + code + ".png");
                countries.add(c);
            }
            return countries;
        });
        routes.get("/activity/home/room/groups/country", r -> {
            String code = r.query("countryCode");
            List<Room> inCountry = new ArrayList<>();
            for (Room room : state.feature(HomeState.class).byUsers()) {
                if (code == null || code.isEmpty() || code.equals(room.country)) {
                    inCountry.add(room);
                }
            }
            if ((code == null || code.isEmpty()) && !inCountry.isEmpty()) {
                code = inCountry.get(0).country;
            }
            JsonObject group = new JsonObject();
            group.addProperty("countryCode", code);
            group.addProperty("groupName", code);
            group.add("rooms", roomList(inCountry, intParam(r, "page", 1), intParam(r, "size", 20)));
            JsonArray groups = new JsonArray();
            groups.add(group);
            return groups;
        });
        routes.get("/home/topRec/list", r -> {
            JsonArray list = new JsonArray();
            for (Room room : state.feature(HomeState.class).byUsers()) {
                State.User owner = state.user(room.ownerUid);
                JsonObject bean = new JsonObject();
                bean.addProperty("roomId", room.roomId);
                JsonObject user = new JsonObject();
                user.addProperty("userid", room.ownerUid);
                user.addProperty("nick", owner != null ? owner.nick : room.name);
                user.addProperty("avatar", owner != null ? owner.avatar : "");
                bean.add("user", user);
                bean.addProperty("followed", false);
                list.add(bean);
            }
            return list;
        });
        routes.get("/home/country/recommend", r -> {
            State.User me = r.user();
            JsonArray users = new JsonArray();
            for (Room room : state.feature(HomeState.class).byUsers()) {
                if (me != null && room.ownerUid == me.uid) {
                    continue;
                }
                State.User owner = state.user(room.ownerUid);
                JsonObject u = new JsonObject();
                u.addProperty("uid", room.ownerUid);
                u.addProperty("currentRoomId", room.roomId);
                u.addProperty("nickname", owner != null ? owner.nick : room.name);
                u.addProperty("avatar", owner != null ? owner.avatar : "");
                users.add(u);
            }
            JsonObject answer = new JsonObject();
            answer.add("users", users);
            return answer;
        });
        routes.get("/config/activity/popups/list", r -> {
            JsonArray list = new JsonArray();
            state.feature(HomeState.class).popups.forEach(list::add);
            return list;
        });
        routes.get("/home/random/recommend", r -> {
            // the new-user guide: the busiest room that isn't the asker's own
            State.User me = r.user();
            JsonObject answer = new JsonObject();
            for (Room room : state.feature(HomeState.class).byUsers()) {
                if (me != null && room.ownerUid == me.uid) {
                    continue;
                }
                State.User owner = state.user(room.ownerUid);
                JsonObject u = new JsonObject();
                u.addProperty("uid", room.ownerUid);
                u.addProperty("currentRoomId", room.roomId);
                u.addProperty("nickname", owner != null ? owner.nick : room.name);
                u.addProperty("avatar", owner != null ? owner.avatar : "");
                u.addProperty("welcomeMsg", room.name);
                answer.addProperty("valid", true);
                answer.add("info", u);
                return answer;
            }
            answer.addProperty("valid", false);
            return answer;
        });
        routes.get("/room/host/activity/recommend", r -> {
            List<JsonObject> parties = new ArrayList<>(state.feature(HomeState.class).parties);
            int page = Math.max(1, intParam(r, "page", 1));
            int size = Math.max(1, intParam(r, "pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(parties.size(), page * size); i++) {
                list.add(parties.get(i));
            }
            return list;
        });
        routes.get("/room/host/activity/hasNew", r -> {
            long seen = longParam(r, "userTime", 0);
            for (JsonObject party : state.feature(HomeState.class).parties) {
                if (party.has("createTime") && party.get("createTime").getAsLong() > seen) {
                    return 1;
                }
            }
            return 0;
        });
        routes.get("/activity/user/channel/activityInfo", r -> {
            State.User me = r.requireUser();
            HomeState home = state.feature(HomeState.class);
            int[] draw = home.rewardDraws.computeIfAbsent(me.uid,
                    uid -> new int[]{-1, (int) (System.currentTimeMillis() / 1000) + 3 * 24 * 3600});
            JsonObject item = new JsonObject();
            item.addProperty("status", draw[0] < 0 ? 1 : 2);
            if (draw[0] >= 0) {
                item.addProperty("index", draw[0]);
            }
            item.addProperty("endTime", draw[1]);
            JsonArray percents = new JsonArray();
            home.rewardPercents.forEach(percents::add);
            item.add("percentList", percents);
            item.add("rewards", new JsonArray());
            return item;
        });
        routes.post("/activity/user/channel/lottery", r -> {
            State.User me = r.requireUser();
            HomeState home = state.feature(HomeState.class);
            int[] draw = home.rewardDraws.get(me.uid);
            if (draw == null) {
                throw new Routes.ApiError(400, "no reward to draw");
            }
            if (draw[0] < 0) {
                // the same user always lands on the same sector
                draw[0] = (int) (me.uid % home.rewardPercents.size());
            }
            JsonObject result = new JsonObject();
            result.addProperty("index", draw[0]);
            return result;
        });
    }

    /** The broadcast uri the app's IM dispatcher maps to BroadcastNotify. */
    private static final long URI_BROADCAST = 2100L;

    private static void registerBroadcasts(Routes routes, State state, ImServer im) {
        routes.get("/wallet/broadcast/getBroadcastData", r -> {
            BroadcastState b = state.feature(BroadcastState.class);
            JsonObject data = new JsonObject();
            data.addProperty("bigBroadcastAmount", b.bigAmount);
            data.addProperty("smallBroadcastAmount", b.smallAmount);
            data.addProperty("trumpetNum", 0);
            data.addProperty("delInterval", b.delInterval);
            return data;
        });
        routes.get("/wallet/broadcast/getList", r -> {
            // broadcastId 0: the newest; otherwise the ones older than that id
            long before = longParam(r, "broadcastId", 0);
            int size = Math.max(1, intParam(r, "size", 20));
            List<JsonObject> sent = state.feature(BroadcastState.class).sent;
            JsonArray list = new JsonArray();
            for (int i = sent.size() - 1; i >= 0 && list.size() < size; i--) {
                JsonObject item = sent.get(i);
                if (before <= 0 || item.get("broadcastId").getAsLong() < before) {
                    list.add(item);
                }
            }
            return list;
        });
        routes.post("/wallet/broadcast/userSendBroadcast", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            String content = body.has("content") ? body.get("content").getAsString().trim() : "";
            if (content.isEmpty()) {
                throw new Routes.ApiError(400, "empty broadcast");
            }
            int type = body.has("userBroadcastType") ? body.get("userBroadcastType").getAsInt() : 0;
            BroadcastState b = state.feature(BroadcastState.class);
            int cost = type == 1 ? b.bigAmount : b.smallAmount;
            synchronized (me) {
                if (me.coins < cost) {
                    // 11000: the app offers to recharge with this message
                    throw new Routes.ApiError(11000, "not enough coins");
                }
                me.coins -= cost;
            }
            JsonObject item = new JsonObject();
            item.addProperty("broadcastId", b.sent.size() + 1L);
            item.addProperty("content", content);
            item.addProperty("nickname", me.nick);
            item.addProperty("headPortrait", me.avatar);
            item.addProperty("jumpUid", me.uid);
            item.addProperty("jumpType", 0);
            item.addProperty("userBroadcastType", type);
            item.addProperty("circulateBroadcast", 0);
            item.addProperty("startTime", (int) (System.currentTimeMillis() / 1000));
            item.addProperty("delInterval", b.delInterval);
            b.sent.add(item);
            im.notifyAll(URI_BROADCAST, item);
            JsonObject info = new JsonObject();
            info.add("broadcast", item);
            JsonObject data = new JsonObject();
            data.addProperty("bigBroadcastAmount", b.bigAmount);
            data.addProperty("smallBroadcastAmount", b.smallAmount);
            data.addProperty("trumpetNum", 0);
            info.add("broadcastData", data);
            return info;
        });
    }

    /** The room whose game (state 1: open) has the most players, as ExploreLuckyWheelConfig; null for none. */
    private static JsonObject roomRunning(Map<Long, JsonObject> games) {
        return games.entrySet().stream().filter(e -> e.getValue().get("state").getAsInt() == 1)
                .max(Comparator.comparingInt(e -> e.getValue().getAsJsonArray("players").size()))
                .map(e -> {
                    JsonObject room = new JsonObject();
                    room.addProperty("roomId", e.getKey());
                    return room;
                }).orElse(null);
    }

    private static JsonArray roomList(List<Room> rooms, int page, int size) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, size));
        for (int i = from; i < Math.min(rooms.size(), from + Math.max(1, size)); i++) {
            Room room = rooms.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("roomId", room.roomId);
            info.addProperty("uid", room.ownerUid);
            info.addProperty("roomName", room.name);
            info.addProperty("userNum", room.userNum);
            info.addProperty("country", room.country);
            info.addProperty("roomNo", room.roomId);
            list.add(info);
        }
        return list;
    }

    private static int intParam(Routes.Request r, String name, int def) {
        return (int) longParam(r, name, def);
    }

    private static long longParam(Routes.Request r, String name, long def) {
        try {
            String v = r.query(name);
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
