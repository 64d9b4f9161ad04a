/*
 * Renames a voice room through its settings page. The owner enters their own room, opens settings
 * by tapping the header name with RoomSettingsPageTest.openSettings, taps the name row, fills
 * RoomEditNameFragment and confirms. The rename is checked twice: in the header, which is polled,
 * and in the Backend's RoomCore record looked up by the owner's uid.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.openSettings;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.room;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.fragment.RoomEditNameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Renaming the room on its settings page (the header's name opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomRenameTest {

    /** The settings page shows the room's id as the home list does (its roomNo); the name edited there is kept and shown. */
    @Test
    public void theSettingsShowTheIdAndRenameTheRoom() {
        State.User owner = Backend.shared().state.createUser("Room Owner");
        // The owner is both the one entering and the one whose room it is, so settings open with
        // owner rights; "Old name" is the header text that openSettings waits for.
        VoiceChatActivity room = enter(owner, owner, "Old name");
        View settings = openSettings(room, "Old name");
        // The id row shows the owner's uid, the same uid that room(owner) uses to key the room's
        // record.
        assertEquals("Id: " + owner.uid, ((TextView) settings.findViewById(R.id.kito_id)).getText().toString());

        settings.findViewById(R.id.room_ed).performClick();
        View edit = shown(room, RoomEditNameFragment.class);
        ((TextView) edit.findViewById(R.id.nameedit)).setText("Night owls");
        edit.findViewById(R.id.edit_name_done).performClick();
        // The header is polled because the new name reaches it asynchronously. The record is read
        // only after the header updates, so the round trip has finished.
        waitFor(() -> "Night owls".contentEquals(((TextView) room.findViewById(R.id.header_room_name)).getText()));
        assertEquals("Night owls", room(owner).name);
    }
}
