/*
 * Robolectric tests of the PK square's list tab. In the first test, a PK is launched over raw HTTP
 * with the host's token, the session is switched to the viewer, and the square opened on tab 1
 * must list exactly that PK with the launcher's name. In the second test, a camp PK is created and
 * one bravo seat is taken through the endpoints, then a seated viewer accepts the PK from the
 * square. That test waits until either the square finishes or a toast appears, then takes the game
 * out of the shared state and checks which bravo seat the viewer got.
 */
package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.pk.PKSquareActivity;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A PK launched in another room is listed in the PK square. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PkSquareJobTest {

    @Test
    public void theSquareListsAWaitingPk() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("challenger");
        State.User me = backend.state.createUser("viewer");
        // the other room's host launches a PK (another client)
        String token = Base64.getEncoder().encodeToString(("{\"token\":\"" + host.token + "\"}").getBytes(StandardCharsets.UTF_8));
        // A plain HTTP client posts to the backend's base URL with an empty JSON body. The
        // mm-token header carries the Base64 of a small JSON object that wraps the host's token.
        HttpResponse<String> launched = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(backend.baseUrl() + "/room/game/pk/start"))
                .header("mm-token", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());
        // 200 means the backend accepted the launch before the square is opened.
        assertEquals(200, launched.statusCode());

        // The app's session is switched to the viewer, so the square's requests are made as the
        // viewer, not the host.
        UserSession.setUid(me.uid);
        UserSession.setToken(me.token);
        // the square opened on its list tab (what PKManager.openPkSquare asks for)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PKSquareActivity.class).putExtra("tab", 1);
        // setup() drives the activity through create, start and resume, so its list starts
        // loading.
        PKSquareActivity square = Robolectric.buildActivity(PKSquareActivity.class, open).setup().get();
        // Polls until the list, its adapter and a bound first row all exist, returning null until
        // then.
        RecyclerView list = found(() -> {
            RecyclerView l = square.findViewById(R.id.square_list);
            return l != null && l.getAdapter() != null && l.findViewHolderForAdapterPosition(0) != null ? l : null;
        });
        // Exactly one entry, the PK launched above.
        assertEquals(1, list.getAdapter().getItemCount());
        // The launcher's name is shown on the left of the entry.
        TextView starter = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.left_launch_name);
        assertEquals("challenger", starter.getText().toString());
    }

    @Test
    public void acceptingTakesTheCampsFreeSeat() throws Exception {
        State state = Backend.shared().state;
        PkDrawsEndpoints.DrawState draws = state.feature(PkDrawsEndpoints.DrawState.class);
        // Multi-user PKs are turned on in the shared draw state before the camp PK is created.
        draws.enabledMulti = true;
        draws.games.clear(); // only this PK is listed
        State.User starter = state.createUser("challenger");
        State.User other = state.createUser("other");
        State.User me = state.createUser("viewer");
        State.User host = state.createUser("host");
        // a camp PK (type 4) waits for takers; another user already sits on the bravo camp's first seat
        request(starter, "POST", "/room/game/pk/start", "{\"type\":4}");
        // After the clear, the only key in the games map is the camp PK just started.
        long gameId = draws.games.keySet().iterator().next();
        // The other user takes bravo (camp 2) seat 0, so the viewer's accept has to land on
        // another seat.
        request(other, "POST", "/room/game/pk/accept", "{\"gameId\":" + gameId + ",\"campCode\":2,\"seat\":0}");

        // the viewer, seated in a room, opens the square and accepts the waiting PK
        enter(me, host, "PK night");
        // Waits until the viewer's IM client has joined the host's room before taking a seat.
        waitInRealTime(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == host.uid));
        // Puts the viewer on seat 3 of the room.
        request(me, "POST", "/room/seat/member/update", "{\"lTid\":" + me.uid + ",\"iSeatId\":3,\"state\":1}");
        // The seat must be known on the app side before the square is opened.
        waitInRealTime(() -> RoomManagerUtils.getSeatInfoByUid(me.uid) != null);
        // Tab 1 opens the square on its list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PKSquareActivity.class).putExtra("tab", 1);
        PKSquareActivity square = Robolectric.buildActivity(PKSquareActivity.class, open).setup().get();
        RecyclerView list = found(() -> {
            RecyclerView l = square.findViewById(R.id.square_list);
            return l != null && l.getAdapter() != null && l.findViewHolderForAdapterPosition(0) != null ? l : null;
        });
        // The count is taken before the click, so only a toast caused by the accept is counted.
        int toasts = ShadowToast.shownToastCount();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.waiting_pk_accept).performClick();
        // Finishing means the accept went through, while a new toast means it was refused. Waiting
        // for either one keeps a refusal from hanging the test.
        waitInRealTime(() -> square.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // The game is removed from the shared state before the asserts, so it is gone even if they
        // fail. Its bravo seats are kept for the check.
        JsonObject bravo = draws.games.remove(gameId).getAsJsonObject("bravoCamp").getAsJsonObject("seats");
        // If no finish happened, the failure message carries the latest toast's text.
        assertTrue("accepted, no toast: " + ShadowToast.getTextOfLatestToast(), square.isFinishing());
        // Seat 0 is taken, so the viewer must sit on bravo seat "1".
        assertEquals(me.uid, bravo.getAsJsonObject("1").get("uid").getAsLong());
    }
}
