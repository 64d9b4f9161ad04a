/*
 * Tests kicking a seated user. The owner enters the owner's own room, and "Noisy" enters and takes
 * seat 2 through raw requests until seat_2 shows the nick. After the main looper is advanced one
 * second, tapping the seat's avatar opens RoomUserInfoDialog, and its "Kick out" row is tapped.
 * The test passes once the seat no longer shows Noisy and the backend no longer maps Noisy to a
 * current room.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

/** Job kick: the owner kicks a seated user out from their user card; the user leaves the seat and the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomKickTest {

    @Test
    public void theOwnerKicksASeatedUserOut() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Strict room");
        waitForPushedInfo(room);
        State.User noisy = state.createUser("Noisy");
        request(noisy, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        // iSeatId 2 matches the seat_2 view read below, and lTid names Noisy as the user to seat.
        request(noisy, "POST", "/room/seat/member/update", "{\"lTid\":" + noisy.uid + ",\"iSeatId\":2,\"state\":1}");
        TextView seatNick = room.findViewById(R.id.seat_2).findViewById(R.id.chat_room_nick);
        waitFor(() -> "Noisy".contentEquals(seatNick.getText()));
        // a seat takes one tap a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The avatar is tapped only after the nick shows and the clock has been advanced.
        room.findViewById(R.id.seat_2).findViewById(R.id.chat_room_avatar).performClick();

        View[] kick = new View[1];
        // The wait stores the "Kick out" text view as it is found; the card's text list can be
        // empty right after the dialog appears.
        waitFor(() -> {
            Fragment card = room.getSupportFragmentManager().findFragmentByTag("RoomUserInfoDialog");
            return card != null && card.getView() != null
                    && (kick[0] = withText(card.getView().findViewById(R.id.rcv_room_userinfo_text), "Kick out")) != null;
        });
        // the row holding the text takes the tap
        ((View) kick[0].getParent()).performClick();
        // Both conditions are required: the room's view must drop the nick, and the backend must
        // drop Noisy from currentRoom.
        waitFor(() -> !"Noisy".contentEquals(seatNick.getText())
                && !state.feature(RoomCoreEndpoints.RoomCoreState.class).currentRoom.containsKey(noisy.uid));
    }
}
