/*
 * A follower enters the host's room, taps the avatar on the host seat to open the host's card, and
 * waits for the fans medal. A tap on the medal opens the club dialog, where he joins through a
 * confirmation dialog. The test then checks that the dialog's joined page shows the club's name.
 * Each dialog and child page is looked up again by tag on every poll, because pages are swapped
 * inside the club dialog while it is open. The `shown` helper returns a dialog only once its view
 * exists, so the chained `getView()` calls in the wait conditions do not meet null.
 */
package com.melnotia.maimai.roomactivities;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.room.EnterRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Regiment: in a room the host's card shows the fans club medal; a tap opens the club,
 * the listener joins it, and the club page turns to the joined one with the club's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RegimentJobTest {

    @Test
    public void aListenerJoinsTheHostsClubFromTheCard() {
        State state = Backend.shared().state;
        State.User host = state.createUser("Star");
        State.User me = state.createUser("Follower");
        VoiceChatActivity room = enter(me, host, "Club room");
        EnterRoomTest.waitForPushedInfo(room);
        View seat = room.findViewById(R.id.seat_host);
        // The host's nick on the host seat shows that the room's info has reached the view before
        // anything is tapped.
        waitFor(() -> "Star".contentEquals(((TextView) seat.findViewById(R.id.chat_room_nick)).getText()));
        // Runs one second of delayed main-thread work before the tap, as the seat tests do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        seat.findViewById(R.id.chat_room_avatar).performClick();

        FragmentManager fragments = room.getSupportFragmentManager();
        // The card's view can exist before the medal is shown, so the lookup and the visibility
        // check are polled together.
        waitFor(() -> shown(fragments, "RoomUserInfoDialog") != null
                && shown(fragments, "RoomUserInfoDialog").getView().findViewById(R.id.view_fansmedal).getVisibility() == View.VISIBLE);
        shown(fragments, "RoomUserInfoDialog").getView().findViewById(R.id.view_fansmedal).performClick();
        // The club dialog can be shown before its joining page is added to its child fragment
        // manager, so both are polled together.
        waitFor(() -> shown(fragments, "RegimentDialog") != null
                && shown(fragments, "RegimentDialog").getChildFragmentManager().findFragmentByTag("DialogJoiningFragment") != null);
        Fragment joining = shown(fragments, "RegimentDialog").getChildFragmentManager().findFragmentByTag("DialogJoiningFragment");
        waitFor(() -> joining.getView() != null);
        joining.getView().findViewById(R.id.btn_join).performClick();
        // Joining asks for confirmation in a separate tagged dialog, and its ok button confirms
        // the join.
        waitFor(() -> shown(fragments, "PTPowerDialog") != null);
        shown(fragments, "PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();

        // After the join the club dialog swaps in the joined page, so the test waits both for that
        // fragment and for its view.
        waitFor(() -> shown(fragments, "RegimentDialog").getChildFragmentManager().findFragmentByTag("DialogJoinedFragment") != null
                && shown(fragments, "RegimentDialog").getChildFragmentManager().findFragmentByTag("DialogJoinedFragment").getView() != null);
        View joined = shown(fragments, "RegimentDialog").getChildFragmentManager().findFragmentByTag("DialogJoinedFragment").getView();
        // The expected name is built from "Star", the name the host was created with at the start
        // of the test.
        assertEquals("Star's club", ((TextView) joined.findViewById(R.id.tv_group_name)).getText().toString());
    }

    /**
     * Returns null both when no fragment has the tag and when its view is not yet created, so
     * callers can treat a non-null result as ready.
     */
    private static DialogFragment shown(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog != null && dialog.getView() != null ? dialog : null;
    }
}
