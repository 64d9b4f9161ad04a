// Stand-in for the app's own server (not a library): the PK and draws endpoints: PKs
// (start one from the user's room, the PK square lists open ones, another room accepts; the match
// runs for the length asked for, gifts sent to a side score for it, and at the end the result is
// pushed to both rooms; the new PK's PKs in one room form, players taking and leaving its sides,
// until the room's owner or an admin starts them), the room
// lottery (gold and kito boxes, draw records, lucky-bag ranking), the gold draw (its wheel, draws,
// ranking, rules, records, fire value and activity, and its jackpot: each ticket drawn gives a
// card, a set of the four makes a jackpot ticket, and the pool is divided among the tickets daily)
// and the room lucky box (its slots, opening one). Draws cost coins from the user's wallet
// (user.coins); too few answers the code the app turns into its recharge message.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class PkDrawsEndpoints implements Endpoints {

    /** Too little gold or kito for a draw. */
    public static final int CODE_NOT_ENOUGH = 11000;
    /** Coins per lottery draw (gold box), kito per draw (kito box), coins per gold-draw ticket. */
    public static final int LOTTERY_PRICE = 10;
    public static final int KITO_PRICE = 1;
    public static final int GD_PRICE = 5;
    public static final int GD_MAX_SCORE = 100;
    /** Coins of each gold-draw ticket that go to the jackpot. */
    public static final int GD_POOL_SHARE = 1;
    static final int[] GD_TIMES = {1, 10, 100};

    public static final class DrawState {
        final Random random = new Random(11);
        /** Kito per user (earned elsewhere; a new user has none). */
        public final Map<Long, Long> kito = new ConcurrentHashMap<>();
        /** Gold-draw score per user (fills the lucky bar). */
        public final Map<Long, Integer> gdScore = new ConcurrentHashMap<>();
        /** Coins spent on the gold draw per user (its ranking). */
        public final Map<Long, Long> gdSpent = new ConcurrentHashMap<>();
        /** Every lottery prize won, newest first: {uid, nickname, avatar, rewardName, img, amount, createTime}. */
        public final List<JsonObject> lotteryLog = new ArrayList<>();
        /** Gold-draw wins, newest first (the marquee). */
        public final List<JsonObject> gdNotices = new ArrayList<>();
        /** Gold-draw rewards won per user, newest first: {createTime, reward}. */
        public final Map<Long, List<JsonObject>> gdLog = new ConcurrentHashMap<>();
        /** Jackpot cards per user (K, I, T, O: types 15 to 18), one per ticket drawn in turn. */
        public final Map<Long, int[]> cards = new ConcurrentHashMap<>();
        /** Jackpot tickets per user (a full set of cards combined), until the pool is divided. */
        public final Map<Long, Integer> tickets = new ConcurrentHashMap<>();
        /** The jackpot: GD_POOL_SHARE of each gold-draw ticket, divided among the tickets at divideAt (ms). */
        public long pool;
        public volatile long divideAt = nextDay(System.currentTimeMillis());
        /** The user's shares of divided pools, newest first: {amount, createTime}. */
        public final Map<Long, List<JsonObject>> divideLog = new ConcurrentHashMap<>();
        /** Lucky boxes per room: their slots. */
        public final Map<Long, List<JsonObject>> boxes = new ConcurrentHashMap<>();
        final java.util.concurrent.atomic.AtomicLong nextGameId = new java.util.concurrent.atomic.AtomicLong(1);
        /** PKs by id, in start order. */
        public final Map<Long, JsonObject> games = new java.util.concurrent.ConcurrentSkipListMap<>();
        /**
         * Whether the new PK (v2) runs: its PKs in one room form (players take and leave its sides)
         * until the room's owner or an admin starts them. Off (the default, or -Dbackend.newPk=false): the first PK.
         */
        public volatile boolean enabledMulti = Boolean.getBoolean("backend.newPk");
        /** Length (seconds) of a PK whose request names none (the v1 start sends no minutes). */
        public volatile int pkSeconds = PK_MINUTES[0] * 60;
        /** When each PK's current phase (waiting, then the match) began, in ms. */
        final Map<Long, Long> phaseStart = new ConcurrentHashMap<>();
        /** The results of ended PKs by id (what the app reads as GameIPKWinNotify). */
        public final Map<Long, JsonObject> results = new ConcurrentHashMap<>();
        final java.util.concurrent.ScheduledExecutorService clock =
                java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "pk-clock");
                    t.setDaemon(true);
                    return t;
                });
    }

    /** PK lengths on offer (minutes) and the default one. */
    static final int[] PK_MINUTES = {5, 15, 30};

    /** The prizes of the lottery boxes: name, value in coins; the last one is rare. */
    static final String[] LOTTERY_GIFTS = {"Rose", "Heart", "Star", "Crown"};
    static final long[] LOTTERY_VALUES = {5, 10, 20, 200};
    /** The gold-draw wheel: eight rewards (name, count); the last one is rare. */
    static final String[] GD_REWARDS = {"Gold", "Rose", "Heart", "Star", "Frame", "Car", "Badge", "Crown"};
    static final int[] GD_NUMS = {5, 1, 1, 1, 1, 1, 1, 1};

    @Override
    public void register(Routes routes, State state, ImServer im) {
        DrawState draws = state.feature(DrawState.class);

        registerPk(routes, state, im, draws);

        // ---- room lottery
        routes.get("/wallet/lottery/gold/info", r -> lotteryInfo(draws, r.requireUser(), false));
        routes.get("/wallet/lottery/kito/info", r -> lotteryInfo(draws, r.requireUser(), true));
        routes.post("/wallet/lottery/gold/run", r -> runLottery(draws, r.requireUser(), r.jsonObject(), false));
        routes.post("/wallet/lottery/kito/run", r -> runLottery(draws, r.requireUser(), r.jsonObject(), true));
        routes.get("/wallet/lottery/latest", r -> {
            r.requireUser();
            return logItems(draws, 0);
        });
        routes.get("/wallet/lottery/myList", r -> logItems(draws, r.requireUser().uid));
        routes.get("/wallet/lottery/rank/luckyBags", r -> {
            r.requireUser();
            Map<Long, JsonObject> byUser = new java.util.LinkedHashMap<>();
            synchronized (draws.lotteryLog) {
                for (JsonObject o : draws.lotteryLog) {
                    long uid = o.get("uid").getAsLong();
                    JsonObject row = byUser.computeIfAbsent(uid, k -> {
                        JsonObject n = o.deepCopy();
                        n.addProperty("amount", 0);
                        return n;
                    });
                    row.addProperty("amount", row.get("amount").getAsLong() + o.get("amount").getAsLong());
                }
            }
            List<JsonObject> rows = new ArrayList<>(byUser.values());
            rows.sort((a, b) -> Long.compare(b.get("amount").getAsLong(), a.get("amount").getAsLong()));
            JsonArray out = new JsonArray();
            rows.forEach(out::add);
            return out;
        });

        // ---- gold draw
        routes.get("/activity/gold/lottery/info", r -> gdInfo(draws, r.requireUser()));
        routes.post("/activity/gold/lottery/run", r -> {
            State.User me = r.requireUser();
            int times = r.jsonObject().has("times") ? r.jsonObject().get("times").getAsInt() : 1;
            if (times <= 0) {
                throw new Routes.ApiError(400, "bad times");
            }
            long cost = (long) times * GD_PRICE;
            synchronized (me) {
                if (me.coins < cost) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough gold");
                }
                me.coins -= cost;
            }
            draws.gdSpent.merge(me.uid, cost, Long::sum);
            draws.gdScore.merge(me.uid, times, (a, b) -> Math.min(GD_MAX_SCORE, a + b));
            synchronized (draws) {
                draws.pool += (long) times * GD_POOL_SHARE;
                int[] cards = draws.cards.computeIfAbsent(me.uid, k -> new int[4]);
                long drawn = (draws.gdSpent.get(me.uid) - cost) / GD_PRICE;
                for (long t = drawn; t < drawn + times; t++) {
                    cards[(int) (t % 4)]++;
                }
            }
            JsonObject info = gdInfo(draws, me);
            JsonArray won = new JsonArray();
            int draws1 = Math.min(times, GD_REWARDS.length);
            for (int i = 0; i < draws1; i++) {
                int pos;
                synchronized (draws.random) {
                    pos = draws.random.nextInt(GD_REWARDS.length);
                }
                JsonObject item = gdReward(pos);
                won.add(item);
                JsonObject log = new JsonObject();
                log.addProperty("createTime", System.currentTimeMillis() / 1000);
                log.add("reward", item.get("reward").deepCopy());
                draws.gdLog.computeIfAbsent(me.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, log);
                JsonObject notice = new JsonObject();
                notice.addProperty("nickname", me.nick);
                notice.add("reward", item.get("reward").deepCopy());
                synchronized (draws.gdNotices) {
                    draws.gdNotices.add(0, notice);
                    if (draws.gdNotices.size() > 20) {
                        draws.gdNotices.remove(draws.gdNotices.size() - 1);
                    }
                }
            }
            info.add("rewards", won);
            info.add("luckyRewards", new JsonArray());
            info.add("luckyNotice", notices(draws));
            return info;
        });
        routes.get("/activity/gold/lottery/rank", r -> {
            State.User me = r.requireUser();
            List<Map.Entry<Long, Long>> spent = new ArrayList<>(draws.gdSpent.entrySet());
            spent.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray rank = new JsonArray();
            JsonObject mine = null;
            for (int i = 0; i < spent.size(); i++) {
                State.User u = state.user(spent.get(i).getKey());
                JsonObject row = new JsonObject();
                row.addProperty("rank", i + 1);
                row.addProperty("uid", spent.get(i).getKey());
                row.addProperty("nickname", u == null ? "" : u.nick);
                row.addProperty("avatar", u == null ? "" : u.avatar);
                row.addProperty("amount", spent.get(i).getValue());
                rank.add(row);
                if (spent.get(i).getKey() == me.uid) {
                    mine = row;
                }
            }
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("rank", 0);
                mine.addProperty("uid", me.uid);
                mine.addProperty("nickname", me.nick);
                mine.addProperty("avatar", me.avatar);
                mine.addProperty("amount", 0);
            }
            JsonObject data = new JsonObject();
            data.add("userRank", mine);
            data.add("rank", rank);
            return data;
        });
        routes.get("/activity/gold/lottery/global/rules", r -> new JsonArray());
        routes.get("/activity/gold/lottery/reward/log", r -> list(draws.gdLog, r.requireUser().uid));
        routes.get("/activity/gold/lottery/jackpot", r -> jackpot(state, draws, r.requireUser()));
        routes.get("/activity/gold/lottery/jackpot/combine", r -> {
            State.User me = r.requireUser();
            synchronized (draws) {
                int[] cards = draws.cards.getOrDefault(me.uid, new int[4]);
                int sets = Math.min(Math.min(cards[0], cards[1]), Math.min(cards[2], cards[3]));
                if (sets == 0) {
                    throw new Routes.ApiError(409, "a ticket takes one card of each letter");
                }
                for (int i = 0; i < cards.length; i++) {
                    cards[i] -= sets;
                }
                draws.tickets.merge(me.uid, sets, Integer::sum);
            }
            return jackpot(state, draws, me);
        });
        routes.get("/activity/gold/lottery/jackpot/log", r -> {
            State.User me = r.requireUser();
            divideIfDue(state, draws);
            return list(draws.divideLog, me.uid);
        });
        // the fire value is the coins spent on the draw; each range of it exchanges for that much gold
        routes.get("/activity/gold/lottery/firescore/intro", r -> {
            JsonObject intro = new JsonObject();
            intro.addProperty("fireScore", draws.gdSpent.getOrDefault(r.requireUser().uid, 0L));
            JsonArray rules = new JsonArray();
            long[][] ranges = {{0, 99, 0}, {100, 999, 10}, {1000, -1, 150}};
            for (long[] range : ranges) {
                JsonObject rule = new JsonObject();
                rule.addProperty("minFire", range[0]);
                rule.addProperty("maxFire", range[1]);
                rule.addProperty("exchangeGold", range[2]);
                rules.add(rule);
            }
            intro.add("rule", rules);
            return intro;
        });
        // the activity: the coins a user spent on the draw (supporter) and the worth of the rewards won (receiver)
        routes.get("/activity/gold/lottery/score/intro", r -> {
            State.User me = r.requireUser();
            long won = 0;
            for (JsonObject log : draws.gdLog.getOrDefault(me.uid, List.of())) {
                won += log.getAsJsonObject("reward").get("amount").getAsLong();
            }
            JsonObject intro = new JsonObject();
            intro.addProperty("supporterScore", draws.gdSpent.getOrDefault(me.uid, 0L));
            intro.addProperty("receiverScore", won);
            intro.add("supporterConfigs", scoreTiers());
            intro.add("receiverConfigs", scoreTiers());
            JsonObject rule = new JsonObject();
            JsonArray articles = new JsonArray();
            articles.add("Each coin spent on the gold draw is a supporter point.");
            articles.add("Each coin's worth of rewards won is a receiver point.");
            rule.add("articles", articles);
            rule.addProperty("giftTitles", "Rewards");
            JsonArray gifts = new JsonArray();
            for (int i = 0; i < GD_REWARDS.length; i++) {
                gifts.add(gdReward(i).get("reward"));
            }
            rule.add("gifts", gifts);
            intro.add("rule", rule);
            return intro;
        });

        // ---- lucky box
        routes.get("/wallet/luckyBox/info", r -> {
            r.requireUser();
            long roomId = parseLong(r.query("roomId"));
            JsonObject data = new JsonObject();
            JsonArray slots = new JsonArray();
            List<JsonObject> box = draws.boxes.get(roomId);
            if (box != null) {
                synchronized (box) {
                    box.forEach(slots::add);
                }
            }
            data.add("luckyBoxRewardInfoList", slots);
            return data;
        });
        routes.post("/wallet/luckyBox/reward/query", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.has("roomId") ? body.get("roomId").getAsLong() : 0;
            int pos = body.has("pos") ? body.get("pos").getAsInt() : -1;
            List<JsonObject> box = draws.boxes.get(roomId);
            if (box == null || pos < 0 || pos >= box.size()) {
                throw new Routes.ApiError(404, "no such box");
            }
            JsonObject slot;
            synchronized (box) {
                slot = box.get(pos);
                if (slot.get("drawUid").getAsLong() == 0) {
                    for (JsonObject s : box) {
                        if (s.get("drawUid").getAsLong() == me.uid) {
                            throw new Routes.ApiError(409, "already received");
                        }
                    }
                    slot.addProperty("drawUid", me.uid);
                    slot.addProperty("nick", me.nick);
                    synchronized (me) {
                        me.coins += slot.get("gold").getAsLong();
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("drawUid", slot.get("drawUid").getAsLong());
            result.addProperty("nick", slot.get("nick").getAsString());
            result.addProperty("rewardType", 3);
            result.addProperty("rewardName", "Gold");
            result.addProperty("num", slot.get("gold").getAsLong());
            result.addProperty("androidUrl", "");
            return result;
        });
    }

    private static void registerPk(Routes routes, State state, ImServer im, DrawState draws) {
        routes.get("/room/game/pk/v2/status", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("enabledMulti", draws.enabledMulti);
            JsonArray times = new JsonArray();
            for (int m : PK_MINUTES) {
                times.add(m);
            }
            data.add("gameTimes", times);
            return data;
        });
        Routes.Handler list = r -> {
            State.User me = r.requireUser();
            JsonArray pkList = new JsonArray();
            for (JsonObject game : draws.games.values()) {
                if (open(game)) {
                    pkList.add(snapshot(draws, game));
                }
            }
            JsonObject combat = new JsonObject();
            combat.addProperty("avatar", me.avatar);
            combat.addProperty("nick", me.nick);
            combat.addProperty("combatValue", 0);
            combat.addProperty("nextCombatValue", 100);
            combat.addProperty("gradeLevelStr", "1");
            combat.addProperty("nextGradeLevelStr", "2");
            combat.addProperty("rankStr", "-");
            combat.addProperty("explain", "");
            combat.addProperty("highest", false);
            JsonObject data = new JsonObject();
            data.add("pkList", pkList);
            data.add("userCombatInfo", combat);
            return data;
        };
        routes.get("/room/game/pk/list/v2", list);
        routes.get("/room/game/pk/v2/list", list);
        routes.get("/room/game/pk/leave", r -> null);
        Routes.Handler info = r -> {
            r.requireUser();
            long roomId = parseLong(r.query("roomId"));
            for (JsonObject game : draws.games.values()) {
                if (open(game) && (game.get("roomId").getAsLong() == roomId
                        || roomOfPlayer(game, "accepter") == roomId)) {
                    return snapshot(draws, game);
                }
            }
            return null;
        };
        routes.get("/room/game/pk/info", info);
        routes.get("/room/game/pk/v2/info", info);
        Routes.Handler start = r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = RoomAudioEndpoints.roomOf(im, me);
            for (JsonObject game : draws.games.values()) {
                if (open(game) && game.get("roomId").getAsLong() == roomId) {
                    throw new Routes.ApiError(409, "this room already has a PK");
                }
            }
            int minutes = body.has("minutes") ? Integer.parseInt(body.get("minutes").getAsString()) : 0;
            JsonObject game = new JsonObject();
            game.addProperty("gameId", draws.nextGameId.getAndIncrement());
            game.addProperty("type", body.has("type") ? Integer.parseInt(body.get("type").getAsString()) : 1);
            game.addProperty("giftId", body.has("giftId") ? Long.parseLong(body.get("giftId").getAsString()) : 0);
            game.addProperty("unlimitGift", body.has("giftCondition") && "1".equals(body.get("giftCondition").getAsString()));
            game.addProperty("gameTotalSeconds", minutes > 0 ? minutes * 60 : draws.pkSeconds);
            game.addProperty("playingSeconds", 0);
            game.addProperty("roomId", roomId);
            game.addProperty("launchPk", true);
            game.addProperty("pking", false);
            game.addProperty("start", false);
            game.addProperty("abandon", false);
            game.add("starter", player(me, roomId));
            game.add("alphaCamp", camp(1));
            game.add("bravoCamp", camp(2));
            long gameId = game.get("gameId").getAsLong();
            draws.games.put(gameId, game);
            // unanswered when its time is up, the PK is called off
            startPhase(draws, game, () -> {
                synchronized (game) {
                    if (!game.get("launchPk").getAsBoolean()) {
                        return;
                    }
                    game.addProperty("launchPk", false);
                    game.addProperty("abandon", true);
                }
                im.notifyRoom(roomId, URI_GAME_INFO, snapshot(draws, game));
            });
            JsonObject sent = snapshot(draws, game);
            im.notifyRoom(roomId, URI_GAME_INFO, sent);
            return sent;
        };
        routes.post("/room/game/pk/start", start);
        routes.post("/room/game/pk/v2/create", start);
        Routes.Handler accept = r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            JsonObject game = game(draws, body);
            if (!open(game)) {
                throw new Routes.ApiError(404, "no such PK");
            }
            synchronized (game) {
                // a camp PK's seats are taken one taker each, also once the PK runs
                boolean seat = campPk(game) && body.has("campCode");
                if (!seat && !game.get("launchPk").getAsBoolean()) {
                    throw new Routes.ApiError(409, "already accepted");
                }
                if (uidOf(game, "starter") == me.uid) {
                    throw new Routes.ApiError(409, "own PK");
                }
                long roomId = RoomAudioEndpoints.roomOf(im, me);
                if (seat) {
                    // the taker sits on the seat of the camp (1 alpha, 2 bravo) asked for
                    JsonObject seats = game.getAsJsonObject("1".equals(body.get("campCode").getAsString()) ? "alphaCamp" : "bravoCamp")
                            .getAsJsonObject("seats");
                    if (seats.has(body.get("seat").getAsString())) {
                        throw new Routes.ApiError(409, "seat taken");
                    }
                    seats.add(body.get("seat").getAsString(), player(me, roomId));
                }
                // the new PK in one room forms until it is started: a 1v1's taker takes the side asked for
                // (campCode 1 the starter's)
                boolean forming = draws.enabledMulti && inRoom(game);
                if (forming && !seat) {
                    String side = body.has("campCode") && "1".equals(body.get("campCode").getAsString()) ? "starter" : "accepter";
                    if (game.has(side) || uidOf(game, "accepter") == me.uid) {
                        throw new Routes.ApiError(409, "seat taken");
                    }
                    game.add(side, player(me, roomId));
                } else if (!forming && game.get("launchPk").getAsBoolean()) {
                    game.add("accepter", player(me, roomId));
                    begin(draws, im, game);
                }
            }
            notifyPlayers(im, game, URI_GAME_INFO, snapshot(draws, game));
            return snapshot(draws, game);
        };
        routes.post("/room/game/pk/accept", accept);
        routes.post("/room/game/pk/v2/accept", accept);
        // the new PK in one room: the room's owner or an admin starts it once each side has a player
        RoomCoreEndpoints.RoomCoreState core = state.feature(RoomCoreEndpoints.RoomCoreState.class);
        routes.post("/room/game/pk/v2/start", r -> {
            State.User me = r.requireUser();
            JsonObject game = forming(draws, r.jsonObject());
            RoomCoreEndpoints.managedRoom(state, core, me, game.get("roomId").getAsLong());
            synchronized (game) {
                boolean ready = campPk(game)
                        ? game.getAsJsonObject("alphaCamp").getAsJsonObject("seats").size() > 0
                                && game.getAsJsonObject("bravoCamp").getAsJsonObject("seats").size() > 0
                        : game.has("starter") && game.has("accepter");
                if (!ready) {
                    throw new Routes.ApiError(409, "a side has no player yet");
                }
                begin(draws, im, game);
            }
            notifyPlayers(im, game, URI_GAME_INFO, snapshot(draws, game));
            return snapshot(draws, game);
        });
        // a player leaves it while it forms (themself, or the room's owner or an admin takes them out)
        routes.post("/room/game/pk/v2/leave", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            JsonObject game = forming(draws, body);
            long target = body.has("targetId") ? Long.parseLong(body.get("targetId").getAsString()) : 0;
            if (target != me.uid) {
                RoomCoreEndpoints.managedRoom(state, core, me, game.get("roomId").getAsLong());
            }
            synchronized (game) {
                boolean left = false;
                for (String side : new String[] {"starter", "accepter"}) {
                    if (uidOf(game, side) == target) {
                        game.remove(side);
                        left = true;
                    }
                }
                for (String camp : new String[] {"alphaCamp", "bravoCamp"}) {
                    left |= game.getAsJsonObject(camp).getAsJsonObject("seats").entrySet()
                            .removeIf(seat -> seat.getValue().getAsJsonObject().get("uid").getAsLong() == target);
                }
                if (!left) {
                    throw new Routes.ApiError(404, "not a player of this PK");
                }
            }
            notifyPlayers(im, game, URI_GAME_INFO, snapshot(draws, game));
            return snapshot(draws, game);
        });
        routes.get("/room/game/pk/result", r -> {
            r.requireUser();
            return draws.results.get(parseLong(r.query("gameId")));
        });
    }

    /** The IM uri of a PK's result (the app reads it as GameIPKWinNotify). */
    public static final long URI_GAME_WIN = 120003L;
    /** The IM uri of a camp PK's result (the app reads it as GameIPKWin2Notify). */
    public static final long URI_GAME_WIN2 = 120030L;

    /** A camp PK (types 3 and 4): players sit on the seats of two camps, and the camps score. */
    private static boolean campPk(JsonObject game) {
        return game.get("type").getAsInt() >= 3;
    }

    /** A PK still waiting for its opponent or being fought. */
    private static boolean open(JsonObject game) {
        synchronized (game) {
            return game.get("launchPk").getAsBoolean() || game.get("pking").getAsBoolean();
        }
    }

    /** A PK in one room (types 2, 4), not between rooms. */
    private static boolean inRoom(JsonObject game) {
        return game.get("type").getAsInt() == 2 || game.get("type").getAsInt() == 4;
    }

    /** The uid of the PK's player on this side (starter, accepter), 0 for none. */
    private static long uidOf(JsonObject game, String side) {
        return game.has(side) ? game.getAsJsonObject(side).get("uid").getAsLong() : 0;
    }

    /** The PK the request's gameId names; 404 for none. */
    private static JsonObject game(DrawState draws, JsonObject body) throws Routes.ApiError {
        JsonObject game = draws.games.get(body.has("gameId") ? Long.parseLong(body.get("gameId").getAsString()) : 0);
        if (game == null) {
            throw new Routes.ApiError(404, "no such PK");
        }
        return game;
    }

    /** The new PK in one room that the request names, while it forms (409 once it has started or ended). */
    private static JsonObject forming(DrawState draws, JsonObject body) throws Routes.ApiError {
        JsonObject game = game(draws, body);
        if (!inRoom(game)) {
            throw new Routes.ApiError(404, "no such PK");
        }
        synchronized (game) {
            if (!game.get("launchPk").getAsBoolean()) {
                throw new Routes.ApiError(409, "the PK is not forming");
            }
        }
        return game;
    }

    /** The match begins (the caller holds the PK's lock): its own clock starts now and runs to the result. */
    private static void begin(DrawState draws, ImServer im, JsonObject game) {
        game.addProperty("launchPk", false);
        game.addProperty("pking", true);
        game.addProperty("start", true);
        startPhase(draws, game, () -> finish(draws, im, game));
    }

    /** A copy of the PK as it is now, its playing seconds counted from its phase's start. */
    private static JsonObject snapshot(DrawState draws, JsonObject game) {
        synchronized (game) {
            JsonObject copy = game.deepCopy();
            Long since = draws.phaseStart.get(game.get("gameId").getAsLong());
            copy.addProperty("playingSeconds", since == null ? 0 : (System.currentTimeMillis() - since) / 1000);
            return copy;
        }
    }

    /** Starts the PK's clock over; when its total seconds have run, end runs (once per phase). */
    private static void startPhase(DrawState draws, JsonObject game, Runnable end) {
        long gameId = game.get("gameId").getAsLong();
        long now = System.currentTimeMillis();
        draws.phaseStart.put(gameId, now);
        draws.clock.schedule(() -> {
            if (draws.phaseStart.getOrDefault(gameId, 0L) == now) {
                end.run();
            }
        }, game.get("gameTotalSeconds").getAsLong(), java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Tells the starter's room (the PK's) and, if another, the accepter's. */
    private static void notifyPlayers(ImServer im, JsonObject game, long uri, JsonObject payload) {
        long starterRoom = game.get("roomId").getAsLong();
        long accepterRoom = roomOfPlayer(game, "accepter");
        notifyRoom(im, starterRoom, uri, payload);
        if (accepterRoom != starterRoom && accepterRoom != Long.MIN_VALUE) {
            notifyRoom(im, accepterRoom, uri, payload);
        }
    }

    /** The IM uri of a camp PK's state (the app reads it as GameInfo2Notify: the PK under "game"). */
    public static final long URI_GAME_INFO2 = 120029L;

    private static void notifyRoom(ImServer im, long roomId, long uri, JsonObject payload) {
        if (uri == URI_GAME_INFO && campPk(payload)) {
            JsonObject notify = new JsonObject();
            notify.add("game", payload);
            notify.addProperty("roomId", roomId);
            im.notifyRoom(roomId, URI_GAME_INFO2, notify);
            return;
        }
        im.notifyRoom(roomId, uri, payload);
    }

    /**
     * The match is over: the side with the higher score wins (its combat value grows by its
     * score); equal scores are a draw (no winner). The result goes to both rooms.
     */
    private static void finish(DrawState draws, ImServer im, JsonObject game) {
        JsonObject result = new JsonObject();
        synchronized (game) {
            if (!game.get("pking").getAsBoolean()) {
                return;
            }
            game.addProperty("pking", false);
            game.addProperty("start", false);
            result.addProperty("gameId", game.get("gameId").getAsLong());
            result.addProperty("roomId", game.get("roomId").getAsLong());
            result.addProperty("type", game.get("type").getAsInt());
            result.addProperty("award", 0);
            if (campPk(game)) {
                // a camp PK: the camp with the higher worth wins (the app reads it as GameIPKWin2Notify)
                long alpha = game.getAsJsonObject("alphaCamp").get("totalPrice").getAsLong();
                long bravo = game.getAsJsonObject("bravoCamp").get("totalPrice").getAsLong();
                if (alpha != bravo) {
                    result.add("winCamp", game.getAsJsonObject(alpha > bravo ? "alphaCamp" : "bravoCamp").deepCopy());
                }
            } else {
                // a 1v1: the side with the higher score wins
                long starter = game.getAsJsonObject("starter").get("amount").getAsLong();
                long accepter = game.getAsJsonObject("accepter").get("amount").getAsLong();
                if (starter != accepter) {
                    JsonObject winner = game.getAsJsonObject(starter > accepter ? "starter" : "accepter").deepCopy();
                    winner.addProperty("growCombatValues", Math.max(starter, accepter));
                    result.add("winner", winner);
                }
            }
        }
        draws.results.put(result.get("gameId").getAsLong(), result);
        notifyPlayers(im, game, campPk(game) ? URI_GAME_WIN2 : URI_GAME_WIN, result);
    }

    /**
     * A gift was sent in a room (what /room/member/gift tells): in every running PK it scores
     * for the side it went to: in a PK between rooms (types 1, 3) the side whose room it was
     * sent in, in a PK in one room (types 2, 4) the side that received it. A PK with a set gift
     * counts that gift's number, one open to any gift ("unlimited") their coins' worth. Both
     * rooms are told the new scores.
     */
    public static void giftSent(State state, ImServer im, long roomId, long giftId, int num, long each, JsonArray receivers) {
        DrawState draws = state.feature(DrawState.class);
        for (JsonObject game : draws.games.values()) {
            boolean scored = false;
            synchronized (game) {
                if (!game.get("pking").getAsBoolean()) {
                    continue;
                }
                boolean anyGift = game.get("unlimitGift").getAsBoolean();
                if (!anyGift && game.get("giftId").getAsLong() != giftId) {
                    continue;
                }
                boolean inRoom = inRoom(game);
                for (String side : new String[] {"starter", "accepter"}) {
                    JsonObject p = game.getAsJsonObject(side);
                    if (p == null) {
                        continue;
                    }
                    int gifts = 0;
                    for (int i = 0; i < receivers.size(); i++) {
                        if (inRoom ? receivers.get(i).getAsLong() == p.get("uid").getAsLong()
                                : roomId == p.get("roomId").getAsLong()) {
                            gifts++;
                        }
                    }
                    if (gifts > 0) {
                        p.addProperty("amount", p.get("amount").getAsLong() + (anyGift ? each * gifts : (long) num * gifts));
                        p.addProperty("totalPrice", p.get("totalPrice").getAsLong() + each * gifts);
                        scored = true;
                    }
                }
                // a camp PK: each camp also collects the worth of the gifts to its seated players
                for (String camp : campPk(game) ? new String[] {"alphaCamp", "bravoCamp"} : new String[0]) {
                    JsonObject c = game.getAsJsonObject(camp);
                    for (int i = 0; i < receivers.size(); i++) {
                        for (Map.Entry<String, JsonElement> seat : c.getAsJsonObject("seats").entrySet()) {
                            if (receivers.get(i).getAsLong() == seat.getValue().getAsJsonObject().get("uid").getAsLong()) {
                                c.addProperty("totalPrice", c.get("totalPrice").getAsLong() + each);
                                scored = true;
                            }
                        }
                    }
                }
            }
            if (scored) {
                notifyPlayers(im, game, URI_GAME_INFO, snapshot(draws, game));
            }
        }
    }

    /** The IM uri of a PK's state (the app reads it as GameInfoNotify). */
    public static final long URI_GAME_INFO = 120002L;

    private static JsonObject player(State.User user, long roomId) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", user.uid);
        p.addProperty("nickname", user.nick);
        p.addProperty("avatar", user.avatar);
        p.addProperty("kitoId", String.valueOf(user.mmId));
        p.addProperty("roomId", roomId);
        p.addProperty("amount", 0);
        p.addProperty("totalPrice", 0);
        p.addProperty("pkLevel", 1);
        return p;
    }

    private static JsonObject camp(int code) {
        JsonObject c = new JsonObject();
        c.addProperty("campCode", code);
        c.addProperty("totalPrice", 0);
        c.add("seats", new JsonObject());
        return c;
    }

    private static long roomOfPlayer(JsonObject game, String side) {
        JsonObject p = game.getAsJsonObject(side);
        return p == null ? Long.MIN_VALUE : p.get("roomId").getAsLong();
    }

    /** The IM uri of a room's lucky box (the app reads it as LuckyBoxInfo). */
    public static final long URI_LUCKY_BOX = 10000L;

    /**
     * Opens a lucky box of count slots in a room, worth gold coins in all, and tells the room
     * (what a room event does).
     */
    public static void openBox(State state, ImServer im, long roomId, State.User owner, int count, long gold) {
        DrawState draws = state.feature(DrawState.class);
        List<JsonObject> box = new ArrayList<>();
        long occurId = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("roomId", roomId);
            slot.addProperty("occurId", occurId);
            slot.addProperty("occurNick", owner.nick);
            slot.addProperty("pos", i);
            slot.addProperty("drawUid", 0);
            slot.addProperty("nick", "");
            slot.addProperty("gold", gold / count + (i < gold % count ? 1 : 0));
            box.add(slot);
        }
        draws.boxes.put(roomId, box);
        JsonObject info = new JsonObject();
        JsonArray slots = new JsonArray();
        box.forEach(slots::add);
        info.add("luckyBoxRewardInfoList", slots);
        im.notifyRoom(roomId, URI_LUCKY_BOX, info);
    }

    private static JsonObject lotteryInfo(DrawState draws, State.User me, boolean kito) {
        JsonObject info = new JsonObject();
        info.addProperty("price", LOTTERY_PRICE);
        info.addProperty("kitoNum", KITO_PRICE);
        info.addProperty("balance", kito ? draws.kito.getOrDefault(me.uid, 0L) : me.coins);
        JsonArray gifts = new JsonArray();
        for (int i = 0; i < LOTTERY_GIFTS.length; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("pos", i);
            g.addProperty("rewardId", i + 1);
            g.addProperty("rewardName", LOTTERY_GIFTS[i]);
            g.addProperty("img", "");
            g.addProperty("money", LOTTERY_VALUES[i]);
            g.addProperty("rareGift", i == LOTTERY_GIFTS.length - 1 ? 1 : 0);
            gifts.add(g);
        }
        info.add("gifts", gifts);
        JsonArray rules = new JsonArray();
        rules.add("Each draw costs " + (kito ? KITO_PRICE + " kito." : LOTTERY_PRICE + " gold."));
        rules.add("Ten draws cost ten times as much.");
        info.add("rules", rules);
        return info;
    }

    private static JsonObject runLottery(DrawState draws, State.User me, JsonObject body, boolean kito)
            throws Routes.ApiError {
        int num = body.has("num") ? body.get("num").getAsInt() : 1;
        if (num <= 0) {
            throw new Routes.ApiError(400, "bad num");
        }
        long balance;
        synchronized (me) {
            if (kito) {
                long have = draws.kito.getOrDefault(me.uid, 0L);
                if (have < (long) num * KITO_PRICE) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough kito");
                }
                balance = have - (long) num * KITO_PRICE;
                draws.kito.put(me.uid, balance);
            } else {
                if (me.coins < (long) num * LOTTERY_PRICE) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough gold");
                }
                me.coins -= (long) num * LOTTERY_PRICE;
                balance = me.coins;
            }
        }
        JsonArray gifts = new JsonArray();
        for (int i = 0; i < num; i++) {
            int pos;
            synchronized (draws.random) {
                // the rare prize comes one time in twenty
                pos = draws.random.nextInt(20) == 0 ? LOTTERY_GIFTS.length - 1 : draws.random.nextInt(LOTTERY_GIFTS.length - 1);
            }
            JsonObject item = new JsonObject();
            item.addProperty("rewardId", pos + 1);
            item.addProperty("rewardName", LOTTERY_GIFTS[pos]);
            item.addProperty("img", "");
            item.addProperty("num", 1);
            item.addProperty("pos", pos);
            gifts.add(item);
            JsonObject log = new JsonObject();
            log.addProperty("uid", me.uid);
            log.addProperty("nickname", me.nick);
            log.addProperty("avatar", me.avatar);
            log.addProperty("rewardName", LOTTERY_GIFTS[pos]);
            log.addProperty("img", "");
            log.addProperty("amount", LOTTERY_VALUES[pos]);
            log.addProperty("rewardNum", 1);
            log.addProperty("createTime", System.currentTimeMillis() / 1000);
            synchronized (draws.lotteryLog) {
                draws.lotteryLog.add(0, log);
            }
        }
        JsonObject result = new JsonObject();
        result.add("gifts", gifts);
        result.addProperty("luckyCoin", 0);
        result.addProperty("balance", balance);
        return result;
    }

    private static JsonArray logItems(DrawState draws, long uid) {
        JsonArray out = new JsonArray();
        synchronized (draws.lotteryLog) {
            for (JsonObject o : draws.lotteryLog) {
                if (uid == 0 || o.get("uid").getAsLong() == uid) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static JsonObject gdReward(int pos) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardId", pos + 1);
        reward.addProperty("rewardName", GD_REWARDS[pos]);
        reward.addProperty("rewardType", pos == 0 ? 3 : 1);
        reward.addProperty("num", GD_NUMS[pos]);
        reward.addProperty("img", "");
        reward.addProperty("amount", GD_NUMS[pos] * (pos + 1L));
        reward.addProperty("desc", GD_REWARDS[pos]);
        JsonObject item = new JsonObject();
        item.addProperty("rare", pos == GD_REWARDS.length - 1);
        item.add("reward", reward);
        return item;
    }

    private static JsonArray notices(DrawState draws) {
        JsonArray out = new JsonArray();
        synchronized (draws.gdNotices) {
            draws.gdNotices.forEach(out::add);
        }
        return out;
    }

    private static JsonObject gdInfo(DrawState draws, State.User me) {
        JsonObject info = new JsonObject();
        info.addProperty("animateSeconds", 10);
        info.addProperty("enabledTicket", false);
        info.addProperty("goldBalance", me.coins);
        info.addProperty("lotteryPrice", GD_PRICE);
        info.addProperty("lotteryScore", draws.gdScore.getOrDefault(me.uid, 0));
        info.addProperty("maxLotteryScore", GD_MAX_SCORE);
        info.addProperty("luckyMode", false);
        info.addProperty("luckySeconds", 0);
        info.addProperty("ticketBalance", 0);
        info.addProperty("ticketPrice", GD_PRICE);
        JsonArray times = new JsonArray();
        for (int t : GD_TIMES) {
            times.add(t);
        }
        info.add("lotteryTimes", times);
        JsonArray rewards = new JsonArray();
        for (int i = 0; i < GD_REWARDS.length; i++) {
            rewards.add(gdReward(i));
        }
        info.add("rewards", rewards);
        info.add("luckyRewards", new JsonArray());
        info.add("luckyNotice", notices(draws));
        return info;
    }

    /** The user's rows of a per-user log, newest first. */
    private static JsonArray list(Map<Long, List<JsonObject>> log, long uid) {
        JsonArray out = new JsonArray();
        log.getOrDefault(uid, List.of()).forEach(out::add);
        return out;
    }

    /** The activity's five tiers of points, each giving gold worth a tenth of its points. */
    private static JsonArray scoreTiers() {
        JsonArray tiers = new JsonArray();
        for (long score : new long[] {50, 100, 500, 1000, 5000}) {
            JsonObject tier = new JsonObject();
            tier.addProperty("score", score);
            tier.addProperty("received", false);
            JsonArray rewards = new JsonArray();
            JsonObject gold = gdReward(0).getAsJsonObject("reward");
            gold.addProperty("num", score / 10);
            gold.addProperty("amount", score / 10);
            rewards.add(gold);
            tier.add("rewards", rewards);
            tiers.add(tier);
        }
        return tiers;
    }

    /** The next midnight (UTC) after the time, in ms: when the jackpot is divided. */
    static long nextDay(long ms) {
        return (ms / 86_400_000L + 1) * 86_400_000L;
    }

    /**
     * Once its time has come the jackpot is divided among the tickets (each holder's share in
     * coins, what is left over stays), and the next division is a day later.
     */
    private static void divideIfDue(State state, DrawState draws) {
        synchronized (draws) {
            long now = System.currentTimeMillis();
            if (now < draws.divideAt) {
                return;
            }
            draws.divideAt = nextDay(now);
            long all = draws.tickets.values().stream().mapToLong(Integer::longValue).sum();
            long pool = draws.pool;
            for (Map.Entry<Long, Integer> holder : draws.tickets.entrySet()) {
                long share = pool * holder.getValue() / all;
                State.User user = state.user(holder.getKey());
                synchronized (user) {
                    user.coins += share;
                }
                draws.pool -= share;
                JsonObject log = new JsonObject();
                log.addProperty("amount", share);
                log.addProperty("createTime", now / 1000);
                draws.divideLog.computeIfAbsent(holder.getKey(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, log);
            }
            draws.tickets.clear();
        }
    }

    /** The jackpot as the user sees it: its coins, its players, the user's cards and tickets, the time to its division. */
    private static JsonObject jackpot(State state, DrawState draws, State.User me) {
        divideIfDue(state, draws);
        JsonObject jackpot = new JsonObject();
        synchronized (draws) {
            jackpot.addProperty("amount", draws.pool);
            jackpot.addProperty("participant", String.valueOf(draws.tickets.size()));
            jackpot.addProperty("ticket", String.valueOf(draws.tickets.getOrDefault(me.uid, 0)));
            jackpot.addProperty("countDownTime", (draws.divideAt - System.currentTimeMillis()) / 1000);
            JsonArray cards = new JsonArray();
            int[] mine = draws.cards.getOrDefault(me.uid, new int[4]);
            for (int i = 0; i < mine.length; i++) {
                JsonObject card = new JsonObject();
                card.addProperty("type", 15 + i);
                card.addProperty("quantity", mine[i]);
                cards.add(card);
            }
            jackpot.add("cards", cards);
        }
        return jackpot;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
