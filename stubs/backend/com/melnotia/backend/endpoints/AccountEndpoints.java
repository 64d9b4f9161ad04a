// Stand-in for the app's own server (not a library): the endpoints of the account and
// profile other than login: follows, fans, friends and the blacklist, the profile card and
// photos, host skills, search, tasks and the daily sign-in, the user's settings, the reward for
// rating the app and deleting the account.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountEndpoints implements Endpoints {

    /** Relation types, as the app numbers them. */
    static final int BLOCKED = 1;
    static final int FRIENDS = 2;
    static final int FOLLOWING = 3;
    static final int FANS = 4;

    static final int TASK_FOLLOW = 1;
    static final int TASK_PROFILE = 101;
    /** Coins the daily sign-in gives on day 1..7 of a run. */
    static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 100};
    /** Coins for rating the app. */
    static final int GRADE_COINS = 50;

    public static final class AccountState {
        final AtomicLong nextId = new AtomicLong(1);
        /** uid -> (followed uid -> follow id, growing) */
        final Map<Long, Map<Long, Long>> follows = new ConcurrentHashMap<>();
        final Map<Long, Set<Long>> blocked = new ConcurrentHashMap<>();
        /** uid -> the highest fan follow id the user has seen */
        final Map<Long, Long> seenFanId = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> photos = new ConcurrentHashMap<>();
        final Map<Long, List<JsonObject>> skills = new ConcurrentHashMap<>();
        /** uid -> day on which the user last followed someone */
        final Map<Long, LocalDate> followedOn = new ConcurrentHashMap<>();
        /** uid -> "taskId@day" claims */
        final Map<Long, Set<String>> claimed = new ConcurrentHashMap<>();
        /** uid -> {days signed in a row, epoch day of the last sign-in} */
        final Map<Long, long[]> signs = new ConcurrentHashMap<>();
        final Map<Long, JsonObject> settings = new ConcurrentHashMap<>();
        final Map<Long, Integer> followJoin = new ConcurrentHashMap<>();
        /** The day the stand-in counts as today (tests may move it). */
        public volatile LocalDate today = null;

        LocalDate today() {
            return today != null ? today : LocalDate.now();
        }

        Map<Long, Long> following(long uid) {
            return follows.computeIfAbsent(uid, u -> new ConcurrentHashMap<>());
        }

        Set<Long> blockedBy(long uid) {
            return blocked.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet());
        }

        public boolean follows(long a, long b) {
            return following(a).containsKey(b);
        }

        /** Fans of uid, oldest first, as {fan uid, follow id}. */
        List<long[]> fans(long uid) {
            List<long[]> out = new ArrayList<>();
            for (Map.Entry<Long, Map<Long, Long>> e : follows.entrySet()) {
                Long id = e.getValue().get(uid);
                if (id != null) {
                    out.add(new long[]{e.getKey(), id});
                }
            }
            out.sort((x, y) -> Long.compare(x[1], y[1]));
            return out;
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        AccountState acc = state.feature(AccountState.class);
        LoginEndpoints.LoginState login = state.feature(LoginEndpoints.LoginState.class);

        routes.get("/user/relation", r -> {
            State.User me = r.requireUser();
            int type = intQuery(r, "type");
            List<long[]> list = new ArrayList<>();
            if (type == FOLLOWING || type == FRIENDS) {
                for (Map.Entry<Long, Long> e : acc.following(me.uid).entrySet()) {
                    if (type == FOLLOWING || acc.follows(e.getKey(), me.uid)) {
                        list.add(new long[]{e.getKey(), e.getValue()});
                    }
                }
                list.sort((x, y) -> Long.compare(y[1], x[1]));
            } else if (type == FANS) {
                list = acc.fans(me.uid);
                Collections.reverse(list);
            } else if (type == BLOCKED) {
                for (Long uid : acc.blockedBy(me.uid)) {
                    list.add(new long[]{uid, uid});
                }
            } else {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Unknown relation type");
            }
            JsonArray infos = new JsonArray();
            int pos = intQuery(r, "pos");
            int len = intQuery(r, "len") > 0 ? intQuery(r, "len") : 20;
            for (int i = pos; i < list.size() && i < pos + len; i++) {
                State.User other = state.user(list.get(i)[0]);
                if (other == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("lTid", other.uid);
                info.addProperty("iId", list.get(i)[1]);
                info.addProperty("sName", other.nick);
                info.addProperty("sAvatar", other.avatar);
                info.addProperty("iGender", login.account(other.uid).gender);
                info.addProperty("sSign", login.account(other.uid).sign);
                info.addProperty("bFriend", acc.follows(me.uid, other.uid) && acc.follows(other.uid, me.uid));
                info.addProperty("bInRoom", false);
                infos.add(info);
            }
            JsonObject data = new JsonObject();
            data.addProperty("eType", type);
            data.add("vInfos", infos);
            return data;
        });

        routes.post("/user/relation/update", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            int type = intOf(body, "type");
            List<Long> add = ids(body, "addIds");
            List<Long> del = ids(body, "delIds");
            boolean newFollow = false;
            if (type == FOLLOWING) {
                for (long uid : add) {
                    if (uid == me.uid || state.user(uid) == null) {
                        throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "This user cannot be followed");
                    }
                    if (acc.blockedBy(uid).contains(me.uid)) {
                        throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "This user has blocked you");
                    }
                    if (acc.following(me.uid).putIfAbsent(uid, acc.nextId.getAndIncrement()) == null) {
                        newFollow = true;
                    }
                }
                for (long uid : del) {
                    acc.following(me.uid).remove(uid);
                }
                if (newFollow) {
                    acc.followedOn.put(me.uid, acc.today());
                }
            } else if (type == BLOCKED) {
                for (long uid : add) {
                    if (uid == me.uid || state.user(uid) == null) {
                        throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "This user cannot be blocked");
                    }
                    acc.blockedBy(me.uid).add(uid);
                    // a block ends the follows both ways
                    acc.following(me.uid).remove(uid);
                    acc.following(uid).remove(me.uid);
                }
                for (long uid : del) {
                    acc.blockedBy(me.uid).remove(uid);
                }
            } else {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Unknown relation type");
            }
            JsonObject data = new JsonObject();
            data.addProperty("eCode", 0);
            data.addProperty("eType", type);
            data.addProperty("bNewAttent", newFollow);
            return data;
        });

        routes.get("/user/relation/statistic", r -> {
            State.User me = r.requireUser();
            long uid = longQuery(r, "uid") > 0 ? longQuery(r, "uid") : me.uid;
            List<long[]> fans = acc.fans(uid);
            long seen = acc.seenFanId.getOrDefault(uid, 0L);
            int newFans = 0;
            int friends = 0;
            for (long[] fan : fans) {
                if (fan[1] > seen) {
                    newFans++;
                }
                if (acc.follows(uid, fan[0])) {
                    friends++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("eCode", 0);
            data.addProperty("iAttentionNum", acc.following(uid).size());
            data.addProperty("iFansNum", fans.size());
            data.addProperty("iFriendNum", friends);
            data.addProperty("iNewFanNum", uid == me.uid ? newFans : 0);
            data.addProperty("iBanNum", uid == me.uid ? acc.blockedBy(uid).size() : 0);
            return data;
        });

        routes.post("/user/fans/update", r -> {
            State.User me = r.requireUser();
            long seen = longOf(r.jsonObject(), "iFanId");
            acc.seenFanId.merge(me.uid, seen, Math::max);
            JsonObject data = new JsonObject();
            data.addProperty("eCode", 0);
            return data;
        });

        routes.get("/user/profile", r -> {
            State.User me = r.requireUser();
            State.User user = state.user(longQuery(r, "tid"));
            if (user == null) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "No such user");
            }
            int friends = 0;
            List<long[]> fans = acc.fans(user.uid);
            for (long[] fan : fans) {
                if (acc.follows(user.uid, fan[0])) {
                    friends++;
                }
            }
            int rela = acc.blockedBy(me.uid).contains(user.uid) ? BLOCKED
                    : acc.follows(me.uid, user.uid) && acc.follows(user.uid, me.uid) ? FRIENDS
                    : acc.follows(me.uid, user.uid) ? FOLLOWING : 0;
            JsonObject data = new JsonObject();
            data.add("tInfo", LoginEndpoints.userInfo(user, login.account(user.uid)));
            data.addProperty("lMMId", user.mmId);
            data.addProperty("officialHost", login.account(user.uid).officialHost);
            data.addProperty("iAttentionNum", acc.following(user.uid).size());
            data.addProperty("iFansNum", fans.size());
            data.addProperty("iFriendNum", friends);
            data.addProperty("eRela", rela);
            data.addProperty("relationType", rela);
            data.add("vPhotos", photoList(acc, user.uid));
            data.add("relationships", new JsonArray());
            data.add("vGiftInfos", new JsonArray());
            data.add("mGifts", new JsonObject());
            data.addProperty("lMRoomId", user.uid);
            data.addProperty("sMRoomName", user.nick);
            return data;
        });

        routes.post("/user/photo/edit", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            List<JsonObject> photos = acc.photos.computeIfAbsent(me.uid, u -> new CopyOnWriteArrayList<>());
            if (body.has("addPhotos") && body.get("addPhotos").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("addPhotos")) {
                    String url = e.isJsonObject() ? str(e.getAsJsonObject(), "sUrl") : "";
                    if (url.isEmpty()) {
                        throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "No picture was given");
                    }
                    JsonObject photo = new JsonObject();
                    photo.addProperty("photoId", acc.nextId.getAndIncrement());
                    photo.addProperty("sUrl", url);
                    photo.addProperty("thumbnail", url);
                    photos.add(photo);
                }
            }
            for (long id : ids(body, "delPhotos")) {
                photos.removeIf(p -> p.get("photoId").getAsLong() == id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("eCode", 0);
            data.add("vPhotos", photoList(acc, me.uid));
            return data;
        });

        routes.get("/activity/host/skills", r -> {
            r.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject skill : acc.skills.getOrDefault(longQuery(r, "uid"), new ArrayList<>())) {
                out.add(skill);
            }
            return out;
        });

        routes.get("/activity/host/system/skills", r -> {
            JsonArray names = new JsonArray();
            for (String name : new String[]{"Singing", "Chatting", "Storytelling", "Poetry", "Games"}) {
                names.add(name);
            }
            return names;
        });

        routes.post("/activity/host/skill/add", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            String name = str(body, "name").trim();
            long giftId = longOf(body, "giftId");
            if (name.isEmpty()) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Please enter the talent");
            }
            int giftCount = state.feature(NetDataEndpoints.GiftState.class).count;
            if (giftId < 1 || giftId > giftCount) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Please choose a gift");
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("rewardId", giftId);
            reward.addProperty("rewardName", "Gift " + giftId);
            reward.addProperty("img", "/gift/" + giftId + ".png");
            reward.addProperty("amount", giftId * 10);
            reward.addProperty("num", 1);
            JsonObject skill = new JsonObject();
            skill.addProperty("skillId", acc.nextId.getAndIncrement());
            skill.addProperty("uid", me.uid);
            skill.addProperty("name", name);
            skill.add("reward", reward);
            acc.skills.computeIfAbsent(me.uid, u -> new CopyOnWriteArrayList<>()).add(skill);
            return skill;
        });

        routes.post("/activity/host/skill/del", r -> {
            State.User me = r.requireUser();
            long id = longOf(r.jsonObject(), "skillId");
            List<JsonObject> mine = acc.skills.getOrDefault(me.uid, new ArrayList<>());
            if (!mine.removeIf(s -> s.get("skillId").getAsLong() == id)) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "No such talent");
            }
            return "ok";
        });

        routes.get("/user/garage", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.add("list", new JsonArray());
            data.addProperty("total", 0);
            return data;
        });

        routes.get("/user/relation/intro", r -> {
            r.requireUser();
            return new JsonArray();
        });

        routes.post("/user/couples/release", r -> {
            r.requireUser();
            throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "You have no couple");
        });

        routes.get("/search/user", r -> {
            State.User me = r.requireUser();
            String keys = query(r, "keys").trim().toLowerCase(Locale.ROOT);
            List<State.User> found = new ArrayList<>();
            // users are numbered from 10001 on
            for (long uid = 10001; state.user(uid) != null; uid++) {
                State.User user = state.user(uid);
                if (!keys.isEmpty() && (user.nick.toLowerCase(Locale.ROOT).contains(keys) || String.valueOf(user.mmId).equals(keys))
                        && !acc.blockedBy(user.uid).contains(me.uid)) {
                    found.add(user);
                }
            }
            JsonArray users = new JsonArray();
            int pos = intQuery(r, "pos");
            int len = intQuery(r, "len") > 0 ? intQuery(r, "len") : 20;
            for (int i = pos; i < found.size() && i < pos + len; i++) {
                State.User user = found.get(i);
                JsonObject u = new JsonObject();
                u.addProperty("lUid", user.uid);
                u.addProperty("lMMId", user.mmId);
                u.addProperty("sNick", user.nick);
                u.addProperty("sAvatar", user.avatar);
                users.add(u);
            }
            JsonObject data = new JsonObject();
            data.addProperty("iMatchNum", found.size());
            data.add("vUsrs", users);
            return data;
        });

        routes.get("/search/room", r -> {
            r.requireUser();
            String keys = query(r, "keys").trim().toLowerCase(Locale.ROOT);
            List<HomeEndpoints.Room> found = new ArrayList<>();
            for (HomeEndpoints.Room room : state.feature(HomeEndpoints.HomeState.class).rooms) {
                if (!keys.isEmpty() && (room.name.toLowerCase(Locale.ROOT).contains(keys) || String.valueOf(room.roomId).equals(keys))) {
                    found.add(room);
                }
            }
            JsonArray rooms = new JsonArray();
            int pos = intQuery(r, "pos");
            int len = intQuery(r, "len") > 0 ? intQuery(r, "len") : 20;
            for (int i = pos; i < found.size() && i < pos + len; i++) {
                HomeEndpoints.Room room = found.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("lRoomId", room.roomId);
                o.addProperty("sRoomName", room.name);
                o.addProperty("sCoverUrl", "/room/" + room.roomId + ".png");
                o.addProperty("iOnlineNum", room.userNum);
                rooms.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("iMatchNum", found.size());
            data.add("vRooms", rooms);
            return data;
        });

        routes.get("/user/host/recommends", r -> {
            State.User me = r.requireUser();
            List<State.User> users = new ArrayList<>();
            for (long uid = 10001; state.user(uid) != null; uid++) {
                if (uid != me.uid) {
                    users.add(state.user(uid));
                }
            }
            users.sort((a, b) -> Integer.compare(acc.fans(b.uid).size(), acc.fans(a.uid).size()));
            JsonArray out = new JsonArray();
            for (int i = 0; i < users.size() && i < 9; i++) {
                JsonObject u = new JsonObject();
                u.addProperty("uid", users.get(i).uid);
                u.addProperty("nickname", users.get(i).nick);
                u.addProperty("avatar", users.get(i).avatar);
                out.add(u);
            }
            return out;
        });

        routes.get("/wallet/task/commonDetail", r -> commonTasks(acc, r.requireUser()));

        routes.get("/wallet/task/growthDetail", r -> growthTasks(acc, login, r.requireUser()));

        // The task badge: how many rewards of each list wait to be taken (done, not yet claimed).
        routes.get("/wallet/task/award/getNumber", r -> {
            State.User me = r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("dailyTaskAward", rewardsWaiting(commonTasks(acc, me)));
            data.addProperty("growTaskAward", rewardsWaiting(growthTasks(acc, login, me)));
            return data;
        });

        routes.post("/wallet/task/finish", r -> {
            State.User me = r.requireUser();
            long id = longOf(r.jsonObject(), "taskId");
            boolean done;
            String claim;
            int coins;
            if (id == TASK_FOLLOW) {
                done = acc.today().equals(acc.followedOn.get(me.uid));
                claim = id + "@" + acc.today();
                coins = 20;
            } else if (id == TASK_PROFILE) {
                LoginEndpoints.Account account = login.account(me.uid);
                done = !me.avatar.isEmpty() && account.gender > 0 && account.birthday > 0 && !account.sign.isEmpty();
                claim = String.valueOf(id);
                coins = 50;
            } else {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "No such task");
            }
            if (!done) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "This task is not done yet");
            }
            if (!acc.claimed.computeIfAbsent(me.uid, u -> ConcurrentHashMap.newKeySet()).add(claim)) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "The reward was already taken");
            }
            me.coins += coins;
            return "ok";
        });

        routes.get("/activity/task/signDetail", r -> {
            State.User me = r.requireUser();
            return signDetail(acc, me.uid);
        });

        routes.post("/activity/task/sign/v2", r -> {
            State.User me = r.requireUser();
            long today = acc.today().toEpochDay();
            long[] sign = acc.signs.computeIfAbsent(me.uid, u -> new long[]{0, Long.MIN_VALUE});
            if (sign[1] == today) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Already signed in today");
            }
            // a missed day, or a full week, starts a new run
            sign[0] = sign[1] == today - 1 && sign[0] < SIGN_COINS.length ? sign[0] + 1 : 1;
            sign[1] = today;
            int coins = SIGN_COINS[(int) sign[0] - 1];
            me.coins += coins;
            JsonArray rewards = new JsonArray();
            rewards.add(coinReward(coins));
            JsonObject data = new JsonObject();
            data.add("rewardList", rewards);
            return data;
        });

        routes.get("/user/setting/getConfig", r -> {
            State.User me = r.requireUser();
            return settings(acc, me.uid).deepCopy();
        });

        // {path, flag}: the colourful name's path is named without "show"
        for (String[] setting : new String[][]{{"NickColor", "showNickColor"}, {"RankHide", "rankHide"},
                {"PartyFansPush", "partyFansPush"}, {"GameBroadcastHide", "gameBroadcastHide"}}) {
            String path = "/user/setting/set" + setting[0];
            String flag = setting[1];
            routes.post(path, r -> {
                State.User me = r.requireUser();
                JsonObject body = r.jsonObject();
                if (!body.has(flag)) {
                    throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Missing " + flag);
                }
                settings(acc, me.uid).addProperty(flag, body.get(flag).getAsBoolean());
                return new JsonObject();
            });
        }

        routes.post("/user/config/update", r -> {
            State.User me = r.requireUser();
            JsonObject body = r.jsonObject();
            if (body.has("followJoin")) {
                acc.followJoin.put(me.uid, body.get("followJoin").getAsInt());
            }
            if (body.has("audioType")) {
                state.feature(NetDataEndpoints.UserConfigState.class).audioType.put(me.uid, body.get("audioType").getAsString());
            }
            return "ok";
        });

        routes.get("/user/silent", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("silent", false);
            data.addProperty("silentAtSeconds", 0);
            data.addProperty("silentContent", "");
            return data;
        });

        routes.post("/user/logoff", r -> {
            State.User me = r.requireUser();
            if (!"delete".equalsIgnoreCase(str(r.jsonObject(), "word"))) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "Please type delete to confirm");
            }
            // the account's number and sign-ins no longer reach it; its session ends
            login.phones.values().removeIf(uid -> uid == me.uid);
            login.openIds.values().removeIf(uid -> uid == me.uid);
            for (Map<Long, Long> followed : acc.follows.values()) {
                followed.remove(me.uid);
            }
            acc.follows.remove(me.uid);
            state.newSession(me);
            return "ok";
        });

        routes.post("/wallet/grade/reward", r -> {
            State.User me = r.requireUser();
            // the reward for rating the app is paid once
            if (!acc.claimed.computeIfAbsent(me.uid, u -> ConcurrentHashMap.newKeySet()).add("grade")) {
                throw new Routes.ApiError(LoginEndpoints.ERR_BAD_REQUEST, "The reward was already taken");
            }
            me.coins += GRADE_COINS;
            return new JsonObject();
        });

        routes.get("/config/countries", r -> {
            JsonArray out = new JsonArray();
            String[][] countries = {{"SA", "966"}, {"AE", "971"}, {"EG", "20"}, {"KW", "965"}, {"QA", "974"},
                    {"TR", "90"}, {"IN", "91"}, {"ID", "62"}, {"GB", "44"}, {"US", "1"}};
            for (String[] c : countries) {
                Locale locale = new Locale("", c[0]);
                JsonObject o = new JsonObject();
                o.addProperty("code", Integer.parseInt(c[1]));
                o.addProperty("name", locale.getDisplayCountry(Locale.ENGLISH));
                o.addProperty("en", locale.getDisplayCountry(Locale.ENGLISH));
                o.addProperty("locale", c[0]);
                out.add(o);
            }
            return out;
        });
    }

    private static JsonObject settings(AccountState acc, long uid) {
        return acc.settings.computeIfAbsent(uid, u -> {
            JsonObject s = new JsonObject();
            s.addProperty("showNickColor", false);
            s.addProperty("rankHide", false);
            s.addProperty("partyFansPush", true);
            s.addProperty("gameBroadcastHide", false);
            // aristocracy levels these switches need
            s.addProperty("showNickColorLevel", 3);
            s.addProperty("rankHideLevel", 5);
            return s;
        });
    }

    /** The daily tasks: following someone today. */
    private static JsonArray commonTasks(AccountState acc, State.User me) {
        JsonArray tasks = new JsonArray();
        boolean followed = acc.today().equals(acc.followedOn.get(me.uid));
        tasks.add(task(acc, me.uid, TASK_FOLLOW, "Follow a user", 2, followed, 20, true));
        return tasks;
    }

    /** The growth tasks: a complete profile. */
    private static JsonArray growthTasks(AccountState acc, LoginEndpoints.LoginState login, State.User me) {
        LoginEndpoints.Account account = login.account(me.uid);
        boolean complete = !me.avatar.isEmpty() && account.gender > 0 && account.birthday > 0 && !account.sign.isEmpty();
        JsonArray tasks = new JsonArray();
        tasks.add(task(acc, me.uid, TASK_PROFILE, "Complete your profile", 1, complete, 50, false));
        return tasks;
    }

    /** The tasks of the list whose reward waits (userStatus 2). */
    private static int rewardsWaiting(JsonArray tasks) {
        int n = 0;
        for (JsonElement t : tasks) {
            n += t.getAsJsonObject().get("userStatus").getAsInt() == 2 ? 1 : 0;
        }
        return n;
    }

    /** A task as the app's TaskItem: userStatus 3 to do, 2 done (reward waiting), 1 reward taken. */
    private static JsonObject task(AccountState acc, long uid, long id, String name, int actionType, boolean done,
                                   int coins, boolean daily) {
        String claim = daily ? id + "@" + acc.today() : String.valueOf(id);
        boolean claimed = acc.claimed.getOrDefault(uid, ConcurrentHashMap.newKeySet()).contains(claim);
        JsonObject award = new JsonObject();
        award.addProperty("name", coins + " coins");
        award.addProperty("smallUrl", "/reward/coin.png");
        award.addProperty("awardNum", coins);
        JsonArray awards = new JsonArray();
        awards.add(award);
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("content", name);
        task.addProperty("actionType", actionType);
        task.addProperty("userStatus", claimed ? 1 : done ? 2 : 3);
        task.addProperty("progress", done ? 1 : 0);
        task.addProperty("totalProgress", "1");
        task.addProperty("icon", "/task/" + id + ".png");
        task.addProperty("uri", "");
        task.add("award", award);
        task.add("awards", awards);
        return task;
    }

    /** The week of the daily sign-in: currentOrder is today's day of the run (1-7). */
    private static JsonObject signDetail(AccountState acc, long uid) {
        long today = acc.today().toEpochDay();
        long[] sign = acc.signs.getOrDefault(uid, new long[]{0, Long.MIN_VALUE});
        boolean signedToday = sign[1] == today;
        boolean running = signedToday || (sign[1] == today - 1 && sign[0] < SIGN_COINS.length);
        long done = running ? sign[0] : 0;
        int currentOrder = (int) (signedToday ? done : done + 1);
        JsonArray list = new JsonArray();
        for (int order = 1; order <= SIGN_COINS.length; order++) {
            JsonObject day = new JsonObject();
            day.addProperty("order", order);
            day.addProperty("userStatus", order <= done ? 1 : 0);
            JsonArray rewards = new JsonArray();
            rewards.add(coinReward(SIGN_COINS[order - 1]));
            day.add("rewardList", rewards);
            list.add(day);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentOrder", currentOrder);
        data.add("signList", list);
        return data;
    }

    private static JsonObject coinReward(int coins) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardId", 0);
        reward.addProperty("rewardName", "Coins");
        reward.addProperty("img", "/reward/coin.png");
        reward.addProperty("num", coins);
        reward.addProperty("amount", coins);
        reward.addProperty("rewardType", 0);
        reward.addProperty("unit", "");
        return reward;
    }

    private static JsonArray photoList(AccountState acc, long uid) {
        JsonArray out = new JsonArray();
        for (JsonObject photo : acc.photos.getOrDefault(uid, new ArrayList<>())) {
            out.add(photo);
        }
        return out;
    }

    private static List<Long> ids(JsonObject body, String name) {
        List<Long> out = new ArrayList<>();
        JsonElement e = body.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) {
                out.add(id.getAsLong());
            }
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static long longOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String query(Routes.Request r, String name) {
        return r.query(name) == null ? "" : r.query(name);
    }

    private static int intQuery(Routes.Request r, String name) {
        try {
            return Integer.parseInt(query(r, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longQuery(Routes.Request r, String name) {
        try {
            return Long.parseLong(query(r, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
