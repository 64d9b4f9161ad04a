/*
 * A guest enters another user's room, taps the avatar of the empty seat 2, and sits on it without
 * any further step. The test checks the result on screen, through the seat's nick label, and in
 * the backend, through the room's seat map.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

/** Seats: a user taps an empty seat and sits on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatMenuTest {

    @Test
    public void aUserTapsAnEmptySeatAndSitsOnIt() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Tap room");
        View seat2 = room.findViewById(R.id.seat_2);
        // The seat notice comes back over IM, so the guest's client must be subscribed to the room
        // before the tap.
        waitFor(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        // Lets one second of delayed main-thread work run, as in the other seat tests, before the
        // avatar is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        seat2.findViewById(R.id.chat_room_avatar).performClick();

        waitFor(() -> "Guest".contentEquals(((TextView) seat2.findViewById(R.id.chat_room_nick)).getText()));
        // The room's `seats` map is keyed by seat number with the seated uid as its value. The
        // `(long)` cast unboxes that value, so both arguments are compared as `long`.
        assertEquals(me.uid, (long) state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seats.get(2));
    }
}
