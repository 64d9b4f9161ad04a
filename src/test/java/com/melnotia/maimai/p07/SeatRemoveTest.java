package com.melnotia.maimai.p07;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.EnterRoomTest.waitFor;
import static com.melnotia.maimai.p07.SeatsTest.request;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** Job 2 (seats): the room owner takes a seated user off the seat from the seat's menu; the seat shows empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatRemoveTest {

    @Test
    public void theOwnerTakesAUserOffASeat() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Remove room");
        ChatGuestSeatView seat3 = room.findViewById(R.id.seat_3);
        waitFor(() -> Backend.shared().im.clientsOf(owner.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        State.User guest = state.createUser("Singer");
        request(guest, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        request(guest, "POST", "/room/seat/member/update", "{\"lTid\":" + guest.uid + ",\"iSeatId\":3,\"state\":1}");
        waitFor(() -> "Singer".contentEquals(((TextView) seat3.findViewById(R.id.chat_room_nick)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the seated user's card; the owner's seat actions: remove, mute, lock, kick
        seat3.findViewById(R.id.chat_room_avatar).performClick();
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("RoomUserInfoDialog") != null
                && fragments.findFragmentByTag("RoomUserInfoDialog").getView() != null);
        RecyclerView actions = fragments.findFragmentByTag("RoomUserInfoDialog").getView().findViewById(R.id.rcv_room_userinfo_text);
        waitFor(() -> actions.findViewHolderForAdapterPosition(0) != null);
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitFor(() -> !"Singer".contentEquals(((TextView) seat3.findViewById(R.id.chat_room_nick)).getText()));
        assertFalse(state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seats.containsKey(3));
    }
}
