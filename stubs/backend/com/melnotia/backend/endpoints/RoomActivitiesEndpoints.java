// Stand-in for the app's own server (not a library): the endpoints of room
// activities: the big-winner seat game, ludo games and the ludo square, room votes (the
// tally counts the vote gift sent to each competitor through the gift endpoint), red packages,
// fans clubs (regiments) and the room streak tasks (flow tasks, driven by the gifts sent in the
// room). Everything is kept in memory and computed from the requests.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class RoomActivitiesEndpoints implements Endpoints {

    /** Not enough coins: the app offers its recharge page. */
    public static final int CODE_NOT_ENOUGH = 11000;
    /** A ludo game is already open in the room. */
    public static final int CODE_LUDO_EXISTS = 13006;

    public static final long URI_BIGWINNER_STATE = 130033L;
    public static final long URI_BIGWINNER_ROUND = 130034L;
    public static final long URI_VOTE = 120023L;
    public static final long URI_RED_PACKAGE = 130001L;
    public static final long URI_FLOW_TASK = 130003L;

    /** Gold given by the room streak tasks 1 to 3 and the gift value each needs. */
    static final long[] FLOW_TASK_GOAL = {1000, 5000, 20000};
    static final long[] FLOW_TASK_REWARD = {50, 200, 1000};

    public static final class ActivitiesState {
        final AtomicLong ids = new AtomicLong(1000);
        final Random random = new Random(13);
        final Map<Long, JsonObject> bigWinner = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> bigWinnerLog = new ConcurrentHashMap<>();
        final Map<Long, Long> bigWinnerWon = new ConcurrentHashMap<>();
        final Map<Long, Ludo> ludo = new ConcurrentHashMap<>();
        final Map<Long, Long> ludoWon = new ConcurrentHashMap<>();
        final Map<Long, Vote> votes = new ConcurrentHashMap<>();
        final Map<Long, List<RedPack>> packs = new ConcurrentHashMap<>();
        final Map<Long, Club> clubs = new ConcurrentHashMap<>();
        final Map<Long, Long> wornMedal = new ConcurrentHashMap<>();
        /** Per room and user: the streak tasks already claimed. */
        final Map<String, Integer> flowClaimed = new ConcurrentHashMap<>();
    }

    static final class Ludo {
        long gameId;
        long starterUid;
        int state;
        int amount;
        final Map<Integer, Long> players = new TreeMap<>();
    }

    static final class Vote {
        long gameId;
        int state = 3;
        long giftId;
        int perVoteNum;
        long endAt;
        int sentFrom;
        final List<Long> uids = new ArrayList<>();
    }

    static final class RedPack {
        long packId;
        long roomId;
        long senderUid;
        String remark;
        long closeAt;
        final List<Long> shares = new ArrayList<>();
        final Map<Long, Long> drawn = new LinkedHashMap<>();
    }

    static final class Club {
        final long hostUid;
        String name;
        final Map<Long, Long> members = new LinkedHashMap<>();
        final Map<Long, Long> intimacy = new ConcurrentHashMap<>();

        Club(long hostUid) {
            this.hostUid = hostUid;
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        ActivitiesState a = state.feature(ActivitiesState.class);
        registerBigWinner(routes, state, im, a);
        registerLudo(routes, state, a);
        registerVote(routes, state, im, a);
        registerRedPackage(routes, state, im, a);
        registerRegiment(routes, state, a);
        registerFlowTask(routes, state, im, a);
    }

    // ---- big winner ----

    private void registerBigWinner(Routes routes, State state, ImServer im, ActivitiesState a) {
        routes.get("/activity/game/bigwinner/get", r -> {
            State.User user = r.requireUser();
            JsonObject data = new JsonObject();
            JsonObject game = a.bigWinner.get(roomOf(state, user));
            data.add("game", game == null || game.get("state").getAsInt() == 3 ? JsonNull.INSTANCE : game);
            data.add("levelAmount", numbers(100, 500, 1000));
            return data;
        });
        routes.post("/activity/game/bigwinner/create", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(state, user);
            if (ownerOf(state, roomId) != user.uid) {
                throw new Routes.ApiError(403, "only the room owner can create the game");
            }
            JsonObject game = new JsonObject();
            game.addProperty("gameId", a.ids.incrementAndGet());
            game.addProperty("consumeAmount", r.jsonObject().get("consumeAmount").getAsInt());
            game.addProperty("state", 1);
            game.add("players", new JsonArray());
            a.bigWinner.put(roomId, game);
            notifyState(im, roomId, game);
            return game;
        });
        routes.post("/activity/game/bigwinner/apply", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(state, user);
            JsonObject game = openGame(a, roomId, r);
            synchronized (game) {
                JsonArray players = game.getAsJsonArray("players");
                if (indexOf(players, user.uid) >= 0) {
                    return new JsonObject();
                }
                if (players.size() >= 8) {
                    throw new Routes.ApiError(400, "the seats are full");
                }
                charge(state, user, game.get("consumeAmount").getAsLong());
                JsonObject player = new JsonObject();
                player.addProperty("uid", user.uid);
                player.addProperty("avatar", user.avatar);
                player.addProperty("nickname", user.nick);
                players.add(player);
            }
            notifyState(im, roomId, game);
            return new JsonObject();
        });
        routes.post("/activity/game/bigwinner/leave", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(state, user);
            JsonObject game = openGame(a, roomId, r);
            synchronized (game) {
                JsonArray players = game.getAsJsonArray("players");
                int index = indexOf(players, user.uid);
                if (index >= 0) {
                    players.remove(index);
                    credit(state, user, game.get("consumeAmount").getAsLong());
                }
            }
            notifyState(im, roomId, game);
            return new JsonObject();
        });
        routes.post("/activity/game/bigwinner/cancel", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(state, user);
            JsonObject game = openGame(a, roomId, r);
            if (ownerOf(state, roomId) != user.uid) {
                throw new Routes.ApiError(403, "only the room owner can close the game");
            }
            synchronized (game) {
                for (JsonElement p : game.getAsJsonArray("players")) {
                    credit(state, state.user(p.getAsJsonObject().get("uid").getAsLong()), game.get("consumeAmount").getAsLong());
                }
                game.add("players", new JsonArray());
                game.addProperty("state", 3);
            }
            notifyState(im, roomId, game);
            return new JsonObject();
        });
        // One round: the stakes make the pool and one seated player, drawn at random, wins it.
        routes.post("/activity/game/bigwinner/start", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(state, user);
            JsonObject game = openGame(a, roomId, r);
            if (ownerOf(state, roomId) != user.uid) {
                throw new Routes.ApiError(403, "only the room owner can start");
            }
            JsonArray results = new JsonArray();
            synchronized (game) {
                JsonArray players = game.getAsJsonArray("players");
                if (players.size() < 2) {
                    throw new Routes.ApiError(400, "at least two players are needed");
                }
                long stake = game.get("consumeAmount").getAsLong();
                long pool = stake * players.size();
                int winner = a.random.nextInt(players.size());
                for (int i = 0; i < players.size(); i++) {
                    JsonObject p = players.get(i).getAsJsonObject();
                    long uid = p.get("uid").getAsLong();
                    long amount = i == winner ? pool : 0;
                    credit(state, state.user(uid), amount);
                    a.bigWinnerWon.merge(uid, amount, Long::sum);
                    JsonObject result = new JsonObject();
                    result.addProperty("uid", uid);
                    result.addProperty("avatar", p.get("avatar").getAsString());
                    result.addProperty("nickname", p.get("nickname").getAsString());
                    result.addProperty("amount", amount);
                    result.add("reward", reward("Gold", amount));
                    results.add(result);
                    JsonObject log = new JsonObject();
                    log.addProperty("gameId", game.get("gameId").getAsLong());
                    log.addProperty("createTime", System.currentTimeMillis() / 1000);
                    log.addProperty("consumeAmount", stake);
                    log.addProperty("amount", amount);
                    log.addProperty("win", amount > 0);
                    a.bigWinnerLog.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(0, log);
                }
                game.add("players", new JsonArray());
            }
            JsonObject round = new JsonObject();
            round.addProperty("gameId", game.get("gameId").getAsLong());
            round.add("results", results);
            im.notifyRoom(roomId, URI_BIGWINNER_ROUND, round);
            notifyState(im, roomId, game);
            return new JsonObject();
        });
        routes.get("/activity/game/bigwinner/log", r -> {
            State.User user = r.requireUser();
            JsonArray list = new JsonArray();
            for (JsonObject log : a.bigWinnerLog.getOrDefault(user.uid, new ArrayList<>())) {
                list.add(log);
            }
            return list;
        });
        routes.get("/activity/game/bigwinner/rank", r -> {
            r.requireUser();
            JsonArray list = new JsonArray();
            int rank = 1;
            for (Map.Entry<Long, Long> e : sortedByValue(a.bigWinnerWon)) {
                State.User u = state.user(e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("rank", rank++);
                row.addProperty("uid", e.getKey());
                row.addProperty("avatar", u == null ? "" : u.avatar);
                row.addProperty("nickname", u == null ? "" : u.nick);
                row.addProperty("amount", e.getValue());
                list.add(row);
            }
            return list;
        });
    }

    private static JsonObject openGame(ActivitiesState a, long roomId, Routes.Request r) throws Routes.ApiError {
        JsonObject game = a.bigWinner.get(roomId);
        JsonObject body = r.jsonObject();
        if (game == null || game.get("state").getAsInt() == 3
                || (body.has("gameId") && body.get("gameId").getAsLong() != game.get("gameId").getAsLong())) {
            throw new Routes.ApiError(404, "the game is over");
        }
        return game;
    }

    private static void notifyState(ImServer im, long roomId, JsonObject game) {
        JsonObject notify = new JsonObject();
        notify.add("game", game);
        im.notifyRoom(roomId, URI_BIGWINNER_STATE, notify);
    }

    // ---- ludo ----

    private void registerLudo(Routes routes, State state, ActivitiesState a) {
        routes.get("/activity/game/ludo/info", r -> {
            State.User user = r.requireUser();
            long roomId = r.query("roomId") == null ? roomOf(state, user) : Long.parseLong(r.query("roomId"));
            return ludoInfo(state, a, user, a.ludo.get(roomId));
        });
        routes.post("/activity/game/ludo/create", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.has("roomId") ? body.get("roomId").getAsLong() : roomOf(state, user);
            Ludo game;
            synchronized (a.ludo) {
                Ludo old = a.ludo.get(roomId);
                if (old != null && old.state != 4) {
                    throw new Routes.ApiError(CODE_LUDO_EXISTS, "a game is already open in this room");
                }
                int gold = body.has("gold") ? body.get("gold").getAsInt() : 0;
                charge(state, user, gold);
                game = new Ludo();
                game.gameId = a.ids.incrementAndGet();
                game.starterUid = user.uid;
                game.state = 1;
                game.amount = gold;
                int camp = 1;
                JsonElement seats = body.get("seats");
                if (seats != null && seats.isJsonArray() && seats.getAsJsonArray().size() > 0) {
                    camp = seats.getAsJsonArray().get(0).getAsInt();
                }
                game.players.put(camp, user.uid);
                a.ludo.put(roomId, game);
            }
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/join", r -> {
            State.User user = r.requireUser();
            Ludo game = ludoGame(a, r);
            int camp = r.jsonObject().get("camp").getAsInt();
            synchronized (game) {
                if (game.state != 1) {
                    throw new Routes.ApiError(400, "the game has started");
                }
                if (camp < 1 || camp > 4 || game.players.containsKey(camp)) {
                    throw new Routes.ApiError(400, "this seat is taken");
                }
                if (!game.players.containsValue(user.uid)) {
                    charge(state, user, game.amount);
                    game.players.put(camp, user.uid);
                }
            }
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/start", r -> {
            State.User user = r.requireUser();
            Ludo game = ludoGame(a, r);
            synchronized (game) {
                if (game.starterUid != user.uid) {
                    throw new Routes.ApiError(403, "only the starter can start");
                }
                if (game.players.size() < 2) {
                    throw new Routes.ApiError(400, "at least two players are needed");
                }
                game.state = 2;
            }
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/exit", r -> {
            State.User user = r.requireUser();
            Ludo game = ludoGame(a, r);
            removePlayer(state, game, user.uid);
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/kick", r -> {
            State.User user = r.requireUser();
            Ludo game = ludoGame(a, r);
            if (game.starterUid != user.uid) {
                throw new Routes.ApiError(403, "only the starter can remove players");
            }
            removePlayer(state, game, r.jsonObject().get("uid").getAsLong());
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/close", r -> {
            State.User user = r.requireUser();
            Ludo game = ludoGame(a, r);
            synchronized (game) {
                if (game.state == 1) {
                    for (Long uid : new ArrayList<>(game.players.values())) {
                        credit(state, state.user(uid), game.amount);
                    }
                }
                game.state = 4;
            }
            return ludoInfo(state, a, user, game);
        });
        routes.post("/activity/game/ludo/cancel/auto", r -> ludoInfo(state, a, r.requireUser(), ludoGame(a, r)));
        routes.get("/activity/game/ludo/square/hot", r -> {
            r.requireUser();
            RoomCoreEndpoints.RoomCoreState core = state.feature(RoomCoreEndpoints.RoomCoreState.class);
            JsonArray games = new JsonArray();
            for (Map.Entry<Long, Ludo> e : a.ludo.entrySet()) {
                Ludo game = e.getValue();
                if (game.state == 4) {
                    continue;
                }
                RoomCoreEndpoints.RoomCore room = core.rooms.get(e.getKey());
                JsonObject item = new JsonObject();
                item.addProperty("roomId", e.getKey());
                item.addProperty("roomNum", e.getKey());
                item.addProperty("roomName", room == null ? "" : room.name);
                item.addProperty("roomCoverUrl", "");
                item.addProperty("roomCountryIcon", "");
                item.addProperty("golds", (long) game.amount * game.players.size());
                item.addProperty("roomUserNum", game.players.size());
                item.addProperty("status", game.state == 1 ? 1 : 2);
                games.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("games", games);
            return data;
        });
        routes.get("/activity/game/ludo/square/rank/daily", r -> {
            State.User user = r.requireUser();
            JsonArray rank = new JsonArray();
            JsonObject mine = rankItem(state, user.uid, 0, a.ludoWon.getOrDefault(user.uid, 0L));
            int n = 1;
            for (Map.Entry<Long, Long> e : sortedByValue(a.ludoWon)) {
                JsonObject item = rankItem(state, e.getKey(), n, e.getValue());
                if (e.getKey() == user.uid) {
                    mine = item;
                }
                rank.add(item);
                n++;
            }
            JsonObject data = new JsonObject();
            data.add("rank", rank);
            data.addProperty("rule", "The players who won the most gold today.");
            data.add("item", mine);
            return data;
        });
        routes.get("/activity/game/ludo/square/star", r -> {
            r.requireUser();
            JsonArray top = new JsonArray();
            int n = 1;
            for (Map.Entry<Long, Long> e : sortedByValue(a.ludoWon)) {
                if (n > 3) {
                    break;
                }
                top.add(rankItem(state, e.getKey(), n++, e.getValue()));
            }
            JsonArray days = new JsonArray();
            if (top.size() > 0) {
                JsonObject day = new JsonObject();
                day.addProperty("dailySeconds", System.currentTimeMillis() / 1000);
                day.add("rank", top);
                days.add(day);
            }
            JsonObject data = new JsonObject();
            data.add("dailyRank", days);
            data.addProperty("rule", "The top three players of each day.");
            return data;
        });
    }

    private static Ludo ludoGame(ActivitiesState a, Routes.Request r) throws Routes.ApiError {
        long gameId = r.jsonObject().has("gameId") ? r.jsonObject().get("gameId").getAsLong() : 0;
        for (Ludo game : a.ludo.values()) {
            if (game.gameId == gameId) {
                return game;
            }
        }
        throw new Routes.ApiError(404, "no such game");
    }

    private static void removePlayer(State state, Ludo game, long uid) {
        synchronized (game) {
            Integer camp = null;
            for (Map.Entry<Integer, Long> e : game.players.entrySet()) {
                if (e.getValue() == uid) {
                    camp = e.getKey();
                }
            }
            if (camp != null) {
                game.players.remove(camp);
                if (game.state == 1) {
                    credit(state, state.user(uid), game.amount);
                }
            }
        }
    }

    private static JsonObject ludoInfo(State state, ActivitiesState a, State.User viewer, Ludo game) {
        JsonObject info = new JsonObject();
        info.addProperty("balance", viewer.coins);
        info.addProperty("ticketBalance", 0);
        info.addProperty("useTicket", false);
        info.addProperty("todayIncome", a.ludoWon.getOrDefault(viewer.uid, 0L));
        info.add("seats", numbers(1, 2, 3, 4));
        JsonObject config = new JsonObject();
        config.add("goldList", numbers(0, 10, 50, 100));
        info.add("config", config);
        JsonObject map = new JsonObject();
        if (game != null) {
            synchronized (game) {
                info.addProperty("gameId", game.gameId);
                info.addProperty("starterUid", game.starterUid);
                info.addProperty("state", game.state);
                info.addProperty("amount", game.amount);
                info.addProperty("totalAmount", (long) game.amount * game.players.size());
                for (Map.Entry<Integer, Long> e : game.players.entrySet()) {
                    State.User u = state.user(e.getValue());
                    JsonObject player = new JsonObject();
                    player.addProperty("uid", e.getValue());
                    player.addProperty("nick", u == null ? "" : u.nick);
                    player.addProperty("avatar", u == null ? "" : u.avatar);
                    player.addProperty("camp", e.getKey());
                    map.add(String.valueOf(e.getKey()), player);
                }
            }
        }
        info.add("playerMap", map);
        return info;
    }

    private static JsonObject rankItem(State state, long uid, int rank, long amount) {
        State.User u = state.user(uid);
        JsonObject item = new JsonObject();
        item.addProperty("rank", rank);
        item.addProperty("uid", uid);
        item.addProperty("nick", u == null ? "" : u.nick);
        item.addProperty("avatar", u == null ? "" : u.avatar);
        item.addProperty("amount", amount);
        return item;
    }

    // ---- vote ----

    private void registerVote(Routes routes, State state, ImServer im, ActivitiesState a) {
        routes.get("/room/game/vote/get", r -> {
            State.User user = r.requireUser();
            long roomId = r.query("roomId") == null ? roomOf(state, user) : Long.parseLong(r.query("roomId"));
            return voteInfo(state, a, roomId, user);
        });
        routes.post("/room/game/vote/create", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("roomId").getAsLong();
            JsonArray uids = body.getAsJsonArray("uidList");
            if (uids == null || uids.size() < 2) {
                throw new Routes.ApiError(400, "at least two competitors are needed");
            }
            Vote vote = a.votes.computeIfAbsent(roomId, k -> new Vote());
            synchronized (vote) {
                if (vote.state == 2 && !expired(vote)) {
                    throw new Routes.ApiError(400, "a vote is running");
                }
                vote.gameId = a.ids.incrementAndGet();
                vote.state = 2;
                vote.giftId = body.get("voteGiftId").getAsLong();
                vote.perVoteNum = body.get("perVoteNum").getAsInt();
                int seconds = body.get("endAfterSecond").getAsInt();
                vote.endAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
                vote.sentFrom = state.feature(WalletEndpoints.WalletState.class).sent.size();
                vote.uids.clear();
                for (JsonElement uid : uids) {
                    vote.uids.add(uid.getAsLong());
                }
            }
            notifyVote(state, im, a, roomId);
            return new JsonObject();
        });
        routes.post("/room/game/vote/finish", r -> {
            State.User user = r.requireUser();
            long roomId = r.jsonObject().get("roomId").getAsLong();
            Vote vote = a.votes.get(roomId);
            if (vote == null || vote.state != 2) {
                throw new Routes.ApiError(400, "no vote is running");
            }
            vote.state = 3;
            notifyVote(state, im, a, roomId);
            return new JsonObject();
        });
    }

    private static boolean expired(Vote vote) {
        return vote.endAt > 0 && System.currentTimeMillis() >= vote.endAt;
    }

    private static void notifyVote(State state, ImServer im, ActivitiesState a, long roomId) {
        JsonObject info = voteInfo(state, a, roomId, null);
        JsonObject notify = new JsonObject();
        notify.add("gameId", info.get("gameId"));
        notify.add("state", info.get("state"));
        notify.add("rankList", info.get("rankList"));
        im.notifyRoom(roomId, URI_VOTE, notify);
    }

    /** The tally: each vote gift sent to a competitor since the vote began counts its number. */
    private static JsonObject voteInfo(State state, ActivitiesState a, long roomId, State.User viewer) {
        Vote vote = a.votes.get(roomId);
        JsonObject info = new JsonObject();
        JsonObject config = new JsonObject();
        JsonObject gift = new JsonObject();
        gift.addProperty("gid", 1);
        gift.addProperty("picture", "/gift/1.png");
        config.add("voteDefaultGift", gift);
        config.add("perVoteNumList", numbers(1, 5, Integer.MAX_VALUE));
        config.add("endAfterSecondList", numbers(0, 300, 600));
        info.add("voteConfig", config);
        boolean owner = viewer != null && ownerOf(state, roomId) == viewer.uid;
        info.addProperty("canFinish", owner);
        info.addProperty("userControl", owner);
        JsonArray rankList = new JsonArray();
        if (vote == null) {
            info.addProperty("gameId", 0);
            info.addProperty("state", 3);
            info.add("rankList", rankList);
            return info;
        }
        synchronized (vote) {
            if (vote.state == 2 && expired(vote)) {
                vote.state = 3;
            }
            Map<Long, Long> tally = new LinkedHashMap<>();
            for (Long uid : vote.uids) {
                tally.put(uid, 0L);
            }
            long mine = 0;
            List<JsonObject> sent = state.feature(WalletEndpoints.WalletState.class).sent;
            for (int i = vote.sentFrom; i < sent.size(); i++) {
                JsonObject g = sent.get(i);
                if (g.get("iGiftId").getAsLong() != vote.giftId) {
                    continue;
                }
                int num = g.get("iGiftNum").getAsInt();
                for (JsonElement tid : g.getAsJsonArray("vTids")) {
                    if (tally.containsKey(tid.getAsLong())) {
                        tally.merge(tid.getAsLong(), (long) num, Long::sum);
                        if (viewer != null && g.get("senderUid").getAsLong() == viewer.uid) {
                            mine += num;
                        }
                    }
                }
            }
            for (Map.Entry<Long, Long> e : sortedByValue(tally)) {
                State.User u = state.user(e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("uid", e.getKey());
                row.addProperty("nick", u == null ? "" : u.nick);
                row.addProperty("avatar", u == null ? "" : u.avatar);
                row.addProperty("num", e.getValue());
                rankList.add(row);
            }
            info.addProperty("gameId", vote.gameId);
            info.addProperty("state", vote.state);
            info.addProperty("voteGiftId", vote.giftId);
            info.addProperty("perVoteNum", vote.perVoteNum);
            info.addProperty("countDown", vote.endAt > 0 ? Math.max(0, (vote.endAt - System.currentTimeMillis()) / 1000) : 0);
            info.addProperty("myVote", mine);
            info.add("rankList", rankList);
        }
        return info;
    }

    // ---- red packages ----

    private void registerRedPackage(Routes routes, State state, ImServer im, ActivitiesState a) {
        routes.get("/activity/luckyGold/config", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.add("quantityList", numbers(5, 10, 20));
            data.add("amountList", numbers(100, 500, 1000));
            return data;
        });
        // The gold is split at random into quantity shares of at least 1; the package can be
        // grabbed until its countdown (leaveSecond) runs out.
        routes.post("/activity/luckyGold/send", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("roomId").getAsLong();
            int quantity = body.get("quantity").getAsInt();
            long amount = body.get("amount").getAsLong();
            if (quantity < 1 || amount < quantity) {
                throw new Routes.ApiError(400, "each share needs at least 1 gold");
            }
            charge(state, user, amount);
            RedPack pack = new RedPack();
            pack.packId = a.ids.incrementAndGet();
            pack.roomId = roomId;
            pack.senderUid = user.uid;
            pack.remark = body.has("remark") && !body.get("remark").isJsonNull() ? body.get("remark").getAsString() : "";
            pack.closeAt = System.currentTimeMillis() + 60000;
            long left = amount;
            for (int i = quantity; i > 1; i--) {
                long share = 1 + (long) (a.random.nextDouble() * (2.0 * left / i - 1));
                share = Math.min(share, left - (i - 1));
                pack.shares.add(share);
                left -= share;
            }
            pack.shares.add(left);
            a.packs.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>()).add(pack);
            JsonObject notify = new JsonObject();
            notify.add("luckyGoldInfo", packJson(state, pack, user.uid));
            im.notifyRoom(roomId, URI_RED_PACKAGE, notify);
            return String.valueOf(pack.packId);
        });
        routes.get("/activity/luckyGold/list", r -> {
            State.User user = r.requireUser();
            JsonArray list = new JsonArray();
            for (RedPack pack : a.packs.getOrDefault(Long.parseLong(r.query("roomId")), new ArrayList<>())) {
                list.add(packJson(state, pack, user.uid));
            }
            return list;
        });
        routes.post("/activity/luckyGold/draw", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long packId = body.get("packId").getAsLong();
            RedPack pack = null;
            for (RedPack p : a.packs.getOrDefault(body.get("roomId").getAsLong(), new ArrayList<>())) {
                if (p.packId == packId) {
                    pack = p;
                }
            }
            if (pack == null) {
                throw new Routes.ApiError(404, "no such red package");
            }
            synchronized (pack) {
                if (System.currentTimeMillis() > pack.closeAt) {
                    throw new Routes.ApiError(400, "the red package has expired");
                }
                if (!pack.drawn.containsKey(user.uid) && pack.drawn.size() < pack.shares.size()) {
                    long share = pack.shares.get(pack.drawn.size());
                    pack.drawn.put(user.uid, share);
                    credit(state, user, share);
                }
                State.User sender = state.user(pack.senderUid);
                JsonObject result = new JsonObject();
                result.addProperty("packId", pack.packId);
                result.addProperty("avatar", sender == null ? "" : sender.avatar);
                result.addProperty("nick", sender == null ? "" : sender.nick);
                result.addProperty("remark", pack.remark);
                result.addProperty("status", pack.drawn.containsKey(user.uid) ? 2 : 3);
                if (pack.drawn.containsKey(user.uid)) {
                    result.addProperty("drawAmount", pack.drawn.get(user.uid));
                }
                result.addProperty("drawNum", pack.drawn.size());
                result.addProperty("luckyGoldNum", pack.shares.size());
                JsonArray details = new JsonArray();
                for (Map.Entry<Long, Long> e : pack.drawn.entrySet()) {
                    State.User u = state.user(e.getKey());
                    JsonObject d = new JsonObject();
                    d.addProperty("uid", e.getKey());
                    d.addProperty("nick", u == null ? "" : u.nick);
                    d.addProperty("avatar", u == null ? "" : u.avatar);
                    d.addProperty("drawAmount", e.getValue());
                    details.add(d);
                }
                result.add("drawDetailList", details);
                return result;
            }
        });
    }

    private static JsonObject packJson(State state, RedPack pack, long viewer) {
        State.User sender = state.user(pack.senderUid);
        JsonObject json = new JsonObject();
        synchronized (pack) {
            json.addProperty("packId", pack.packId);
            json.addProperty("roomId", pack.roomId);
            json.addProperty("uid", pack.senderUid);
            json.addProperty("avatar", sender == null ? "" : sender.avatar);
            json.addProperty("nick", sender == null ? "" : sender.nick);
            int status = pack.drawn.containsKey(viewer) ? 2 : pack.drawn.size() >= pack.shares.size() ? 3 : 1;
            json.addProperty("status", status);
            json.addProperty("leaveSecond", Math.max(0, (pack.closeAt - System.currentTimeMillis() + 999) / 1000));
        }
        return json;
    }

    // ---- fans clubs ----

    private void registerRegiment(Routes routes, State state, ActivitiesState a) {
        routes.get("/activity/fansGroup/info", r -> {
            State.User user = r.requireUser();
            Club club = club(state, a, Long.parseLong(r.query("hostUid")));
            return regimentInfo(state, club, user);
        });
        routes.post("/activity/fansGroup/join", r -> {
            State.User user = r.requireUser();
            Club club = club(state, a, r.jsonObject().get("hostUid").getAsLong());
            if (club.hostUid == user.uid) {
                throw new Routes.ApiError(400, "a host can't join their own club");
            }
            synchronized (club) {
                club.members.putIfAbsent(user.uid, System.currentTimeMillis() / 1000);
                club.intimacy.putIfAbsent(user.uid, 0L);
            }
            return new JsonObject();
        });
        routes.post("/activity/fansGroup/exit", r -> {
            State.User user = r.requireUser();
            Club club = club(state, a, r.jsonObject().get("hostUid").getAsLong());
            synchronized (club) {
                club.members.remove(user.uid);
                club.intimacy.remove(user.uid);
            }
            a.wornMedal.remove(user.uid, club.hostUid);
            return new JsonObject();
        });
        routes.get("/activity/fansGroup/config", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("limitLength", 10);
            data.addProperty("ruleText", "A club name has 1 to 10 characters.");
            return data;
        });
        routes.post("/activity/fansGroup/name/update", r -> {
            State.User user = r.requireUser();
            JsonElement name = r.jsonObject().get("name");
            String text = name == null || name.isJsonNull() ? "" : name.getAsString().trim();
            if (text.isEmpty() || text.length() > 10) {
                throw new Routes.ApiError(400, "a club name has 1 to 10 characters");
            }
            club(state, a, user.uid).name = text;
            return new JsonObject();
        });
        routes.post("/activity/fansGroup/medal/wear", r -> {
            State.User user = r.requireUser();
            long hostUid = r.jsonObject().get("hostUid").getAsLong();
            if (!club(state, a, hostUid).members.containsKey(user.uid)) {
                throw new Routes.ApiError(400, "join the club first");
            }
            a.wornMedal.put(user.uid, hostUid);
            return new JsonObject();
        });
        routes.post("/activity/fansGroup/medal/cancel", r -> {
            State.User user = r.requireUser();
            a.wornMedal.remove(user.uid, r.jsonObject().get("hostUid").getAsLong());
            return new JsonObject();
        });
        routes.get("/activity/fansGroup/my", r -> {
            State.User user = r.requireUser();
            Club mine = club(state, a, user.uid);
            JsonObject data = new JsonObject();
            data.addProperty("groupOwner", true);
            JsonObject group = new JsonObject();
            group.addProperty("avatar", user.avatar);
            group.addProperty("name", mine.name);
            group.addProperty("rank", clubRank(a, mine));
            group.addProperty("gapValue", clubGap(a, mine));
            group.addProperty("intimacyValue", clubValue(mine));
            group.addProperty("fansNum", mine.members.size());
            data.add("groupInfo", group);
            boolean guards = false;
            JsonArray recommend = new JsonArray();
            for (Club club : a.clubs.values()) {
                if (club.members.containsKey(user.uid)) {
                    guards = true;
                } else if (club.hostUid != user.uid) {
                    recommend.add(fansGroup(state, a, club, user.uid));
                }
            }
            data.addProperty("hasGroup", guards);
            data.add("recommendList", recommend);
            return data;
        });
        routes.get("/activity/fansGroup/guard/list", r -> {
            State.User user = r.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (Club club : a.clubs.values()) {
                if (club.members.containsKey(user.uid)) {
                    rows.add(fansGroup(state, a, club, user.uid));
                }
            }
            return page(rows, intQuery(r, "page", 1), intQuery(r, "pageSize", 20));
        });
        routes.get("/activity/fansGroup/member/rank", r -> {
            State.User user = r.requireUser();
            Club club = club(state, a, Long.parseLong(r.query("hostUid")));
            List<JsonObject> rows = new ArrayList<>();
            JsonObject myRank = new JsonObject();
            myRank.addProperty("rank", 0);
            myRank.addProperty("uid", user.uid);
            myRank.addProperty("nick", user.nick);
            myRank.addProperty("avatar", user.avatar);
            myRank.addProperty("amount", 0);
            int n = 1;
            for (Map.Entry<Long, Long> e : sortedByValue(club.intimacy)) {
                JsonObject row = rankItem(state, e.getKey(), n++, e.getValue());
                if (e.getKey() == user.uid) {
                    myRank = row;
                }
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("banner", "");
            data.addProperty("endTime", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
            data.add("myRank", myRank);
            data.add("rankList", page(rows, intQuery(r, "page", 1), intQuery(r, "pageSize", 20)));
            return data;
        });
    }

    /** Every user is a host with a club (named after them until renamed). */
    private static Club club(State state, ActivitiesState a, long hostUid) throws Routes.ApiError {
        State.User host = state.user(hostUid);
        if (host == null) {
            throw new Routes.ApiError(404, "no such host");
        }
        return a.clubs.computeIfAbsent(hostUid, uid -> {
            Club club = new Club(uid);
            club.name = host.nick + "'s club";
            return club;
        });
    }

    private static long clubValue(Club club) {
        long sum = 0;
        for (long v : club.intimacy.values()) {
            sum += v;
        }
        return sum + club.members.size() * 10L;
    }

    private static int clubRank(ActivitiesState a, Club club) {
        int rank = 1;
        for (Club other : a.clubs.values()) {
            if (clubValue(other) > clubValue(club)) {
                rank++;
            }
        }
        return rank;
    }

    /** How much the club lacks to pass the next one up (0 for the first). */
    private static long clubGap(ActivitiesState a, Club club) {
        long gap = 0;
        for (Club other : a.clubs.values()) {
            long diff = clubValue(other) - clubValue(club);
            if (diff > 0 && (gap == 0 || diff + 1 < gap)) {
                gap = diff + 1;
            }
        }
        return gap;
    }

    private static JsonObject fansGroup(State state, ActivitiesState a, Club club, long viewer) {
        State.User host = state.user(club.hostUid);
        JsonObject g = new JsonObject();
        g.addProperty("hostUid", club.hostUid);
        g.addProperty("avatar", host == null ? "" : host.avatar);
        g.addProperty("name", club.name);
        Long joined = club.members.get(viewer);
        g.addProperty("createTime", joined == null ? 0 : joined);
        g.addProperty("wear", Long.valueOf(club.hostUid).equals(a.wornMedal.get(viewer)));
        return g;
    }

    private static JsonObject regimentInfo(State state, Club club, State.User viewer) {
        ActivitiesState a = state.feature(ActivitiesState.class);
        State.User host = state.user(club.hostUid);
        JsonObject info = new JsonObject();
        info.addProperty("authHost", true);
        info.addProperty("joined", club.members.containsKey(viewer.uid));
        JsonObject hostInfo = new JsonObject();
        hostInfo.addProperty("hostUid", club.hostUid);
        hostInfo.addProperty("hostAvatar", host == null ? "" : host.avatar);
        hostInfo.addProperty("groupName", club.name);
        hostInfo.addProperty("gapValue", clubGap(a, club));
        hostInfo.addProperty("groupRank", clubRank(a, club));
        hostInfo.addProperty("groupIntimacyValue", clubValue(club));
        hostInfo.addProperty("groupFansNum", club.members.size());
        info.add("fansGroupHostInfo", hostInfo);
        if (club.members.containsKey(viewer.uid)) {
            long value = club.intimacy.getOrDefault(viewer.uid, 0L);
            int level = (int) (value / 100) + 1;
            int rank = 1;
            for (long v : club.intimacy.values()) {
                if (v > value) {
                    rank++;
                }
            }
            JsonObject me = new JsonObject();
            me.addProperty("userAvatar", viewer.avatar);
            me.addProperty("userLevel", level);
            me.addProperty("nextLevel", level + 1);
            me.addProperty("userRank", rank);
            me.addProperty("fullLevel", false);
            me.addProperty("userIntimacyValue", value % 100);
            me.addProperty("nextLevelNeedValue", 100);
            JsonArray tasks = new JsonArray();
            tasks.add(task("Visit the host", "See the host's page", 1, String.valueOf(club.hostUid)));
            tasks.add(task("Send a gift", "Send the host any gift", 4, String.valueOf(club.hostUid)));
            me.add("taskList", tasks);
            info.add("fansGroupUserInfo", me);
        }
        return info;
    }

    private static JsonObject task(String name, String desc, int jumpType, String jumpValue) {
        JsonObject t = new JsonObject();
        t.addProperty("taskName", name);
        t.addProperty("taskDesc", desc);
        t.addProperty("actionDesc", "+10");
        t.addProperty("actionName", "Go");
        t.addProperty("finish", false);
        t.addProperty("jumpType", jumpType);
        t.addProperty("jumpValue", jumpValue);
        return t;
    }

    // ---- room streak tasks ----

    private void registerFlowTask(Routes routes, State state, ImServer im, ActivitiesState a) {
        routes.get("/activity/flowTask/progress", r -> {
            State.User user = r.requireUser();
            long roomId = Long.parseLong(r.query("roomId"));
            long value = roomGiftValue(state, roomId);
            int done = tasksDone(value);
            int claimed = a.flowClaimed.getOrDefault(roomId + ":" + user.uid, 0);
            JsonObject data = new JsonObject();
            if (claimed < done) {
                data.addProperty("taskPos", claimed + 1);
                data.addProperty("percent", 100);
                data.addProperty("status", 1);
                data.addProperty("leaveTime", 60);
            } else if (done < FLOW_TASK_GOAL.length) {
                data.addProperty("taskPos", done + 1);
                data.addProperty("percent", percent(value, done));
                data.addProperty("status", 2);
            } else {
                data.addProperty("taskPos", 0);
                data.addProperty("percent", 100);
                data.addProperty("status", 0);
            }
            return data;
        });
        routes.get("/activity/flowTask/detail", r -> {
            r.requireUser();
            long roomId = Long.parseLong(r.query("roomId"));
            long value = roomGiftValue(state, roomId);
            int done = tasksDone(value);
            JsonArray list = new JsonArray();
            for (int i = 0; i < FLOW_TASK_GOAL.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("taskPos", i + 1);
                t.addProperty("status", i < done ? 2 : 1);
                t.addProperty("percent", i < done ? 100 : i == done ? percent(value, i) : 0);
                JsonArray rewards = new JsonArray();
                rewards.add(reward("Gold", FLOW_TASK_REWARD[i]));
                t.add("rewardList", rewards);
                JsonArray ranking = new JsonArray();
                if (i < done) {
                    for (Map.Entry<Long, Long> e : roomSenders(state, roomId)) {
                        if (ranking.size() == 3) {
                            break;
                        }
                        ranking.add(rankItem(state, e.getKey(), ranking.size() + 1, e.getValue()));
                    }
                }
                t.add("rankingList", ranking);
                list.add(t);
            }
            JsonObject data = new JsonObject();
            data.addProperty("currentPos", Math.min(done + 1, FLOW_TASK_GOAL.length));
            data.addProperty("desc", "Gifts sent in the room fill the tasks; everyone in the room claims each reward.");
            data.add("taskDetailList", list);
            return data;
        });
        routes.post("/activity/flowTask/reward/draw", r -> {
            State.User user = r.requireUser();
            long roomId = r.jsonObject().get("roomId").getAsLong();
            int done = tasksDone(roomGiftValue(state, roomId));
            String key = roomId + ":" + user.uid;
            JsonArray rewards = new JsonArray();
            synchronized (a.flowClaimed) {
                int claimed = a.flowClaimed.getOrDefault(key, 0);
                if (claimed >= done) {
                    throw new Routes.ApiError(400, "no reward to claim");
                }
                for (int i = claimed; i < done; i++) {
                    credit(state, user, FLOW_TASK_REWARD[i]);
                    JsonObject item = new JsonObject();
                    item.addProperty("taskPos", i + 1);
                    item.add("reward", reward("Gold", FLOW_TASK_REWARD[i]));
                    rewards.add(item);
                }
                a.flowClaimed.put(key, done);
            }
            JsonObject data = new JsonObject();
            data.add("rewardList", rewards);
            return data;
        });
    }

    /**
     * A gift worth total coins was sent in a room (what /room/member/gift tells): when it moves
     * the room's streak (its task or percent), the room is told, and the app fetches its progress.
     */
    public static void giftSent(State state, ImServer im, long roomId, long total) {
        long value = roomGiftValue(state, roomId);
        int done = tasksDone(value);
        int before = tasksDone(value - total);
        if (before == FLOW_TASK_GOAL.length || done == before && percent(value, done) == percent(value - total, done)) {
            return;
        }
        JsonObject notify = new JsonObject();
        notify.addProperty("roomId", roomId);
        notify.addProperty("taskPos", Math.min(done + 1, FLOW_TASK_GOAL.length));
        notify.addProperty("percent", done < FLOW_TASK_GOAL.length ? percent(value, done) : 100);
        im.notifyRoom(roomId, URI_FLOW_TASK, notify);
    }

    /** The coins spent on gifts in the room so far. */
    private static long roomGiftValue(State state, long roomId) {
        long sum = 0;
        for (Map.Entry<Long, Long> e : roomSenders(state, roomId)) {
            sum += e.getValue();
        }
        return sum;
    }

    private static List<Map.Entry<Long, Long>> roomSenders(State state, long roomId) {
        NetDataEndpoints.GiftState gifts = state.feature(NetDataEndpoints.GiftState.class);
        Map<Long, Long> bySender = new ConcurrentHashMap<>();
        for (JsonObject g : state.feature(WalletEndpoints.WalletState.class).sent) {
            long room = g.has("lRoomId") ? g.get("lRoomId").getAsLong() : 0;
            if (room != roomId || !g.has("iGiftId")) { // equipment sent is in the list too
                continue;
            }
            long each = gifts.gift(g.get("iGiftId").getAsLong()).get("money").getAsLong() * g.get("iGiftNum").getAsInt();
            bySender.merge(g.get("senderUid").getAsLong(), each * g.getAsJsonArray("vTids").size(), Long::sum);
        }
        return sortedByValue(bySender);
    }

    private static int tasksDone(long value) {
        int done = 0;
        while (done < FLOW_TASK_GOAL.length && value >= FLOW_TASK_GOAL[done]) {
            done++;
        }
        return done;
    }

    private static int percent(long value, int task) {
        long from = task == 0 ? 0 : FLOW_TASK_GOAL[task - 1];
        return (int) Math.min(99, (value - from) * 100 / (FLOW_TASK_GOAL[task] - from));
    }

    // ---- shared ----

    private static long roomOf(State state, State.User user) {
        Long roomId = state.feature(RoomCoreEndpoints.RoomCoreState.class).currentRoom.get(user.uid);
        return roomId == null ? 0 : roomId;
    }

    private static long ownerOf(State state, long roomId) {
        RoomCoreEndpoints.RoomCore room = state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(roomId);
        return room == null ? -1 : room.ownerUid;
    }

    /** Takes coins under the wallet's lock (as the gift endpoint does). */
    private static void charge(State state, State.User user, long amount) throws Routes.ApiError {
        WalletEndpoints.WalletState wallet = state.feature(WalletEndpoints.WalletState.class);
        synchronized (wallet) {
            if (user.coins < amount) {
                throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough coins");
            }
            user.coins -= amount;
        }
    }

    private static void credit(State state, State.User user, long amount) {
        if (user == null || amount <= 0) {
            return;
        }
        WalletEndpoints.WalletState wallet = state.feature(WalletEndpoints.WalletState.class);
        synchronized (wallet) {
            user.coins += amount;
        }
    }

    private static JsonObject reward(String name, long amount) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardName", name);
        reward.addProperty("img", "/reward/gold.png");
        reward.addProperty("num", 1);
        reward.addProperty("amount", amount);
        reward.addProperty("rewardType", 1);
        reward.addProperty("unit", "");
        return reward;
    }

    private static JsonArray numbers(long... values) {
        JsonArray array = new JsonArray();
        for (long v : values) {
            array.add(v);
        }
        return array;
    }

    private static int indexOf(JsonArray players, long uid) {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getAsJsonObject().get("uid").getAsLong() == uid) {
                return i;
            }
        }
        return -1;
    }

    private static List<Map.Entry<Long, Long>> sortedByValue(Map<Long, Long> map) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(map.entrySet());
        list.sort(Comparator.comparing((Map.Entry<Long, Long> e) -> e.getValue()).reversed());
        return list;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int pageSize) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < rows.size() && i < page * pageSize; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    private static int intQuery(Routes.Request r, String name, int fallback) {
        try {
            String v = r.query(name);
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
