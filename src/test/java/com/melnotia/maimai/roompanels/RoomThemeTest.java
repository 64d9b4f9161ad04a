/*
 * Checks the theme picker on the settings page. After opening settings, the room_type row must
 * read "Chat". Tapping edit_room_theme shows a PTPowerDialog whose list must have its first row
 * checked and its second row reading "KTV". Picking that row and pressing OK must set the RoomCore
 * record's type to 20 and make the singview visible. The settings view captured earlier must then
 * read "KTV".
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.openSettings;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.room;
import static com.melnotia.maimai.roompanels.RoomSettingsPageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Picking the room's theme on its settings page (the header's name opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomThemeTest {

    /** The theme picker lists the served themes with the room's own picked; the one picked reaches the stand-in and the room. */
    @Test
    public void theThemePickedReachesTheRoom() {
        State.User owner = Backend.shared().state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Theme room");
        View settings = openSettings(room, "Theme room");
        assertEquals("Chat", ((TextView) settings.findViewById(R.id.room_type)).getText().toString());

        settings.findViewById(R.id.edit_room_theme).performClick();
        View picker = shown(room, PTPowerDialog.class);
        RecyclerView themes = picker.findViewById(R.id.rcv_dialog_list);
        // Waiting for the holder at position 1 means both rows used below are bound;
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        waitFor(() -> themes.findViewHolderForAdapterPosition(1) != null);
        // The checked first row is the room's current theme, which is why the "Chat" label
        // appeared above.
        assertTrue(((CheckBox) themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_item_checkbox)).isChecked());
        View ktv = themes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("KTV", ((TextView) ktv.findViewById(R.id.tv_item_list_name)).getText().toString());
        ktv.performClick();
        picker.findViewById(R.id.btn_dialog_ok).performClick();

        // The record's type and the singview are polled together, so the check cannot pass before
        // the room's layout has switched.
        waitFor(() -> room(owner).type == 20 && room.findViewById(R.id.singview).getVisibility() == View.VISIBLE);
        // The same settings view captured before the picker opened is read again, so its room_type
        // label must have updated in place.
        assertEquals("KTV", ((TextView) settings.findViewById(R.id.room_type)).getText().toString());
    }
}
