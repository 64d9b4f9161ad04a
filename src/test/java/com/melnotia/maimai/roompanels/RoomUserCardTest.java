/*
 * Checks the user card opened from a seat. A guest enters the owner's room and waits until the
 * host seat shows the owner's nick. A second of main looper time is then allowed to pass before
 * the host's avatar is tapped. The card is found as the RoomUserInfoDialog fragment and accepted
 * once its name row reads the owner. Tapping the icon at adapter position 1 must record, in the
 * Backend's AccountState, a follow from the guest to the owner.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.AccountEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job room user card: a seat tap shows the seated user's card; its follow icon follows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomUserCardTest {

    @Test
    public void aSeatTapShowsTheUserWhoIsThenFollowed() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        // me is the one entering and owner is whose room it is, so the host seat holds the owner
        // and the card shows someone other than the viewer.
        VoiceChatActivity room = enter(me, owner, "Card room");
        View host = room.findViewById(R.id.seat_host);
        TextView hostNick = host.findViewById(R.id.chat_room_nick);
        // Waiting for the nick confirms the seat is bound to the owner before the tap, so the card
        // that opens is the owner's.
        waitFor(() -> "Room Owner".contentEquals(hostNick.getText()));
        // a seat takes one tap a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.chat_room_avatar).performClick();

        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> {
            DialogFragment card = (DialogFragment) fragments.findFragmentByTag("RoomUserInfoDialog");
            // The view and the name are checked in a single poll because the tag can be found
            // before the view exists or before the name is filled.
            return card != null && card.getView() != null && "Room Owner".contentEquals(
                    ((TextView) card.getView().findViewById(R.id.tv_room_userinfo_name)).getText());
        });
        RecyclerView icons = fragments.findFragmentByTag("RoomUserInfoDialog").getView().findViewById(R.id.rcv_room_userinfo_icon);
        // the seated user's icons: gift, follow, chat, head wear
        waitFor(() -> icons.findViewHolderForAdapterPosition(1) != null);
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The follow icon's tap is confirmed only through backend state: follows(me.uid,
        // owner.uid) must become true. The icon's appearance is not checked.
        waitFor(() -> state.feature(AccountEndpoints.AccountState.class).follows(me.uid, owner.uid));
    }
}
