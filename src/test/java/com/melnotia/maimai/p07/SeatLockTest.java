package com.melnotia.maimai.p07;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.EnterRoomTest.waitFor;
import static com.melnotia.maimai.p07.SeatsTest.request;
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

/** Job 2 (seats): the room owner locks a seated user's seat from the seat's menu; the seat shows the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatLockTest {

    @Test
    public void theOwnerLocksASeatFromItsMenu() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Lock room");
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
        waitFor(() -> actions.findViewHolderForAdapterPosition(2) != null);
        actions.findViewHolderForAdapterPosition(2).itemView.performClick();

        waitFor(() -> seat3.seatMode == 1);
        ImageView avatar = seat3.findViewById(R.id.chat_room_avatar);
        assertEquals(R.drawable.ic_chat_room_seat_lock, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(1, state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seatLock[3]);
    }
}
