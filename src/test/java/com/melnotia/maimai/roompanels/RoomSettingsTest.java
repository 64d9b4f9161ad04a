/*
 * Checks the naming prompt an owner sees on entering a room that was never edited. With the
 * microphone permission granted, the owner enters and the EditRoomInfoDialog fragment appears. The
 * test finds it only by that fragment tag and waits for its view before touching it. It then fills
 * the text field and saves. Finally it polls the header name and the Backend's RoomCore record,
 * keyed by the owner's uid, until both show the new name.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job room settings: the owner of a room never edited is asked for its name; the new name is saved and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomSettingsTest {

    @Test
    public void theOwnerRenamesTheRoom() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // the room asks for the name once the audio channel is joined with the microphone allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceChatActivity room = enter(owner, owner, "First name");

        FragmentManager fragments = room.getSupportFragmentManager();
        // Both the tag and the view are required because a fragment can be added before its view
        // is created, and calling findViewById on a null view would throw.
        waitFor(() -> fragments.findFragmentByTag("EditRoomInfoDialog") != null
                && fragments.findFragmentByTag("EditRoomInfoDialog").getView() != null);
        Fragment edit = fragments.findFragmentByTag("EditRoomInfoDialog");
        ((TextView) edit.getView().findViewById(R.id.text_edit)).setText("Night owls");
        edit.getView().findViewById(R.id.text_save).performClick();

        TextView name = room.findViewById(R.id.header_room_name);
        waitFor(() -> "Night owls".contentEquals(name.getText()));
        // Each check is waited for on its own, so it does not matter whether the header or the
        // RoomCore record changes first.
        waitFor(() -> "Night owls".equals(state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).name));
    }
}
