package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.pk2.PKingbox1vs1DialogV2InRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The new PK: a room's admin forms a 1v1 PK in the room from the PK square and sits on its
 * left; the admin's leave button takes out a user who took its right side, and once a player is
 * there again, the admin's start begins the match. A member who is no admin may not start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomPkV2JobTest {

    @Test
    public void anAdminStartsTheFormedPk() throws Exception {
        State state = Backend.shared().state;
        PkDrawsEndpoints.DrawState draws = state.feature(PkDrawsEndpoints.DrawState.class);
        draws.enabledMulti = true;
        State.User me = state.createUser("Admin");
        State.User rival = state.createUser("Rival");
        State.User host = state.createUser("Host");
        request(host, "GET", "/room/effective/enter?roomId=" + host.uid, null);
        request(host, "POST", "/room/member/permission/update", "{\"lRoomId\":" + host.uid + ",\"lTid\":" + me.uid + ",\"ePMSN\":1}");
        VoiceChatActivity room = RoomPkJobTest.startFromSquare(me, host, R.id.pk1v1room);
        waitInRealTime(() -> box(room) != null && box(room).getView() != null
                && box(room).requireView().findViewById(R.id.start).getVisibility() == View.VISIBLE);
        View box = box(room).requireView();
        assertEquals("Admin", ((TextView) box.findViewById(R.id.pking_left_name)).getText().toString());
        String takeRight = "{\"gameId\":" + PKManager.getInstance().pkGameInfo.gameId + ",\"campCode\":2,\"seat\":0}";

        // a member takes the right side; the admin's leave button takes them out
        request(rival, "GET", "/room/effective/enter?roomId=" + host.uid, null);
        request(rival, "POST", "/room/game/pk/v2/accept", takeRight);
        waitInRealTime(() -> "Rival".contentEquals(((TextView) box.findViewById(R.id.pking_right_name)).getText())
                && box.findViewById(R.id.right_leave).getVisibility() == View.VISIBLE);
        box.findViewById(R.id.right_leave).performClick();
        waitInRealTime(() -> box.findViewById(R.id.pk_waiting).getVisibility() == View.VISIBLE);

        // the member, no admin, may not start it; taking the side again, they play once the admin starts it
        assertEquals(403, EndpointCalls.call(Backend.shared(), "POST", "/room/game/pk/v2/start", rival.token, takeRight).get("code").getAsInt());
        request(rival, "POST", "/room/game/pk/v2/accept", takeRight);
        waitInRealTime(() -> box.findViewById(R.id.pk_waiting).getVisibility() == View.GONE);
        box.findViewById(R.id.start).performClick();
        waitInRealTime(() -> box.findViewById(R.id.start).getVisibility() == View.GONE);
        assertTrue(draws.games.get(PKManager.getInstance().pkGameInfo.gameId).get("pking").getAsBoolean());
    }

    private static Fragment box(VoiceChatActivity room) {
        Fragment box = room.getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
        return box instanceof PKingbox1vs1DialogV2InRoom ? box : null;
    }
}
