/*
 * Calls the Backend's home endpoints over real HTTP, with no Robolectric. start launches one
 * backend before the tests, stop ends it after them, and call builds each request by hand. The two
 * rooms added in start are shared by all tests, while each test that needs a user creates its own
 * in the same State.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The home feed endpoints of the backend stand-in: room groups busiest first, countries from the
 * rooms, the new-user reward wheel that needs a session and draws once, and a broadcast that
 * costs coins (refused when there are too few) before it joins the list.
 */
public class HomeEndpointsTest {
    private static Backend backend;

    @BeforeClass
    public static void start() throws Exception {
        // 0 is passed as the port and every request goes to baseUrl(), so the tests hold no fixed
        // address.
        backend = Backend.start(0);
        HomeEndpoints.HomeState home = backend.state.feature(HomeEndpoints.HomeState.class);
        home.addRoom(501, 501, "Quiet room", "TR", 3);
        // Quiet room has 3 in the last argument and Busy room has 40; the tests expect 502 and MY
        // first.
        home.addRoom(502, 502, "Busy room", "MY", 40);
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    @Test
    public void roomGroupsListBusiestRoomFirst() throws Exception {
        JsonArray groups = get("/activity/home/room/groups", null).getAsJsonArray("data");
        JsonArray rooms = groups.get(0).getAsJsonObject().getAsJsonArray("rooms");
        assertEquals(2, rooms.size());
        assertEquals(502, rooms.get(0).getAsJsonObject().get("roomId").getAsLong());
        JsonArray countries = get("/home/room/explore/countries", null).getAsJsonArray("data");
        assertEquals("MY", countries.get(0).getAsJsonObject().get("countryCode").getAsString());
    }

    @Test
    public void rewardWheelNeedsSessionAndDrawsOnce() throws Exception {
        // No token is sent, so success must be false.
        assertFalse(get("/activity/user/channel/activityInfo", null).get("success").getAsBoolean());
        State.User user = backend.state.createUser("newbie");
        JsonObject info = get("/activity/user/channel/activityInfo", user.token).getAsJsonObject("data");
        assertEquals(1, info.get("status").getAsInt());
        int first = post("/activity/user/channel/lottery", user.token).getAsJsonObject("data").get("index").getAsInt();
        int second = post("/activity/user/channel/lottery", user.token).getAsJsonObject("data").get("index").getAsInt();
        // A second draw returns the same index instead of drawing again.
        assertEquals(first, second);
        JsonObject after = get("/activity/user/channel/activityInfo", user.token).getAsJsonObject("data");
        // status goes from 1 before the draw to 2 after it.
        assertEquals(2, after.get("status").getAsInt());
        // The drawn index must be a position in percentList.
        assertTrue(first < after.getAsJsonArray("percentList").size());
    }

    @Test
    public void broadcastCostsCoinsAndJoinsTheList() throws Exception {
        State.User user = backend.state.createUser("caller");
        // 15 coins is enough for type 0 but too few for type 1.
        user.coins = 15;
        assertFalse(post("/wallet/broadcast/userSendBroadcast", user.token, "{\"content\":\"hi\",\"userBroadcastType\":1}")
                .get("success").getAsBoolean());
        // A refused send leaves the coins untouched.
        assertEquals(15, user.coins);
        assertTrue(post("/wallet/broadcast/userSendBroadcast", user.token, "{\"content\":\"hi all\",\"userBroadcastType\":0}")
                .get("success").getAsBoolean());
        // 15 - 10 = 5: type 0 costs 10 coins.
        assertEquals(5, user.coins);
        // broadcastId=0 and size=1 ask for one entry, and it must be the one just sent.
        JsonArray list = get("/wallet/broadcast/getList?broadcastId=0&size=1", null).getAsJsonArray("data");
        assertEquals("hi all", list.get(0).getAsJsonObject().get("content").getAsString());
    }

    private static JsonObject get(String path, String token) throws IOException {
        return call("GET", path, token);
    }

    /**
     * A POST with an empty JSON object as its body.
     */
    private static JsonObject post(String path, String token) throws IOException {
        return call("POST", path, token, "{}");
    }

    private static JsonObject post(String path, String token, String body) throws IOException {
        return call("POST", path, token, body);
    }

    /**
     * Passes "{}" as the body, but call writes a body only for POST, so a GET sends none.
     */
    private static JsonObject call(String method, String path, String token) throws IOException {
        return call(method, path, token, "{}");
    }

    private static JsonObject call(String method, String path, String token, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // The session travels as the JSON {"token":...}, Base64-encoded into the mm-token
            // header; with a null token the header is left out.
            String params = "{\"token\":\"" + token + "\"}";
            c.setRequestProperty("mm-token", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)));
        }
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more is read from the error stream, so a refusal's JSON body is still
        // parsed and its success field can be checked.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
