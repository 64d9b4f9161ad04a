/*
 * Exercises the backend's room activity endpoints without a screen: each test makes users with set
 * coin balances, has them enter one room through the enter endpoint, then sends GET or POST calls
 * with their tokens through EndpointCalls.call and checks the JSON reply's success, code and data
 * fields. The State.User objects are also the live balances, since the tests read coins off them
 * after calls. owner lists the room in the home feed state before entering, while user only
 * enters. Each test works in its own room id, from 9601 to 9606, so rooms of one case never meet
 * another's.
 */
package com.melnotia.maimai.roomactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.launch.EndpointCalls;

import org.junit.Test;

/**
 * The room activity endpoints of the backend stand-in: the rules the big winner, ludo, vote,
 * red package, fans club and streak task screens rest on (stakes paid and paid out, coins too
 * few answered 11000, one open ludo game a room, votes counted from vote gifts, red package
 * shares adding up, club names checked, streak rewards claimed once).
 */
public class RoomActivitiesEndpointsTest extends EndpointCalls {
    /** A user whose room roomId is (the room is listed, as the home feed lists it). */
    private static State.User owner(String nick, long coins, long roomId) throws Exception {
        // The room is listed with this user's uid beside it before the enter call, so the owner of
        // each test is the user who made the room.
        State.User user = backend.state.createUser(nick);
        backend.state.feature(HomeEndpoints.HomeState.class).addRoom(roomId, user.uid, nick, "TR", 1);
        return enter(user, coins, roomId);
    }

    private static State.User user(String nick, long coins, long roomId) throws Exception {
        return enter(backend.state.createUser(nick), coins, roomId);
    }

    /**
     * Sets the balance before entering and fails at once if the enter call is refused, so a later
     * failure never comes from a user who is not in the room.
     */
    private static State.User enter(State.User user, long coins, long roomId) throws Exception {
        // Written straight onto the state object: the endpoints debit and credit this same field,
        // which the tests then read back.
        user.coins = coins;
        assertTrue(call(backend, "GET", "/room/effective/enter?roomId=" + roomId, user.token, null).get("success").getAsBoolean());
        return user;
    }

    @Test
    public void bigWinnerRoundPaysThePoolToOnePlayer() throws Exception {
        State.User owner = owner("owner", 1000, 9601);
        State.User guest = user("guest", 1000, 9601);
        // A round with a stake of 100 a player; the reply's data carries the game id that apply
        // and start need.
        long gameId = post("/activity/game/bigwinner/create", owner, "{\"consumeAmount\":100}")
                .getAsJsonObject("data").get("gameId").getAsLong();
        assertTrue(post("/activity/game/bigwinner/apply", owner, "{\"gameId\":" + gameId + "}").get("success").getAsBoolean());
        assertTrue(post("/activity/game/bigwinner/apply", guest, "{\"gameId\":" + gameId + "}").get("success").getAsBoolean());
        // Applying took the stake: 1000 - 100 = 900.
        assertEquals(900, guest.coins);
        // The guest may not start the round, only its creator.
        assertFalse(post("/activity/game/bigwinner/start", guest, "{\"gameId\":" + gameId + "}").get("success").getAsBoolean());
        assertTrue(post("/activity/game/bigwinner/start", owner, "{\"gameId\":" + gameId + "}").get("success").getAsBoolean());
        // The pool of 2 x 100 went back out whole, so the two balances still add up to 2000.
        assertEquals(2000, owner.coins + guest.coins);
        // The winner holds 900 + 200 = 1100; either player may win.
        assertTrue(owner.coins == 1100 || guest.coins == 1100);
        JsonArray log = get("/activity/game/bigwinner/log", guest).getAsJsonArray("data");
        // One finished round gives one log entry.
        assertEquals(1, log.size());
        // The rank list's first entry carries rank 1.
        assertEquals(1, get("/activity/game/bigwinner/rank", guest).getAsJsonArray("data").get(0).getAsJsonObject().get("rank").getAsInt());
    }

