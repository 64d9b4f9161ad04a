/*
 * Tests a password-locked room. The room is registered in the home state, entered once by the
 * owner, then locked with 1234 through raw requests. A guest then enters, which brings up
 * RoomPwInputDialog. typePassword fills and submits it. A wrong code yields MessageDialog and
 * leaves the header empty; after that dialog's OK is tapped, the prompt appears again and the
 * right code enters.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job lock room + password: a locked room asks for its password; a wrong one is refused, the right one enters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomLockTest {

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneEnters() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // The room is registered before any request refers to it.
        state.feature(HomeEndpoints.HomeState.class).addRoom(owner.uid, owner.uid, "Locked room", "TR", 1);
        // The owner enters first so that the room exists on the backend before it is locked.
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        // The lock is set as a JSON number, while the guest types it as text.
        request(owner, "POST", "/room/lock/update", "{\"roomId\":" + owner.uid + ",\"iPassWord\":1234}");

        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Locked room");
        FragmentManager fragments = room.getSupportFragmentManager();
        // 9999 differs from the 1234 lock, so this attempt must be refused.
        typePassword(fragments, "9999");
        // refused: the message dialog offers to try again, and the room stays unentered
        waitFor(() -> shown(fragments, "MessageDialog"));
        // An empty header name shows that no room info was applied.
        assertEquals("", ((TextView) room.findViewById(R.id.header_room_name)).getText().toString());
        // After OK the password prompt must reappear, which the next typePassword call waits for.
        fragments.findFragmentByTag("MessageDialog").getView().findViewById(R.id.cp_btn_ok).performClick();

        // Same lock code as set above, so this time the room loads.
        typePassword(fragments, "1234");
        TextView name = room.findViewById(R.id.header_room_name);
        waitFor(() -> "Locked room".contentEquals(name.getText()));
    }

    /**
     * The dialog's ok button comes from the kitolite module's R, not the app's R.
     */
    private static void typePassword(FragmentManager fragments, String password) {
        waitFor(() -> shown(fragments, "RoomPwInputDialog"));
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag("RoomPwInputDialog");
        ((TextView) dialog.getView().findViewById(R.id.enter_room_pwd)).setText(password);
        dialog.getView().findViewById(com.melnotia.kitolite.R.id.ok).performClick();
    }

    /**
     * Same check as MoreMenuTest.shown, kept private here.
     */
    private static boolean shown(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() && dialog.getView() != null;
    }
}
