/*
 * A guest enters a room while a second user enters it and takes seat 2 by plain HTTP calls to the
 * in-process backend. The test then waits for seat 2's nick to show that user. The static
 * `request` helper is what lets other seat tests and the mic test act as a second client.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Seats: another user's seat change arrives over the IM socket and shows on that seat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatsTest {

    @Test
    public void anotherUserTakingASeatShows() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Seats room");
        TextView seat2 = room.findViewById(R.id.seat_2).findViewById(R.id.chat_room_nick);
        // The seat change is delivered over IM, so the guest's client must be subscribed to this
        // room before the other user sits.
        waitFor(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        State.User other = state.createUser("Singer");
        request(other, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        // The other user enters the room first, and only then asks for seat 2.
        request(other, "POST", "/room/seat/member/update",
                "{\"lTid\":" + other.uid + ",\"iSeatId\":2,\"state\":1}");

        waitFor(() -> "Singer".contentEquals(seat2.getText()));
    }

    /** A request of another user's client. */
    public static void request(State.User user, String method, String path, String json) throws Exception {
        // `Proxy.NO_PROXY` sends the request straight to the local backend, whatever proxy the JVM
        // is set up with.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.shared().baseUrl() + path).openConnection(Proxy.NO_PROXY);
        String params = "{\"token\":\"" + user.token + "\"}";
        c.setRequestProperty("mm-token", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)));
        c.setRequestMethod(method);
        // A body is written only when `json` is not null, so the GET calls pass null and open no
        // output stream.
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test at this point.
        assertEquals(200, c.getResponseCode());
        // The response body is never read; opening and closing the stream only ends the exchange.
        c.getInputStream().close();
    }
}
