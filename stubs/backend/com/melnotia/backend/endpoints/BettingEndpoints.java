// Stand-in for the app's own server (not a library): the betting games' endpoints:
// dice, vegetable and baijia run in rounds on the server's clock (bets while a round is open,
// then the outcome is drawn, the bets are paid from it and the result is shown); lucky number
// draws a number for each roll; the luck wheel of a room is created, joined and spun here,
// its rounds pushed to the room over IM; a room's game config turns on the games served here and
// in the other parts' endpoints. Coins are the wallet's (State.User.coins).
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
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BettingEndpoints implements Endpoints {

    /** Coins short for a bet: the games offer a recharge. */
    public static final int CODE_NOT_ENOUGH = 11000;
    /** A bet outside the round's betting time. */
    public static final int CODE_CLOSED = 400;
    /** IM uris of the luck wheel: its state and each spin. */
    public static final long URI_ROULETTE_STATE = 130032L, URI_ROULETTE_ROUND = 130031L;
    /** IM uri of a lucky-number win, shown as danmaku in the winner's room (the app's WinNotify). */
    public static final long URI_LUCKY_NUMBER_WIN = 130030L;

    static final int[] GOLDS = {10, 100, 1000};

    /** One round of a timed game: the stakes per user and option, and the drawn outcome. */
    static final class Round {
        final long index;
        final long start;
        final Map<Long, Map<Integer, Long>> bets = new ConcurrentHashMap<>();
        JsonObject outcome;
        int winner;
        final Map<Long, Long> wins = new ConcurrentHashMap<>();

        Round(long index, long start) {
            this.index = index;
            this.start = start;
        }

        synchronized void bet(long uid, int option, long amount) {
            bets.computeIfAbsent(uid, u -> new ConcurrentHashMap<>()).merge(option, amount, Long::sum);
        }
    }

    /** A game that runs in rounds of a fixed length; bets are taken in the first betSeconds. */
    abstract static class TimedGame {
        final int betSeconds;
        final int length;
        final long epoch = System.currentTimeMillis() / 1000;
        final Map<Long, Round> rounds = new ConcurrentHashMap<>();
        final Random random = new Random();
        /** winners per uid (for the ranking) and settled bets per uid (for the records) */
        final Map<Long, Long> totalWins = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> records = new ConcurrentHashMap<>();

        TimedGame(int betSeconds, int length) {
            this.betSeconds = betSeconds;
            this.length = length;
        }

        long now() {
            return System.currentTimeMillis() / 1000;
        }

        synchronized Round current(State state) {
            long index = (now() - epoch) / length;
            Round round = rounds.computeIfAbsent(index, i -> new Round(i, epoch + i * length));
            if (now() - round.start >= betSeconds) {
                settle(state, round);
            }
            return round;
        }

        /** Draws the outcome once betting is over and pays each winning stake. */
        synchronized void settle(State state, Round round) {
            if (round.outcome != null) {
                return;
            }
            round.outcome = draw(round);
            for (Map.Entry<Long, Map<Integer, Long>> e : round.bets.entrySet()) {
                long won = 0;
                for (Map.Entry<Integer, Long> bet : e.getValue().entrySet()) {
                    won += payout(round, bet.getKey(), bet.getValue());
                }
                State.User user = state.user(e.getKey());
                if (user != null && won > 0) {
                    synchronized (user) {
                        user.coins += won;
                    }
                }
                round.wins.put(e.getKey(), won);
                totalWins.merge(e.getKey(), won, Long::sum);
                records.computeIfAbsent(e.getKey(), u -> new CopyOnWriteArrayList<>()).add(0, record(round, e.getValue(), won));
            }
        }

        void placeBet(State.User user, Round round, int option, long amount) throws Routes.ApiError {
            if (amount <= 0) {
                throw new Routes.ApiError(CODE_CLOSED, "bad amount");
            }
            if (now() - round.start >= betSeconds || round.outcome != null) {
                throw new Routes.ApiError(CODE_CLOSED, "betting is closed");
            }
            synchronized (user) {
                if (user.coins < amount) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough coins");
                }
                user.coins -= amount;
            }
            round.bet(user.uid, option, amount);
        }

        /** A bet in the current round; the answer is the wallet left. */
        JsonObject bet(State state, State.User user, int option, long amount) throws Routes.ApiError {
            placeBet(user, current(state), option, amount);
            JsonObject data = new JsonObject();
            data.addProperty("balance", user.coins);
            data.addProperty("ticketBalance", 0);
            return data;
        }

        /**
         * What a round's info says in every game shown by countdown: the round, the wallet, the
         * clock and, once shownAfter seconds of the round have passed, its result.
         */
        JsonObject roundInfo(State state, State.User user, Round round, JsonObject countDown, int shownAfter) {
            JsonObject data = new JsonObject();
            data.addProperty("round", round.index + 1);
            data.addProperty("startHour", 0);
            data.addProperty("endHour", 24);
            data.addProperty("open", true);
            data.addProperty("showTicket", false);
            data.addProperty("balance", user.coins);
            data.addProperty("income", totalWins.getOrDefault(user.uid, 0L));
            data.add("betGoldList", golds());
            data.add("countDownConfig", countDown);
            data.addProperty("gameTime", round.start);
            data.addProperty("serverTime", now());
            if (round.outcome != null && now() - round.start >= shownAfter) {
                JsonObject result = round.outcome.deepCopy();
                result.addProperty("round", round.index + 1);
                result.addProperty("join", round.bets.containsKey(user.uid));
                result.addProperty("amount", round.wins.getOrDefault(user.uid, 0L));
                result.add("rankList", resultRanks(state, round));
                data.add("result", result);
            }
            return data;
        }

        abstract JsonObject draw(Round round);

        abstract long payout(Round round, int option, long amount);

        abstract JsonObject record(Round round, Map<Integer, Long> bets, long won);

        JsonArray resultRanks(State state, Round round) {
            List<Map.Entry<Long, Long>> list = new ArrayList<>(round.wins.entrySet());
            list.removeIf(e -> e.getValue() <= 0);
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray ranks = new JsonArray();
            for (Map.Entry<Long, Long> e : list) {
                ranks.add(userRow(state, e.getKey(), e.getValue(), "nickname", "headPortrait"));
            }
            return ranks;
        }

        JsonArray ranking(State state, String nickKey, String avatarKey) {
            List<Map.Entry<Long, Long>> list = new ArrayList<>(totalWins.entrySet());
            list.removeIf(e -> e.getValue() <= 0);
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray ranks = new JsonArray();
            for (Map.Entry<Long, Long> e : list) {
                ranks.add(userRow(state, e.getKey(), e.getValue(), nickKey, avatarKey));
            }
            return ranks;
        }

        JsonArray page(long uid, int page, int pageSize) {
            List<JsonObject> list = records.getOrDefault(uid, Collections.emptyList());
            JsonArray out = new JsonArray();
            int from = Math.max(0, (page - 1) * pageSize);
            for (int i = from; i < Math.min(list.size(), from + pageSize); i++) {
                out.add(list.get(i));
            }
            return out;
        }
    }

    static JsonObject userRow(State state, long uid, long amount, String nickKey, String avatarKey) {
        State.User user = state.user(uid);
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty(nickKey, user == null ? "" : user.nick);
        row.addProperty(avatarKey, user == null ? "" : user.avatar);
        row.addProperty("gender", 0);
        row.addProperty("amount", amount);
        return row;
    }

    static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) {
            a.add(v);
        }
        return a;
    }

    static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    // ---------------------------------------------------------------- dice

    /** Dice: 1 small (4-10), 2 big (11-17), 3 any triple, 4..17 that point total. */
    public static final class DiceGame extends TimedGame {
        static final int WAIT = 20, SHAKE = 3, SETTLE = 2, SHOW = 5;

        public DiceGame() {
            super(WAIT, WAIT + SHAKE + SETTLE + SHOW);
        }

        static int times(int bet) {
            if (bet == 1 || bet == 2) {
                return 2;
            }
            return bet == 3 ? 24 : 6;
        }

        static boolean wins(int bet, int[] dice) {
            int sum = dice[0] + dice[1] + dice[2];
            boolean triple = dice[0] == dice[1] && dice[1] == dice[2];
            switch (bet) {
                case 1:
                    return !triple && sum >= 4 && sum <= 10;
                case 2:
                    return !triple && sum >= 11 && sum <= 17;
                case 3:
                    return triple;
                default:
                    return sum == bet;
            }
        }

        @Override
        JsonObject draw(Round round) {
            int[] dice = {1 + random.nextInt(6), 1 + random.nextInt(6), 1 + random.nextInt(6)};
            return outcome(dice);
        }

        static JsonObject outcome(int[] dice) {
            JsonObject o = new JsonObject();
            o.add("resultDice", ints(dice));
            JsonObject detail = new JsonObject();
            int sum = dice[0] + dice[1] + dice[2];
            detail.addProperty("result", wins(3, dice) ? 3 : (sum <= 10 ? 1 : 2));
            detail.addProperty("points", sum);
            o.add("resultDetail", detail);
            return o;
        }

        static int[] dice(Round round) {
            JsonArray a = round.outcome.getAsJsonArray("resultDice");
            return new int[]{a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()};
        }

        @Override
        long payout(Round round, int option, long amount) {
            return wins(option, dice(round)) ? amount * times(option) : 0;
        }

        @Override
        JsonObject record(Round round, Map<Integer, Long> bets, long won) {
            JsonObject r = new JsonObject();
            r.addProperty("round", round.index);
            r.addProperty("gameTime", round.start);
            long amount = 0;
            int bet = 0;
            for (Map.Entry<Integer, Long> e : bets.entrySet()) {
                amount += e.getValue();
                bet = e.getKey();
            }
            r.addProperty("bet", bet);
            r.addProperty("amount", amount);
            r.addProperty("win", won);
            r.add("resultDetail", round.outcome.get("resultDetail"));
            return r;
        }
    }

    // ---------------------------------------------------------------- vegetable

    /** Vegetable: eight items, one drawn each round; a stake on it pays its times. */
    public static final class VegetableGame extends TimedGame {
        static final int WAIT = 20, SETTLE = 5, SHOW = 5;
        static final String[] NAMES = {"Carrot", "Tomato", "Corn", "Pepper", "Eggplant", "Cabbage", "Potato", "Pumpkin"};
        static final int[] TIMES = {5, 5, 5, 5, 10, 15, 25, 45};

        public VegetableGame() {
            super(WAIT, WAIT + SETTLE + SHOW);
        }

        @Override
        JsonObject draw(Round round) {
            JsonObject o = new JsonObject();
            o.addProperty("foodId", 1 + random.nextInt(NAMES.length));
            return o;
        }

        @Override
        long payout(Round round, int option, long amount) {
            int foodId = round.outcome.get("foodId").getAsInt();
            return option == foodId ? amount * TIMES[foodId - 1] : 0;
        }

        @Override
        JsonObject record(Round round, Map<Integer, Long> bets, long won) {
            JsonObject r = new JsonObject();
            r.addProperty("round", round.index);
            r.addProperty("gameTime", round.start);
            r.addProperty("foodId", round.outcome.get("foodId").getAsInt());
            r.add("foodList", foodList(bets));
            r.addProperty("win", won > 0);
            r.addProperty("amount", won);
            return r;
        }

        static JsonArray foodList(Map<Integer, Long> bets) {
            JsonArray list = new JsonArray();
            if (bets != null) {
                for (Map.Entry<Integer, Long> e : bets.entrySet()) {
                    JsonObject b = new JsonObject();
                    b.addProperty("foodId", e.getKey());
                    b.addProperty("amount", e.getValue());
                    list.add(b);
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- baijia

    /**
     * Baijia: bets on 1 banker, 2 player or 3 draw while state 1 lasts; then settling (2),
     * dealing (3) and the result (4). Two cards a side, a third to a side with 5 or fewer.
     */
    public static final class BaijiaGame extends TimedGame {
        static final int BET = 15, SETTLE = 3, DEAL = 10, SHOW = 5;

        public BaijiaGame() {
            super(BET, BET + SETTLE + DEAL + SHOW);
        }

        static int value(int number) {
            return number >= 10 ? 0 : number;
        }

        JsonArray hand(int[] points) {
            JsonArray cards = new JsonArray();
            int sum = 0;
            for (int i = 0; i < 2; i++) {
                sum += addCard(cards);
            }
            if (sum % 10 <= 5) {
                sum += addCard(cards);
            }
            points[0] = sum % 10;
            return cards;
        }

        int addCard(JsonArray cards) {
            JsonObject card = new JsonObject();
            int number = 1 + random.nextInt(13);
            card.addProperty("color", 1 + random.nextInt(4));
            card.addProperty("number", number);
            cards.add(card);
            return value(number);
        }

        @Override
        JsonObject draw(Round round) {
            int[] player = new int[1];
            int[] banker = new int[1];
            JsonObject o = new JsonObject();
            o.add("playerList", hand(player));
            o.add("bankerList", hand(banker));
            o.addProperty("playerPoint", player[0]);
            o.addProperty("bankerPoint", banker[0]);
            o.addProperty("result", banker[0] > player[0] ? 1 : (player[0] > banker[0] ? 2 : 3));
            return o;
        }

        @Override
        long payout(Round round, int option, long amount) {
            int result = round.outcome.get("result").getAsInt();
            if (option != result) {
                return 0;
            }
            return result == 1 ? amount * 195 / 100 : (result == 2 ? amount * 2 : amount * 8);
        }

        @Override
        JsonObject record(Round round, Map<Integer, Long> bets, long won) {
            JsonObject r = new JsonObject();
            r.addProperty("gameTime", round.start);
            r.addProperty("result", round.outcome.get("result").getAsInt());
            r.addProperty("win", won > 0);
            r.addProperty("amount", won);
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Long> e : bets.entrySet()) {
                JsonObject b = new JsonObject();
                b.addProperty("result", e.getKey());
                b.addProperty("amount", e.getValue());
                list.add(b);
            }
            r.add("betResultList", list);
            return r;
        }
    }

    // ---------------------------------------------------------------- lucky number

    /** Lucky number: a running stake per user, rolled against a chosen range (the win chance). */
    public static final class LuckyNumberGame {
        static final double BONUS_BASE_RATE = 0.95;
        final Random random = new Random();
        final Map<Long, Long> stakes = new ConcurrentHashMap<>();
        final Map<Long, Double> incomes = new ConcurrentHashMap<>();
        final Map<Long, Long> totalWins = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> records = new ConcurrentHashMap<>();
        final List<Long> winners = new CopyOnWriteArrayList<>();
    }

    // ---------------------------------------------------------------- luck wheel

    /** The luck wheels, one per room. */
    public static final class RouletteState {
        final Map<Long, JsonObject> games = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> logs = new ConcurrentHashMap<>();
        long nextGameId = 1;
        final Random random = new Random();
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        registerDice(routes, state);
        registerVegetable(routes, state);
        registerBaijia(routes, state);
        registerLuckyNumber(routes, state, im);
        registerRoulette(routes, state, im);
        registerGameConfig(routes, state);
    }

    /** The room games this stand-in runs (here and in the other parts' endpoints). */
    static final String[] ROOM_GAMES = {"diceEnabled", "foodEnabled", "baccaratEnabled", "luckyNumberEnabled",
            "luckyWheelEnabled", "activityLotteryEnabled", "bigWinnerEnabled", "ludoEnabled", "voteEnabled",
            "luckyGoldEnabled", "roomFlowTaskEnabled", "pkGameConfig", "lotteryEnabled"};

    /**
     * A room's games: each game this stand-in serves is on (1), the rest are off; the lucky box
     * in a room where one has been opened.
     */
    private static void registerGameConfig(Routes routes, State state) {
        routes.get("/room/base/game/config", r -> {
            r.requireUser();
            JsonObject config = new JsonObject();
            for (String game : ROOM_GAMES) {
                config.addProperty(game, 1);
            }
            long roomId = Long.parseLong(r.query("roomId"));
            config.addProperty("hasLuckyBox", state.feature(PkDrawsEndpoints.DrawState.class).boxes.containsKey(roomId) ? 1 : 0);
            // the video list's search, which the room panels' endpoints serve
            config.addProperty("youtubeSearch", 1);
            return config;
        });
    }

    private static JsonArray golds() {
        return ints(GOLDS);
    }

    /** A timed game's records (the player's settled bets, a page at a time) and its ranking. */
    private static void registerRecords(Routes routes, State state, String base, Class<? extends TimedGame> type,
                                        String nickKey, String avatarKey) {
        routes.get(base + "/record", r -> {
            State.User user = r.requireUser();
            return state.feature(type).page(user.uid, RoomAudioEndpoints.intQuery(r, "page", 1), RoomAudioEndpoints.intQuery(r, "pageSize", 20));
        });
        routes.get(base + "/rank", r -> {
            r.requireUser();
            return state.feature(type).ranking(state, nickKey, avatarKey);
        });
    }

    private void registerDice(Routes routes, State state) {
        routes.get("/activity/dice/info", r -> {
            State.User user = r.requireUser();
            DiceGame game = state.feature(DiceGame.class);
            Round round = game.current(state);
            JsonObject countDown = new JsonObject();
            countDown.addProperty("waitBet", DiceGame.WAIT);
            countDown.addProperty("shake", DiceGame.SHAKE);
            countDown.addProperty("settle", DiceGame.SETTLE);
            countDown.addProperty("showWin", DiceGame.SHOW);
            JsonObject data = game.roundInfo(state, user, round, countDown, DiceGame.WAIT + DiceGame.SHAKE);
            JsonArray configs = new JsonArray();
            for (int bet = 1; bet <= 17; bet++) {
                JsonObject c = new JsonObject();
                c.addProperty("bet", bet);
                c.addProperty("times", DiceGame.times(bet));
                if (bet == 3) {
                    JsonArray triples = new JsonArray();
                    for (int face = 1; face <= 6; face++) {
                        triples.add(ints(face, face, face));
                    }
                    c.add("resultList", triples);
                }
                configs.add(c);
            }
            data.add("betDiceNumList", configs);
            JsonArray userBets = new JsonArray();
            round.bets.getOrDefault(user.uid, Collections.emptyMap()).forEach((bet, amount) -> {
                JsonObject b = new JsonObject();
                b.addProperty("betResult", bet);
                b.addProperty("amount", amount);
                userBets.add(b);
            });
            data.add("userBetList", userBets);
            return data;
        });
        routes.post("/activity/dice/bet", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            return state.feature(DiceGame.class).bet(state, user, intOf(body, "bet", 0), intOf(body, "amount", 0));
        });
        registerRecords(routes, state, "/activity/dice", DiceGame.class, "nickname", "headPortrait");
    }

    private void registerVegetable(Routes routes, State state) {
        routes.get("/activity/food/info/app", r -> {
            State.User user = r.requireUser();
            VegetableGame game = state.feature(VegetableGame.class);
            Round round = game.current(state);
            JsonObject countDown = new JsonObject();
            countDown.addProperty("waitBet", VegetableGame.WAIT);
            countDown.addProperty("settle", VegetableGame.SETTLE);
            countDown.addProperty("showWin", VegetableGame.SHOW);
            JsonObject data = game.roundInfo(state, user, round, countDown, VegetableGame.WAIT + VegetableGame.SETTLE);
            JsonArray foods = new JsonArray();
            for (int i = 0; i < VegetableGame.NAMES.length; i++) {
                JsonObject f = new JsonObject();
                f.addProperty("foodId", i + 1);
                f.addProperty("name", VegetableGame.NAMES[i]);
                f.addProperty("img", "");
                f.addProperty("times", VegetableGame.TIMES[i]);
                foods.add(f);
            }
            data.add("foodConfigList", foods);
            data.add("foodList", VegetableGame.foodList(round.bets.get(user.uid)));
            return data;
        });
        routes.post("/activity/food/bet/v2", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            int foodId = intOf(body, "foodId", 0);
            if (foodId < 1 || foodId > VegetableGame.NAMES.length) {
                throw new Routes.ApiError(CODE_CLOSED, "unknown item");
            }
            return state.feature(VegetableGame.class).bet(state, user, foodId, intOf(body, "amount", 0));
        });
        registerRecords(routes, state, "/activity/food", VegetableGame.class, "nickname", "headPortrait");
    }

    private void registerBaijia(Routes routes, State state) {
        routes.get("/activity/card/config", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.add("betGoldList", golds());
            return data;
        });
        routes.get("/activity/card/info", r -> {
            State.User user = r.requireUser();
            BaijiaGame game = state.feature(BaijiaGame.class);
            Round round = game.current(state);
            long phase = game.now() - round.start;
            int gameState;
            long end;
            if (phase < BaijiaGame.BET) {
                gameState = 1;
                end = BaijiaGame.BET;
            } else if (phase < BaijiaGame.BET + BaijiaGame.SETTLE) {
                gameState = 2;
                end = BaijiaGame.BET + BaijiaGame.SETTLE;
            } else if (phase < BaijiaGame.BET + BaijiaGame.SETTLE + BaijiaGame.DEAL) {
                gameState = 3;
                end = BaijiaGame.BET + BaijiaGame.SETTLE + BaijiaGame.DEAL;
            } else {
                gameState = 4;
                end = game.length;
            }
            JsonObject data = new JsonObject();
            data.addProperty("state", gameState);
            data.addProperty("countDown", end - phase);
            data.addProperty("balance", user.coins);
            JsonArray userBets = new JsonArray();
            round.bets.getOrDefault(user.uid, Collections.emptyMap()).forEach((side, amount) -> {
                JsonObject b = new JsonObject();
                b.addProperty("result", side);
                b.addProperty("amount", amount);
                userBets.add(b);
            });
            data.add("userBetList", userBets);
            JsonArray history = new JsonArray();
            for (long i = round.index - 1; i >= Math.max(0, round.index - 10); i--) {
                Round past = game.rounds.get(i);
                if (past != null && past.outcome != null) {
                    history.add(past.outcome.get("result").getAsInt());
                }
            }
            data.add("history", history);
            if (gameState >= 3 && round.outcome != null) {
                JsonObject result = round.outcome.deepCopy();
                result.addProperty("join", round.bets.containsKey(user.uid));
                result.addProperty("winAmount", round.wins.getOrDefault(user.uid, 0L));
                data.add("result", result);
            }
            return data;
        });
        routes.post("/activity/card/bet", r -> {
            State.User user = r.requireUser();
            BaijiaGame game = state.feature(BaijiaGame.class);
            JsonObject body = r.jsonObject();
            int side = intOf(body, "result", 0);
            if (side < 1 || side > 3) {
                throw new Routes.ApiError(CODE_CLOSED, "unknown side");
            }
            Round round = game.current(state);
            game.placeBet(user, round, side, intOf(body, "amount", 0));
            JsonObject data = new JsonObject();
            data.addProperty("balance", user.coins);
            data.addProperty("result", side);
            data.addProperty("amount", round.bets.get(user.uid).get(side));
            return data;
        });
        registerRecords(routes, state, "/activity/card", BaijiaGame.class, "nick", "avatar");
        routes.get("/activity/card/broadcast", r -> {
            r.requireUser();
            return state.feature(BaijiaGame.class).ranking(state, "nick", "avatar");
        });
    }

    private void registerLuckyNumber(Routes routes, State state, ImServer im) {
        routes.get("/activity/luckyNumber/info", r -> {
            State.User user = r.requireUser();
            LuckyNumberGame game = state.feature(LuckyNumberGame.class);
            JsonObject data = new JsonObject();
            data.addProperty("open", true);
            data.addProperty("startHour", 0);
            data.addProperty("endHour", 24);
            data.add("betGoldList", golds());
            data.add("rangeList", ints(2, 93));
            data.addProperty("bonusBaseRate", LuckyNumberGame.BONUS_BASE_RATE);
            data.addProperty("amount", game.stakes.getOrDefault(user.uid, 0L));
            data.addProperty("income", game.incomes.getOrDefault(user.uid, 0d));
            data.addProperty("balance", user.coins);
            data.addProperty("showTicket", false);
            JsonObject countDown = new JsonObject();
            countDown.addProperty("roll", 3000);
            countDown.addProperty("showResult", 2000);
            data.add("countDownConfig", countDown);
            JsonArray broadcast = new JsonArray();
            for (Long uid : game.winners) {
                // the app shows a winner's amount in hundredths, as in the ranking
                broadcast.add(userRow(state, uid, game.totalWins.getOrDefault(uid, 0L) * 100, "nick", "avatar"));
            }
            data.add("broadcastList", broadcast);
            return data;
        });
        routes.post("/activity/luckyNumber/bet", r -> {
            State.User user = r.requireUser();
            LuckyNumberGame game = state.feature(LuckyNumberGame.class);
            int amount = intOf(r.jsonObject(), "amount", 0);
            if (amount <= 0) {
                throw new Routes.ApiError(CODE_CLOSED, "bad amount");
            }
            synchronized (user) {
                if (user.coins < amount) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough coins");
                }
                user.coins -= amount;
            }
            game.stakes.merge(user.uid, (long) amount, Long::sum);
            JsonObject data = new JsonObject();
            data.addProperty("balance", user.coins);
            data.addProperty("ticketBalance", 0);
            return data;
        });
        routes.post("/activity/luckyNumber/roll", r -> {
            State.User user = r.requireUser();
            LuckyNumberGame game = state.feature(LuckyNumberGame.class);
            int range = Math.max(2, Math.min(93, intOf(r.jsonObject(), "range", 50)));
            long stake = game.stakes.getOrDefault(user.uid, 0L);
            if (stake <= 0) {
                throw new Routes.ApiError(CODE_CLOSED, "no bet");
            }
            game.stakes.remove(user.uid);
            // win chance (range - 1) %: the number drawn (1..100) is below range
            int number = 1 + game.random.nextInt(100);
            boolean win = number < range;
            double roundIncome = win ? Math.floor(stake * LuckyNumberGame.BONUS_BASE_RATE / ((range - 1) / 100d) * 100) / 100 : 0;
            double income = game.incomes.merge(user.uid, roundIncome, Double::sum);
            if (win) {
                game.totalWins.merge(user.uid, (long) roundIncome, Long::sum);
                game.winners.remove(user.uid);
                game.winners.add(0, user.uid);
                JsonObject notify = new JsonObject();
                notify.add("activityRank", userRow(state, user.uid, Math.round(roundIncome * 100), "nick", "avatar"));
                im.notifyRoom(RoomAudioEndpoints.roomOf(im, user), URI_LUCKY_NUMBER_WIN, notify);
            }
            JsonObject record = new JsonObject();
            record.addProperty("gameTime", System.currentTimeMillis() / 1000);
            record.addProperty("amount", stake);
            record.addProperty("range", range);
            record.addProperty("number", number);
            record.addProperty("win", win);
            record.addProperty("bonus", roundIncome);
            game.records.computeIfAbsent(user.uid, u -> new CopyOnWriteArrayList<>()).add(0, record);
            JsonObject data = new JsonObject();
            data.addProperty("number", number);
            data.addProperty("roundIncome", roundIncome);
            data.addProperty("income", income);
            return data;
        });
        routes.post("/activity/luckyNumber/extract", r -> {
            State.User user = r.requireUser();
            LuckyNumberGame game = state.feature(LuckyNumberGame.class);
            double income = game.incomes.getOrDefault(user.uid, 0d);
            long whole = (long) income;
            synchronized (user) {
                user.coins += whole;
            }
            game.incomes.put(user.uid, income - whole);
            JsonObject data = new JsonObject();
            data.addProperty("balance", user.coins);
            data.addProperty("income", income - whole);
            return data;
        });
        routes.get("/activity/luckyNumber/record", r -> {
            State.User user = r.requireUser();
            List<JsonObject> list = state.feature(LuckyNumberGame.class).records.getOrDefault(user.uid, Collections.emptyList());
            int page = RoomAudioEndpoints.intQuery(r, "page", 1), size = RoomAudioEndpoints.intQuery(r, "pageSize", 20);
            JsonArray out = new JsonArray();
            for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) {
                out.add(list.get(i));
            }
            return out;
        });
        routes.get("/activity/luckyNumber/rank", r -> {
            r.requireUser();
            LuckyNumberGame game = state.feature(LuckyNumberGame.class);
            List<Map.Entry<Long, Long>> list = new ArrayList<>(game.totalWins.entrySet());
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray ranks = new JsonArray();
            for (Map.Entry<Long, Long> e : list) {
                // the ranking shows hundredths
                ranks.add(userRow(state, e.getKey(), e.getValue() * 100, "nick", "avatar"));
            }
            return ranks;
        });
    }

    private void registerRoulette(Routes routes, State state, ImServer im) {
        routes.get("/activity/game/luckwheel/get", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            long roomId = RoomAudioEndpoints.intQuery(r, "roomId", 0);
            if (roomId == 0) {
                roomId = RoomAudioEndpoints.roomOf(im, user);
            }
            JsonObject data = new JsonObject();
            JsonObject game = wheels.games.get(roomId);
            if (game == null) {
                // no wheel open in the room: the app reads state 3 as none
                game = new JsonObject();
                game.addProperty("state", 3);
            }
            data.add("game", game);
            JsonArray configs = new JsonArray();
            int[][] values = {{10, 100, 1000}, {10, 100, 1000}, {1, 2, 5}};
            for (int type = 1; type <= 3; type++) {
                JsonObject c = new JsonObject();
                c.addProperty("consumeType", type);
                c.add("values", ints(values[type - 1]));
                configs.add(c);
            }
            data.add("configs", configs);
            return data;
        });
        routes.post("/activity/game/luckwheel/create", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            JsonObject body = r.jsonObject();
            long roomId = RoomAudioEndpoints.roomOf(im, user);
            Long entered = state.feature(RoomCoreEndpoints.RoomCoreState.class).currentRoom.get(user.uid);
            if (roomId < 0 && entered != null) {
                // no IM link: the room the owner entered
                roomId = entered;
            }
            JsonObject game = new JsonObject();
            synchronized (wheels) {
                JsonObject old = wheels.games.get(roomId);
                if (old != null && old.get("state").getAsInt() == 1) {
                    throw new Routes.ApiError(CODE_CLOSED, "a wheel is already open");
                }
                game.addProperty("gameId", wheels.nextGameId++);
            }
            game.addProperty("roomId", roomId);
            game.addProperty("state", 1);
            game.addProperty("consumeType", intOf(body, "consumeType", 1));
            game.addProperty("consumeAmount", intOf(body, "consumeAmount", 0));
            game.addProperty("gameAmount", 0);
            game.addProperty("maxSeat", 8);
            game.add("players", new JsonArray());
            wheels.games.put(roomId, game);
            JsonElement includeOwner = body.get("includeOwner");
            if (includeOwner != null && includeOwner.getAsBoolean()) {
                join(state, game, user);
            }
            log(wheels, user.uid, "Created a lucky wheel");
            im.notifyRoom(roomId, URI_ROULETTE_STATE, game);
            return game;
        });
        routes.post("/activity/game/luckwheel/apply", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            JsonObject game = wheelOf(wheels, r);
            if (game.get("state").getAsInt() != 1) {
                throw new Routes.ApiError(CODE_CLOSED, "the wheel is not open");
            }
            join(state, game, user);
            log(wheels, user.uid, "Joined a lucky wheel");
            im.notifyRoom(game.get("roomId").getAsLong(), URI_ROULETTE_STATE, game);
            return new JsonObject();
        });
        routes.post("/activity/game/luckwheel/leave", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            JsonObject game = wheelOf(wheels, r);
            if (game.get("state").getAsInt() != 1 || !leave(state, game, user.uid)) {
                throw new Routes.ApiError(CODE_CLOSED, "not on the wheel");
            }
            log(wheels, user.uid, "Left a lucky wheel");
            im.notifyRoom(game.get("roomId").getAsLong(), URI_ROULETTE_STATE, game);
            return new JsonObject();
        });
        routes.post("/activity/game/luckwheel/cancel", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            JsonObject game = wheelOf(wheels, r);
            // every stake goes back
            for (JsonElement p : game.getAsJsonArray("players").deepCopy()) {
                leave(state, game, p.getAsJsonObject().get("uid").getAsLong());
            }
            game.addProperty("state", 2);
            log(wheels, user.uid, "Closed a lucky wheel");
            im.notifyRoom(game.get("roomId").getAsLong(), URI_ROULETTE_STATE, game);
            return new JsonObject();
        });
        routes.post("/activity/game/luckwheel/start", r -> {
            State.User user = r.requireUser();
            RouletteState wheels = state.feature(RouletteState.class);
            JsonObject game = wheelOf(wheels, r);
            JsonArray players = game.getAsJsonArray("players");
            if (game.get("state").getAsInt() != 1 || players.size() < 2) {
                throw new Routes.ApiError(CODE_CLOSED, "not enough players");
            }
            long roomId = game.get("roomId").getAsLong();
            game.addProperty("state", 2);
            // one player drops out each round until one is left, who takes the pot
            List<JsonObject> left = new ArrayList<>();
            players.forEach(p -> left.add(p.getAsJsonObject()));
            int roundNo = 0;
            while (left.size() > 1) {
                JsonObject loser = left.remove(wheels.random.nextInt(left.size()));
                JsonObject round = new JsonObject();
                round.addProperty("roomId", roomId);
                round.addProperty("gameId", game.get("gameId").getAsLong());
                round.addProperty("round", ++roundNo);
                JsonArray losers = new JsonArray();
                losers.add(loser);
                round.add("losers", losers);
                round.addProperty("maxAnimationSeconds", 8);
                im.notifyRoom(roomId, URI_ROULETTE_ROUND, round);
            }
            JsonObject winner = left.get(0);
            State.User winnerUser = state.user(winner.get("uid").getAsLong());
            if (winnerUser != null && game.get("consumeType").getAsInt() == 1) {
                synchronized (winnerUser) {
                    winnerUser.coins += game.get("gameAmount").getAsLong();
                }
            }
            game.addProperty("state", 3);
            log(wheels, user.uid, "Started a lucky wheel; " + winner.get("nickname").getAsString() + " won");
            return new JsonObject();
        });
        routes.get("/activity/game/luckwheel/log", r -> {
            State.User user = r.requireUser();
            JsonArray out = new JsonArray();
            state.feature(RouletteState.class).logs.getOrDefault(user.uid, Collections.emptyList()).forEach(out::add);
            return out;
        });
    }

    private static JsonObject wheelOf(RouletteState wheels, Routes.Request r) throws Routes.ApiError {
        long gameId = intOf(r.jsonObject(), "gameId", 0);
        for (JsonObject game : wheels.games.values()) {
            if (game.get("gameId").getAsLong() == gameId) {
                return game;
            }
        }
        throw new Routes.ApiError(CODE_CLOSED, "no such wheel");
    }

    /** Takes the stake (gold only: the wallet here holds coins) and seats the user. */
    private static void join(State state, JsonObject game, State.User user) throws Routes.ApiError {
        JsonArray players = game.getAsJsonArray("players");
        for (JsonElement p : players) {
            if (p.getAsJsonObject().get("uid").getAsLong() == user.uid) {
                throw new Routes.ApiError(CODE_CLOSED, "already on the wheel");
            }
        }
        if (players.size() >= game.get("maxSeat").getAsInt()) {
            throw new Routes.ApiError(CODE_CLOSED, "the wheel is full");
        }
        long amount = game.get("consumeAmount").getAsLong();
        if (game.get("consumeType").getAsInt() == 1) {
            synchronized (user) {
                if (user.coins < amount) {
                    throw new Routes.ApiError(CODE_NOT_ENOUGH, "not enough coins");
                }
                user.coins -= amount;
            }
        }
        JsonObject player = new JsonObject();
        player.addProperty("uid", user.uid);
        player.addProperty("nickname", user.nick);
        player.addProperty("avatar", user.avatar);
        players.add(player);
        game.addProperty("gameAmount", game.get("gameAmount").getAsLong() + amount);
    }

    /** Seats the user off the wheel and gives the stake back; false when not on it. */
    private static boolean leave(State state, JsonObject game, long uid) {
        JsonArray players = game.getAsJsonArray("players");
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getAsJsonObject().get("uid").getAsLong() == uid) {
                players.remove(i);
                long amount = game.get("consumeAmount").getAsLong();
                State.User user = state.user(uid);
                if (user != null && game.get("consumeType").getAsInt() == 1) {
                    synchronized (user) {
                        user.coins += amount;
                    }
                }
                game.addProperty("gameAmount", game.get("gameAmount").getAsLong() - amount);
                return true;
            }
        }
        return false;
    }

    private static void log(RouletteState wheels, long uid, String message) {
        JsonObject record = new JsonObject();
        record.addProperty("createTime", System.currentTimeMillis() / 1000);
        record.addProperty("message", message);
        wheels.logs.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>()).add(0, record);
    }
}
