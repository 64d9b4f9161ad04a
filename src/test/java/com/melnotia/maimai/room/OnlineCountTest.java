/*
 * Enters a room as a guest, then moves a second user in and out of it through direct backend
 * requests, waiting each time for the header count to follow.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.SeatsTest.request;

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

/** Job online count: the header counts the users in the room as one enters and leaves for another room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class OnlineCountTest {

    @Test
    public void theCountFollowsAUserEnteringAndLeaving() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Counted room");
        TextView online = room.findViewById(R.id.header_online_num);
        waitForPushedInfo(room);

        State.User listener = state.createUser("Listener");
        // The guest alone makes the count 1, so this second member should take it to 2.
        request(listener, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        waitFor(() -> "2".contentEquals(online.getText()));
        // Entering their own room, with the listener's uid as the room id, moves the listener out
        // of the owner's room; no separate leave call is made, and the count drops back to 1.
        request(listener, "GET", "/room/effective/enter?roomId=" + listener.uid, null);
        waitFor(() -> "1".contentEquals(online.getText()));
    }
}
