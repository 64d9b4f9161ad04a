/*
 * Calls the draw and PK endpoints directly through call, which this class inherits from
 * EndpointCalls together with backend. Each test checks the reply's code and data and the user's
 * coin balance kept in State. The four scenarios are: gold lottery cost and records, gold-activity
 * draw cost and ranking, a PK listed on the square and accepted once, and a lucky box slot claimed
 * once. No Android runner is used here.
 */
package com.melnotia.maimai.pkdraws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melnotia.backend.State;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;

import org.junit.Test;

/**
 * The draw rules on the stand-in server: a lottery or gold draw costs coins (too few is code
 * 11000, the app's recharge message), the prizes come back and show in the records and ranking,
 * each lucky box slot goes to one user once, and a PK started in one room is accepted from another.
 */
public class DrawEndpointsTest extends EndpointCalls {

    @Test
    public void lotteryDrawsCostGoldAndShowInTheRecords() throws Exception {
        State.User alice = backend.state.createUser("alice");
        // 105 coins pay for ten draws and leave 5, which is too few for one more draw.
        alice.coins = 105;

        JsonObject ten = call(alice, "POST", "/wallet/lottery/gold/run", "{\"num\":10}");
        assertEquals(200, ten.get("code").getAsInt());
        assertEquals(10, ten.getAsJsonObject("data").getAsJsonArray("gifts").size());
        // 105 minus 5 means each of the ten draws cost 10 coins.
        assertEquals(5, alice.coins);
        assertEquals(5, ten.getAsJsonObject("data").get("balance").getAsLong());
        // Each draw adds one entry to the user's lottery records.
        assertEquals(10, call(alice, "GET", "/wallet/lottery/myList", "").getAsJsonArray("data").size());

        JsonObject poor = call(alice, "POST", "/wallet/lottery/gold/run", "{\"num\":1}");
        assertEquals(PkDrawsEndpoints.CODE_NOT_ENOUGH, poor.get("code").getAsInt());
        // The refused draw leaves the balance unchanged.
        assertEquals(5, alice.coins);

        // a new user has no kito
        JsonObject kito = call(alice, "POST", "/wallet/lottery/kito/run", "{\"num\":1}");
        // The 5 gold coins left do not pay for a kito draw.
        assertEquals(PkDrawsEndpoints.CODE_NOT_ENOUGH, kito.get("code").getAsInt());
    }

    @Test
    public void goldDrawCostsItsPriceTimesTheCountAndRanksTheSpender() throws Exception {
        State.User bob = backend.state.createUser("bob");
        // 60 coins cover ten times at 5 each (60 − 50 = 10), so a second run of ten must fail.
        bob.coins = 60;

        JsonObject info = call(bob, "GET", "/activity/gold/lottery/info", "").getAsJsonObject("data");
        assertEquals(3, info.getAsJsonArray("lotteryTimes").size());
        assertEquals(8, info.getAsJsonArray("rewards").size());

        JsonObject run = call(bob, "POST", "/activity/gold/lottery/run", "{\"times\":10}");
        assertEquals(200, run.get("code").getAsInt());
        assertEquals(10, bob.coins);
        assertTrue(run.getAsJsonObject("data").getAsJsonArray("rewards").size() > 0);
        // The returned lotteryScore equals the number of times drawn.
        assertEquals(10, run.getAsJsonObject("data").get("lotteryScore").getAsInt());

        JsonObject poor = call(bob, "POST", "/activity/gold/lottery/run", "{\"times\":10}");
        // Only 10 coins remain, which is short of the 50 needed for ten times.
        assertEquals(PkDrawsEndpoints.CODE_NOT_ENOUGH, poor.get("code").getAsInt());

        JsonObject rank = call(bob, "GET", "/activity/gold/lottery/rank", "").getAsJsonObject("data");
        // The ranked amount is the 50 coins spent. The refused run added nothing.
        assertEquals(50, rank.getAsJsonObject("userRank").get("amount").getAsLong());
    }

    @Test
    public void aStartedPkIsListedOnTheSquareAndAcceptedByAnotherUserOnce() throws Exception {
        State.User dan = backend.state.createUser("dan");
        State.User erin = backend.state.createUser("erin");

        // These fields are sent as JSON strings, and the PK accept calls below do the same.
        JsonObject started = call(dan, "POST", "/room/game/pk/start", "{\"giftId\":\"2\",\"type\":\"1\",\"giftCondition\":\"0\"}");
        assertEquals(200, started.get("code").getAsInt());
        long gameId = started.getAsJsonObject("data").get("gameId").getAsLong();
        assertTrue(started.getAsJsonObject("data").get("launchPk").getAsBoolean());

        // A large page size keeps the new game on the first page even if other games exist.
        JsonObject square = call(erin, "GET", "/room/game/pk/list/v2?page=1&size=100", "").getAsJsonObject("data");
        boolean listed = false;
        for (com.google.gson.JsonElement e : square.getAsJsonArray("pkList")) {
            // |= keeps listed true once any entry has matched.
            listed |= e.getAsJsonObject().get("gameId").getAsLong() == gameId;
        }
        assertTrue(listed);

        // The starter cannot accept their own PK, so the reply is 409.
        assertEquals(409, call(dan, "POST", "/room/game/pk/accept", "{\"gameId\":\"" + gameId + "\",\"campCode\":\"2\",\"seat\":\"0\"}").get("code").getAsInt());
        JsonObject accepted = call(erin, "POST", "/room/game/pk/accept", "{\"gameId\":\"" + gameId + "\",\"campCode\":\"2\",\"seat\":\"0\"}");
        assertEquals(200, accepted.get("code").getAsInt());
        assertTrue(accepted.getAsJsonObject("data").get("pking").getAsBoolean());
        assertEquals(erin.uid, accepted.getAsJsonObject("data").getAsJsonObject("accepter").get("uid").getAsLong());
        // A second accept of the same game gets 409: a game is accepted only once.
        assertEquals(409, call(erin, "POST", "/room/game/pk/accept", "{\"gameId\":\"" + gameId + "\",\"campCode\":\"2\",\"seat\":\"0\"}").get("code").getAsInt());
    }

    @Test
    public void aLuckyBoxSlotGoesToOneUserOnce() throws Exception {
        State.User owner = backend.state.createUser("owner");
        State.User carol = backend.state.createUser("carol");
        // With the arguments 2 and 30, the box below lists two slots and a claim pays 15 coins.
        PkDrawsEndpoints.openBox(backend.state, backend.im, 77, owner, 2, 30);

        JsonObject box = call(carol, "GET", "/wallet/luckyBox/info?roomId=77", "").getAsJsonObject("data");
        assertEquals(2, box.getAsJsonArray("luckyBoxRewardInfoList").size());

        JsonObject got = call(carol, "POST", "/wallet/luckyBox/reward/query", "{\"roomId\":77,\"occurId\":1,\"pos\":0}");
        assertEquals(200, got.get("code").getAsInt());
        assertEquals(carol.uid, got.getAsJsonObject("data").get("drawUid").getAsLong());
        assertEquals(15, carol.coins);

        // Claiming a different slot of the same box is refused with 409, and the balance stays at
        // 15: one claim per user.
        JsonObject again = call(carol, "POST", "/wallet/luckyBox/reward/query", "{\"roomId\":77,\"occurId\":1,\"pos\":1}");
        assertEquals(409, again.get("code").getAsInt());
        assertEquals(15, carol.coins);
    }
}