    @Test
    public void ludoOneGameARoomAndStakesNeedCoins() throws Exception {
        State.User starter = owner("starter", 100, 9602);
        State.User poor = user("poor", 10, 9602);
        // Creating stakes 50 for the creator, leaving 100 - 50 = 50.
        JsonObject info = post("/activity/game/ludo/create", starter, "{\"roomId\":9602,\"gold\":50,\"seats\":[1,2,3,4]}")
                .getAsJsonObject("data");
        long gameId = info.get("gameId").getAsLong();
        assertEquals(50, starter.coins);
        // A second create in the same room while the first game is open is refused, with code
        // 13006.
        JsonObject again = post("/activity/game/ludo/create", poor, "{\"roomId\":9602,\"gold\":0,\"seats\":[1]}");
        assertEquals(13006, again.get("code").getAsInt());
        JsonObject join = post("/activity/game/ludo/join", poor, "{\"gameId\":" + gameId + ",\"camp\":2}");
        // A balance of 10 cannot cover the 50 stake, so the join answers 11000.
        assertEquals(11000, join.get("code").getAsInt());
        // Raised above the stake so the same join now goes through.
        poor.coins = 60;
        JsonObject joined = post("/activity/game/ludo/join", poor, "{\"gameId\":" + gameId + ",\"camp\":2}").getAsJsonObject("data");
        // The player map holds the starter and the new player.
        assertEquals(2, joined.getAsJsonObject("playerMap").size());
        // The hot square lists the room's one open game.
        assertEquals(1, get("/activity/game/ludo/square/hot", poor).getAsJsonObject("data").getAsJsonArray("games").size());
        // Starting hands back the game with state 2.
        assertEquals(2, post("/activity/game/ludo/start", starter, "{\"gameId\":" + gameId + "}")
                .getAsJsonObject("data").get("state").getAsInt());
    }

    @Test
    public void voteCountsTheVoteGiftSentToEachCompetitor() throws Exception {
        State.User host = owner("host", 0, 9603);
        State.User a = user("a", 0, 9603);
        State.User b = user("b", 0, 9603);
        State.User fan = user("fan", 1000, 9603);
        // A vote between a and b counted in gift 2, with perVoteNum 5 and endAfterSecond 0.
        assertTrue(post("/room/game/vote/create", host, "{\"roomId\":9603,\"uidList\":[" + a.uid + "," + b.uid
                + "],\"voteGiftId\":2,\"perVoteNum\":5,\"endAfterSecond\":0}").get("success").getAsBoolean());
        // Three of the vote gift to b are three votes for b.
        assertTrue(post("/room/member/gift", fan, "{\"iGiftId\":2,\"iGiftNum\":3,\"vTids\":[" + b.uid + "],\"lRoomId\":9603}")
                .get("success").getAsBoolean());
        // Gift 1 is not the vote gift, so these four count for no one; the reply is left
        // unchecked.
        post("/room/member/gift", fan, "{\"iGiftId\":1,\"iGiftNum\":4,\"vTids\":[" + a.uid + "],\"lRoomId\":9603}");
        JsonObject vote = get("/room/game/vote/get?roomId=9603", fan).getAsJsonObject("data");
        // State 2 while the vote runs; after finish it reads 3.
        assertEquals(2, vote.get("state").getAsInt());
        JsonObject first = vote.getAsJsonArray("rankList").get(0).getAsJsonObject();
        assertEquals(b.uid, first.get("uid").getAsLong());
        // The tally is 3 for three gifts, so here it follows the number of gifts sent.
        assertEquals(3, first.get("num").getAsInt());
        // myVote counts the votes the asking user cast.
        assertEquals(3, vote.get("myVote").getAsInt());
        assertTrue(post("/room/game/vote/finish", host, "{\"roomId\":9603}").get("success").getAsBoolean());
        assertEquals(3, get("/room/game/vote/get?roomId=9603", fan).getAsJsonObject("data").get("state").getAsInt());
    }

    @Test
    public void redPackageSharesAddUpAndEachUserDrawsOnce() throws Exception {
        State.User sender = owner("sender", 500, 9604);
        State.User x = user("x", 0, 9604);
        State.User y = user("y", 0, 9604);
        // A package of 100 coins split into two shares.
        assertTrue(post("/activity/luckyGold/send", sender, "{\"roomId\":9604,\"quantity\":2,\"amount\":100,\"remark\":\"hi\"}")
                .get("success").getAsBoolean());
        // Sending took the whole amount: 500 - 100 = 400.
        assertEquals(400, sender.coins);
        JsonObject pack = get("/activity/luckyGold/list?roomId=9604", x).getAsJsonArray("data").get(0).getAsJsonObject();
        long packId = pack.get("packId").getAsLong();
        String draw = "{\"roomId\":9604,\"packId\":" + packId + "}";
        // x draws first, then y, which takes the last share.
        JsonObject rx = post("/activity/luckyGold/draw", x, draw).getAsJsonObject("data");
        JsonObject ry = post("/activity/luckyGold/draw", y, draw).getAsJsonObject("data");
        assertEquals(2, rx.get("status").getAsInt());
        // However the 100 was split, the two shares add up to it.
        assertEquals(100, x.coins + y.coins);
        // After both draws the detail list has one entry a share.
        assertEquals(2, ry.getAsJsonArray("drawDetailList").size());
        // With both shares taken, the sender's own draw answers status 3.
        assertEquals(3, post("/activity/luckyGold/draw", sender, draw).getAsJsonObject("data").get("status").getAsInt());
        // A second draw by x hands back x's earlier share, not a new one: x started at 0, so
        // drawAmount equals x's coins.
        assertEquals(x.coins, post("/activity/luckyGold/draw", x, draw).getAsJsonObject("data").get("drawAmount").getAsLong());
    }

