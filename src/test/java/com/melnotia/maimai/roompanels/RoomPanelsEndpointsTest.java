/*
 * Plain JUnit tests with no Robolectric that call backend routes through EndpointCalls.call and
 * read the JSON "code", expecting 200 on success and 403 on refusal. Each test creates its users
 * on backend.state and has the owner open the room first, since the routes act on that room.
 */
package com.melnotia.maimai.roompanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.backend.State;
import com.melnotia.launch.EndpointCalls;

import org.junit.Test;

/**
 * The room panel rules on the stand-in server: only the owner locks a room, a wrong code is
 * refused and the right one lets a guest in; only the owner names admins; a video search answers
 * what was asked; the owner's video and play state reach the other members.
 */
public class RoomPanelsEndpointsTest extends EndpointCalls {

    /** The owner's own room exists once the owner has entered it. */
    private static void openOwnRoom(State.User owner) throws Exception {
        // An open that does not return 200 fails the calling test right here.
        assertEquals(200, call(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, "").get("code").getAsInt());
    }

    @Test
    public void aLockedRoomRefusesAWrongCodeAndLetsTheRightOneIn() throws Exception {
        State.User owner = backend.state.createUser("owner");
        State.User guest = backend.state.createUser("guest");
        openOwnRoom(owner);

        // The same body is sent by the guest and by the owner, so the caller's identity alone
        // decides between 403 and 200.
        String lock = "{\"uid\":" + owner.uid + ",\"roomId\":" + owner.uid + ",\"iPassWord\":1234}";
        assertEquals(403, call(guest, "POST", "/room/lock/update", lock).get("code").getAsInt());
        assertEquals(200, call(owner, "POST", "/room/lock/update", lock).get("code").getAsInt());

        // The entry code goes as a string under pwd, while the lock was set as a number.
        JsonObject wrong = call(guest, "POST", "/room/locked/enter", "{\"roomId\":" + owner.uid + ",\"pwd\":\"4321\"}");
        assertEquals(403, wrong.get("code").getAsInt());
        JsonObject right = call(guest, "POST", "/room/locked/enter", "{\"roomId\":" + owner.uid + ",\"pwd\":\"1234\"}");
        assertEquals(200, right.get("code").getAsInt());
        // A successful entry returns the room info, whose lUid is the owner's uid.
        assertEquals(owner.uid, right.getAsJsonObject("data").getAsJsonObject("tRoomInfo").get("lUid").getAsLong());

        // code 0 unlocks: any code gets in
        call(owner, "POST", "/room/lock/update", "{\"uid\":" + owner.uid + ",\"roomId\":" + owner.uid + ",\"iPassWord\":0}");
        // With the lock set to 0, even an empty pwd returns 200.
        assertEquals(200, call(guest, "POST", "/room/locked/enter", "{\"roomId\":" + owner.uid + ",\"pwd\":\"\"}").get("code").getAsInt());
    }

    @Test
    public void onlyTheOwnerNamesAdmins() throws Exception {
        State.User owner = backend.state.createUser("boss");
        State.User other = backend.state.createUser("other");
        openOwnRoom(owner);
        // The body names other as lTid, and the same body is posted by both users.
        String add = "{\"uid\":0,\"lRoomId\":" + owner.uid + ",\"lTid\":" + other.uid + ",\"ePMSN\":1}";
        assertEquals(403, call(other, "POST", "/room/member/permission/update", add).get("code").getAsInt());
        assertEquals(200, call(owner, "POST", "/room/member/permission/update", add).get("code").getAsInt());
    }

    @Test
    public void theOwnersVideoAndItsPlayStateReachTheRoom() throws Exception {
        State.User owner = backend.state.createUser("host");
        State.User member = backend.state.createUser("viewer");
        openOwnRoom(owner);
        // The member enters so the room has a second participant to read the owner's video state.
        call(member, "GET", "/room/effective/enter?roomId=" + owner.uid, "");

        // The query "cats" with an empty pageToken is expected to return titles containing the
        // query and a nextPageToken of "1".
        JsonObject found = call(owner, "GET", "/room/youtube/search?q=cats&pageToken=", "").getAsJsonObject("data");
        JsonArray videos = found.getAsJsonArray("videos");
        assertTrue(videos.size() > 0);
        JsonObject first = videos.get(0).getAsJsonObject();
        assertTrue(first.get("title").getAsString().contains("cats"));
        assertEquals("1", found.get("nextPageToken").getAsString());

        String push = "{\"videoId\":\"" + first.get("videoId").getAsString() + "\",\"title\":\"cats #1\",\"duration\":90,"
                + "\"thumbnail\":\"\",\"viewCount\":1000}";
        // The member is refused with 403 and the owner gets 200 for the same body.
        assertEquals(403, call(member, "POST", "/room/video/opt/sync/next", push).get("code").getAsInt());
        assertEquals(200, call(owner, "POST", "/room/video/opt/sync/next", push).get("code").getAsInt());
        // The force call's response is not checked; the member's read below verifies it instead.
        call(owner, "POST", "/room/video/opt/sync/force", "{\"videoId\":\"" + first.get("videoId").getAsString()
                + "\",\"title\":\"cats #1\",\"playedSeconds\":42,\"duration\":90,\"state\":2}");

        // The member reads back the owner's videoId, a playedSeconds of 42 and a state of 2.
        JsonObject seen = call(member, "GET", "/room/video/opt/info", "").getAsJsonObject("data");
        assertEquals(first.get("videoId").getAsString(), seen.get("videoId").getAsString());
        assertEquals(42, seen.get("playedSeconds").getAsInt());
        assertEquals(2, seen.get("state").getAsInt());
    }
}
