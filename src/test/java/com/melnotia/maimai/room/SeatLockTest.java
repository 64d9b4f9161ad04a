/*
 * The owner enters his own room, a second user is seated on seat 3 through backend requests, and
 * the owner then opens that user's card from the seat and taps one entry of its action list. The
 * shared helper `ownerPicksOnSeat3` drives that whole path and is also used by `SeatRemoveTest`
 * with another action index. Once the lock is tapped, the test checks two things: the seat view's
 * avatar drawable and the backend's own lock record for the room.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.widge.ChatGuestSeatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Seats: the room owner locks a seated user's seat from the seat's menu; the seat shows the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatLockTest {

    @Test
    public void theOwnerLocksASeatFromItsMenu() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // Action index 2 is the third row of the card's list, so with the order remove, mute,
        // lock, kick it picks lock.
        ChatGuestSeatView seat3 = ownerPicksOnSeat3(owner, "Lock room", 2);

        // The lock reaches the seat view asynchronously, so the test polls for the mode before
        // reading the drawable.
        waitFor(() -> seat3.seatMode == 1);
        ImageView avatar = seat3.findViewById(R.id.chat_room_avatar);
        // `shadowOf` gives the resource id the drawable was created from, so the check compares
        // ids rather than bitmap content.
        assertEquals(R.drawable.ic_chat_room_seat_lock, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The backend keeps one lock value per seat in an array indexed by seat number, so index 3
        // is the seat that was locked.
        assertEquals(1, state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seatLock[3]);
    }

    /**
     * In the owner's room, a user ("Singer") takes seat 3; the owner taps him and picks the seat
     * action at this place on his card (remove, mute, lock, kick).
     */
    static ChatGuestSeatView ownerPicksOnSeat3(State.User owner, String roomName, int action) throws Exception {
        State state = Backend.shared().state;
        // Passing the owner as both the user and the room's owner makes him enter his own room,
        // which gives his taps on the seat the owner's card actions.
        VoiceChatActivity room = enter(owner, owner, roomName);
        ChatGuestSeatView seat3 = room.findViewById(R.id.seat_3);
        // The guest's seat notice is pushed over IM, so the owner's client must be in the room
        // before the guest sits, or the notice could be missed.
        waitFor(() -> Backend.shared().im.clientsOf(owner.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        State.User guest = state.createUser("Singer");
        request(guest, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        request(guest, "POST", "/room/seat/member/update", "{\"lTid\":" + guest.uid + ",\"iSeatId\":3,\"state\":1}");
        // The guest's name on seat 3 proves that the pushed seat change reached the view before
        // the tap.
        waitFor(() -> "Singer".contentEquals(((TextView) seat3.findViewById(R.id.chat_room_nick)).getText()));
        // Advances the main looper clock by one second so that delayed UI work runs before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        seat3.findViewById(R.id.chat_room_avatar).performClick();
        FragmentManager fragments = room.getSupportFragmentManager();
        // Both the tagged fragment and its view are checked, because the action list is looked up
        // inside that view.
        waitFor(() -> fragments.findFragmentByTag("RoomUserInfoDialog") != null
                && fragments.findFragmentByTag("RoomUserInfoDialog").getView() != null);
        RecyclerView actions = fragments.findFragmentByTag("RoomUserInfoDialog").getView().findViewById(R.id.rcv_room_userinfo_text);
        // `RecyclerView` binds rows lazily, so the holder at the requested position is null until
        // layout has run.
        waitFor(() -> actions.findViewHolderForAdapterPosition(action) != null);
        actions.findViewHolderForAdapterPosition(action).itemView.performClick();
        return seat3;
    }
}
