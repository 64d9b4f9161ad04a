/*
 * Exercises the wallet endpoints through call from EndpointCalls, passing a user, a method, a path
 * and a JSON body and reading the JsonObject reply. Each test creates users in backend.state and
 * sets their coins directly. It then calls the gift, income, exchange, equipment, store and order
 * endpoints and checks both the replies and the balances left in state.
 */
package com.melnotia.maimai.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.melnotia.backend.State;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.backend.endpoints.WalletEndpoints;

import org.junit.Test;

/**
 * The wallet rules on the stand-in server: a gift costs the sender its price for each receiver
 * (too few coins is code 302), receivers earn diamonds, diamonds exchange to coins, every change
 * is in the records, and a store order is never confirmed.
 */
public class WalletEndpointsTest extends EndpointCalls {

    /**
     * Builds the gift body with the receivers joined by commas inside vTids and the other fields
     * fixed; for example gift(2, 2, 5, 6) sends gift 2, count 2, vTids [5,6].
     */
    private static String gift(long giftId, int num, long... receivers) {
        StringBuilder ids = new StringBuilder();
        for (long uid : receivers) {
            // No comma goes before the first id, so no receivers gives [].
            ids.append(ids.length() == 0 ? "" : ",").append(uid);
        }
        return "{\"uid\":0,\"lRoomId\":7,\"iGiftNum\":" + num + ",\"iGiftId\":" + giftId
                + ",\"iBatch\":1,\"vTids\":[" + ids + "],\"multiType\":0}";
    }

    @Test
    public void giftCostsTheSenderAndEarnsTheReceiversDiamondsThatExchangeToCoins() throws Exception {
        State.User alice = backend.state.createUser("alice");
        State.User bob = backend.state.createUser("bob");
        State.User carol = backend.state.createUser("carol");
        alice.coins = 100;

        // gift 2 costs 20 coins: 2 of them to two receivers is 80
        JsonObject sent = call(alice, "POST", "/room/member/gift", gift(2, 2, bob.uid, carol.uid));
        assertEquals(200, sent.get("code").getAsInt());
        // 100 - 80 leaves 20 coins, which the acquire endpoint must also report.
        assertEquals(20, alice.coins);
        assertEquals(20, call(alice, "GET", "/wallet/wallet/acquire", "").getAsJsonObject("data").get("amount").getAsLong());

        // A second send costs 2 x 20 = 40 for one receiver, more than the 20 left, so it is
        // refused and the balance is unchanged.
        JsonObject tooMuch = call(alice, "POST", "/room/member/gift", gift(2, 2, bob.uid));
        assertEquals(WalletEndpoints.CODE_INSUFFICIENT, tooMuch.get("code").getAsInt());
        assertEquals(20, alice.coins);

        // The income query filters by date in BASIC_ISO_DATE form (yyyyMMdd), so today's value
        // finds the gift just sent.
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject income = call(bob, "POST", "/wallet/income/gift",
                "{\"page\":1,\"pageSize\":20,\"date\":\"" + today + "\"}").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(alice.mmId, income.get("mmid").getAsLong());
        // Bob's income is 40, the two gifts at 20 coins each that were sent to him.
        assertEquals(40, income.get("amount").getAsLong());
        assertEquals(40, call(bob, "GET", "/wallet/income/week", "").getAsJsonObject("data").get("giftBrokerage").getAsLong());

        JsonObject info = call(bob, "GET", "/wallet/exchange/exchangeInfo", "").getAsJsonObject("data");
        assertEquals(40, info.get("amethyst").getAsLong());
        // Exchanging product "1" turns 10 of bob's 40 diamonds into 10 coins and leaves 30.
        JsonObject exchanged = call(bob, "POST", "/wallet/exchange/exchange", "{\"data\":\"1\"}");
        assertEquals(200, exchanged.get("code").getAsInt());
        assertEquals(10, bob.coins);
        assertEquals(30, backend.state.feature(WalletEndpoints.WalletState.class).diamondsOf(bob.uid));
        // Product "2" is refused with 30 diamonds left: success is false and no coins are added.
        JsonObject refused = call(bob, "POST", "/wallet/exchange/exchange", "{\"data\":\"2\"}");
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals(10, bob.coins);

        JsonObject records = call(bob, "GET", "/wallet/wallet/detail?page=1&pageSize=20&type=all", "").getAsJsonObject("data");
        // Bob's records hold two entries, with the exchange at index 0.
        assertEquals(2, records.getAsJsonArray("walletDetailList").size());
        assertEquals("exchange", records.getAsJsonArray("walletDetailList").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void equipmentCostsItsPriceForEachReceiver() throws Exception {
        State.User erin = backend.state.createUser("erin");
        State.User frank = backend.state.createUser("frank");
        erin.coins = 250;
        JsonObject store = call(erin, "GET", "/config/store/list", "").getAsJsonObject("data");
        // The fourth store entry is used and must be equipment type 2, the type sent in the body.
        JsonObject ride = store.getAsJsonArray("showList").get(3).getAsJsonObject();
        assertEquals(2, ride.get("equipType").getAsInt());
        String body = "{\"vTids\":[" + frank.uid + "],\"iEquipType\":2,\"iEquipId\":" + ride.get("equipId").getAsLong()
                + ",\"iEquipNum\":1,\"lRoomId\":7,\"multiType\":0}";
        assertEquals(200, call(erin, "POST", "/room/member/equip/v2", body).get("code").getAsInt());
        // The price comes from the store reply; the repeat then fails, so 250 minus the price is
        // less than the price.
        assertEquals(250 - ride.get("money").getAsLong(), erin.coins);
        assertEquals(WalletEndpoints.CODE_INSUFFICIENT, call(erin, "POST", "/room/member/equip/v2", body).get("code").getAsInt());
    }

    @Test
    public void aStoreOrderIsNeverConfirmed() throws Exception {
        State.User dave = backend.state.createUser("dave");
        JsonObject products = call(dave, "GET", "/wallet/recharge/propertyInfo/v2", "").getAsJsonObject("data");
        // The recharge list offers three products.
        assertEquals(3, products.getAsJsonArray("rechargeProducts").size());

        JsonObject order = call(dave, "POST", "/wallet/pay/order/v2",
                "{\"payOrder\":{\"sku\":\"coins_100\"},\"googleIapInfo\":{\"purchaseData\":\"{}\",\"signature\":\"x\"}}")
                .getAsJsonObject("data");
        // The order is answered with CODE_FAIL and no coins are credited.
        assertEquals("CODE_FAIL", order.get("statusCode").getAsString());
        assertEquals(0, dave.coins);
    }
}
