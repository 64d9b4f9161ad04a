package com.melnotia.maimai.room;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job heartbeat (room core): in a room, the app's heartbeat (its own timer, every 10 s of real
 * time) finds the user in that room and asks nothing more; once the stand-in holds the user
 * elsewhere (the account entered its own room on another client), the next heartbeat has the app
 * reenter, and the user is back in the room shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomHeartbeatTest {

    @Test
    public void aHeartbeatFromElsewhereReenters() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Guest");
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(me, owner, "Evening talk");
        // the first heartbeat's answer is handled well before the second one goes
        waitInRealTime(() -> state.requests().stream().filter("POST /room/heartbeat"::equals).count() >= 2);
        assertFalse(state.requests().contains("POST /room/reenter"));

        request(me, "GET", "/room/effective/enter?roomId=" + me.uid, null);
        TextView online = room.findViewById(R.id.header_online_num);
        waitInRealTime(() -> "0".contentEquals(online.getText()));
        waitInRealTime(() -> state.requests().contains("POST /room/reenter") && "1".contentEquals(online.getText()));
        waitInRealTime(() -> Long.valueOf(owner.uid).equals(state.feature(RoomCoreEndpoints.RoomCoreState.class).currentRoom.get(me.uid)));
    }
}
