/*
 * Calls the betting endpoints straight over HTTP through call, with no app screen. It checks the
 * coin balances on the backend's user objects against the JSON replies. Covered: a lucky-number
 * bet and its refusal when coins run short, twenty bet-and-roll rounds whose winnings are summed
 * and withdrawn, a dice bet whose outcome depends on the round's phase, a food bet refused on low
 * coins, and a two-player luck wheel whose pot goes to one of them.
 */
package com.melnotia.maimai.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.backend.State;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.backend.endpoints.BettingEndpoints;

import org.junit.Test;

/**
 * The betting rules on the stand-in server: a bet takes its coins (too few is code 11000, the
 * code the games answer with a recharge offer), a lucky-number roll pays by the chance chosen and
 * its winnings can be withdrawn, and a luck wheel pays its pot to the one player left.
 */
public class BettingEndpointsTest extends EndpointCalls {

    @Test
    public void aLuckyNumberBetTakesCoinsAndTooFewCoinsIsRefused() throws Exception {
        State.User user = backend.state.createUser("dora");
        // 150 coins cover one 100 bet: 150 - 100 = 50, which both the user object and the reply's
        // balance must show.
        user.coins = 150;
        JsonObject bet = call(user, "POST", "/activity/luckyNumber/bet", "{\"amount\":100}");
        assertEquals(200, bet.get("code").getAsInt());
        assertEquals(50, user.coins);
        assertEquals(50, bet.getAsJsonObject("data").get("balance").getAsLong());

        // A second 100 bet against 50 coins is refused with CODE_NOT_ENOUGH and leaves the balance
        // at 50.
        JsonObject tooMuch = call(user, "POST", "/activity/luckyNumber/bet", "{\"amount\":100}");
        assertEquals(BettingEndpoints.CODE_NOT_ENOUGH, tooMuch.get("code").getAsInt());
        assertEquals(50, user.coins);
        // Info reports 100, the one bet taken; the refused bet added nothing.
        assertEquals(100, call(user, "GET", "/activity/luckyNumber/info", "").getAsJsonObject("data").get("amount").getAsLong());
    }

    @Test
    public void aRollPaysByTheChanceChosenAndTheWinningsCanBeWithdrawn() throws Exception {
        State.User user = backend.state.createUser("eve");
        user.coins = 1000;
        double income = 0;
        // Each round bets 10 and then rolls. income sums the per-round winnings and must match the
        // server's running total after every roll.
        for (int i = 0; i < 20; i++) {
            call(user, "POST", "/activity/luckyNumber/bet", "{\"amount\":10}");
            JsonObject roll = call(user, "POST", "/activity/luckyNumber/roll", "{\"range\":51}").getAsJsonObject("data");
            int number = roll.get("number").getAsInt();
            double won = roll.get("roundIncome").getAsDouble();
            // range 51 is a 50% chance: a number under 51 wins 10 * 0.95 / 0.5 = 19
            assertEquals(number < 51 ? 19.0 : 0.0, won, 0.001);
            income += won;
            assertEquals(income, roll.get("income").getAsDouble(), 0.001);
        }
        JsonArray records = call(user, "GET", "/activity/luckyNumber/record?page=1&pageSize=50", "").getAsJsonArray("data");
        // One record per round, 20 in all, which fits in one 50-entry page.
        assertEquals(20, records.size());

        long before = user.coins;
        JsonObject extract = call(user, "POST", "/activity/luckyNumber/extract", "{}").getAsJsonObject("data");
        // Withdrawing adds the winnings to the balance. income is a whole multiple of 19, so the
        // cast to long loses nothing; for example, 7 wins give 133.
        assertEquals(before + (long) income, user.coins);
        assertEquals(user.coins, extract.get("balance").getAsLong());
    }

    @Test
    public void aDiceBetIsInTheRoundUnlessBettingIsClosed() throws Exception {
        State.User user = backend.state.createUser("finn");
        user.coins = 100;
        JsonObject info = call(user, "GET", "/activity/dice/info", "").getAsJsonObject("data");
        // How far the current round has run, serverTime minus gameTime; the test treats under 19
        // as betting still open.
        long phase = info.get("serverTime").getAsLong() - info.get("gameTime").getAsLong();
        JsonObject bet = call(user, "POST", "/activity/dice/bet", "{\"amount\":10,\"bet\":2}");
        if (phase < 19) {
            assertEquals(200, bet.get("code").getAsInt());
            assertEquals(90, user.coins);
            JsonArray bets = call(user, "GET", "/activity/dice/info", "").getAsJsonObject("data").getAsJsonArray("userBetList");
            assertEquals(2, bets.get(0).getAsJsonObject().get("betResult").getAsInt());
            assertEquals(10, bets.get(0).getAsJsonObject().get("amount").getAsLong());
        } else if (bet.get("code").getAsInt() != 200) {
            assertEquals(BettingEndpoints.CODE_CLOSED, bet.get("code").getAsInt());
            assertEquals(100, user.coins);
        }
        // 5 coins are below the 10 staked, so the food bet is refused either for coins or because
        // betting is closed; either way the 5 stay.
        user.coins = 5;
        JsonObject tooMuch = call(user, "POST", "/activity/food/bet/v2", "{\"amount\":10,\"foodId\":1}");
        assertTrue(tooMuch.get("code").getAsInt() == BettingEndpoints.CODE_NOT_ENOUGH
                || tooMuch.get("code").getAsInt() == BettingEndpoints.CODE_CLOSED);
        assertEquals(5, user.coins);
    }

    @Test
    public void aLuckWheelPaysItsPotToTheLastPlayer() throws Exception {
        State.User owner = backend.state.createUser("gus");
        State.User guest = backend.state.createUser("hana");
        owner.coins = 100;
        guest.coins = 100;
        // includeOwner puts the creator in the game, so creating charges the owner the 30-coin
        // fee: 100 to 70.
        JsonObject game = call(owner, "POST", "/activity/game/luckwheel/create",
                "{\"consumeType\":1,\"consumeAmount\":30,\"includeOwner\":true}").getAsJsonObject("data");
        long gameId = game.get("gameId").getAsLong();
        assertEquals(70, owner.coins);
        assertEquals(200, call(guest, "POST", "/activity/game/luckwheel/apply", "{\"gameId\":" + gameId + "}").get("code").getAsInt());
        assertEquals(70, guest.coins);

        assertEquals(200, call(owner, "POST", "/activity/game/luckwheel/start", "{\"gameId\":" + gameId + "}").get("code").getAsInt());
        // one of the two took the 60-coin pot
        assertEquals(200, owner.coins + guest.coins);
        // 130 is the 70 left after the fee plus the 60 pot, so exactly one player must hold it.
        assertTrue(owner.coins == 130 || guest.coins == 130);
        // At least two log entries are required; the exact count is not pinned.
        assertTrue(call(owner, "GET", "/activity/game/luckwheel/log", "").getAsJsonArray("data").size() >= 2);
    }
}