    @Test
    public void fansClubJoinRenameAndMembers() throws Exception {
        State.User host = owner("star", 0, 9605);
        State.User fan = user("follower", 0, 9605);
        // Before joining, the club info reports the fan as not joined.
        JsonObject info = get("/activity/fansGroup/info?hostUid=" + host.uid, fan).getAsJsonObject("data");
        assertFalse(info.get("joined").getAsBoolean());
        assertTrue(post("/activity/fansGroup/join", fan, "{\"hostUid\":" + host.uid + "}").get("success").getAsBoolean());
        info = get("/activity/fansGroup/info?hostUid=" + host.uid, fan).getAsJsonObject("data");
        assertTrue(info.get("joined").getAsBoolean());
        // The fan's join makes the club's member count 1.
        assertEquals(1, info.getAsJsonObject("fansGroupHostInfo").get("groupFansNum").getAsInt());
        // The long name is refused and the short one taken.
        assertFalse(post("/activity/fansGroup/name/update", host, "{\"name\":\"far too long a name\"}").get("success").getAsBoolean());
        assertTrue(post("/activity/fansGroup/name/update", host, "{\"name\":\"Stars\"}").get("success").getAsBoolean());
        JsonArray guards = get("/activity/fansGroup/guard/list?page=1&pageSize=20", fan).getAsJsonArray("data");
        // The guard list shows the club under its new name.
        assertEquals("Stars", guards.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject members = get("/activity/fansGroup/member/rank?type=1&hostUid=" + host.uid + "&page=1&pageSize=20", fan)
                .getAsJsonObject("data");
        // The member rank lists the fan first.
        assertEquals(fan.uid, members.getAsJsonArray("rankList").get(0).getAsJsonObject().get("uid").getAsLong());
        // Exiting undoes the join, as the next info call shows.
        assertTrue(post("/activity/fansGroup/exit", fan, "{\"hostUid\":" + host.uid + "}").get("success").getAsBoolean());
        assertFalse(get("/activity/fansGroup/info?hostUid=" + host.uid, fan).getAsJsonObject("data").get("joined").getAsBoolean());
    }

    @Test
    public void streakTaskFillsFromRoomGiftsAndPaysOnce() throws Exception {
        State.User giver = owner("giver", 2000, 9606);
        State.User other = user("other", 0, 9606);
        // Before any gifts in the room the task reports status 2.
        assertEquals(2, get("/activity/flowTask/progress?roomId=9606", other).getAsJsonObject("data").get("status").getAsInt());
        // 17 of gift 6 sent in the room; the reply is left unchecked.
        post("/room/member/gift", giver, "{\"iGiftId\":6,\"iGiftNum\":17,\"vTids\":[" + other.uid + "],\"lRoomId\":9606}");
        JsonObject progress = get("/activity/flowTask/progress?roomId=9606", other).getAsJsonObject("data");
        // The gifts move the task to status 1, with a reward waiting.
        assertEquals(1, progress.get("status").getAsInt());
        JsonObject reward = post("/activity/flowTask/reward/draw", other, "{\"roomId\":9606}").getAsJsonObject("data");
        // Claiming paid 50 coins to a user who had none.
        assertEquals(50, other.coins);
        assertEquals(1, reward.getAsJsonArray("rewardList").size());
        // The same reward cannot be claimed twice.
        assertFalse(post("/activity/flowTask/reward/draw", other, "{\"roomId\":9606}").get("success").getAsBoolean());
        JsonObject detail = get("/activity/flowTask/detail?roomId=9606", other).getAsJsonObject("data");
        // After one claim the task detail stands at position 2.
        assertEquals(2, detail.get("currentPos").getAsInt());
    }

    /**
     * A GET with the user's token and no body.
     */
    private static JsonObject get(String path, State.User user) throws Exception {
        return call(backend, "GET", path, user.token, null);
    }

    /**
     * A POST with the user's token and the JSON text as its body.
     */
    private static JsonObject post(String path, State.User user, String json) throws Exception {
        return call(backend, "POST", path, user.token, json);
    }
}
