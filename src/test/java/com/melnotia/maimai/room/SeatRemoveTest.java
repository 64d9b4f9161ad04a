/*
 * Reuses `SeatLockTest`'s helper with action index 0, the first row of the card, which is remove.
 * It then checks that seat 3 no longer shows the seated user and that the backend holds no entry
 * for it.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.widge.ChatGuestSeatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Seats: the room owner takes a seated user off the seat from the seat's menu; the seat shows empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatRemoveTest {

    @Test
    public void theOwnerTakesAUserOffASeat() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        ChatGuestSeatView seat3 = SeatLockTest.ownerPicksOnSeat3(owner, "Remove room", 0);

        // The test waits for any label other than the guest's name, since the exact text of an
        // empty seat is not pinned.
        waitFor(() -> !"Singer".contentEquals(((TextView) seat3.findViewById(R.id.chat_room_nick)).getText()));
        // Removal deletes the seat's key from the map rather than storing an empty value under it.
        assertFalse(state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seats.containsKey(3));
    }
}
