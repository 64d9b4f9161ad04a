package com.melnotia.maimai.p08;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.fragment.RoomEditNameFragment;
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the room's settings page (the header's name opens it): the room's id, renaming the room, picking its theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomSettingsPageTest {

    /** The settings page shows the room's id as the home list does (its roomNo); the name edited there is kept and shown. */
    @Test
    public void theSettingsShowTheIdAndRenameTheRoom() {
        State.User owner = Backend.shared().state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Old name");
        View settings = openSettings(room, "Old name");
        assertEquals("Id: " + owner.uid, ((TextView) settings.findViewById(R.id.kito_id)).getText().toString());

        settings.findViewById(R.id.room_ed).performClick();
        View edit = shown(room, RoomEditNameFragment.class);
        ((TextView) edit.findViewById(R.id.nameedit)).setText("Night owls");
        edit.findViewById(R.id.edit_name_done).performClick();
        waitFor(() -> "Night owls".contentEquals(((TextView) room.findViewById(R.id.header_room_name)).getText()));
        assertEquals("Night owls", room(owner).name);
    }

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
        waitFor(() -> themes.findViewHolderForAdapterPosition(1) != null);
        assertTrue(((CheckBox) themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_item_checkbox)).isChecked());
        View ktv = themes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("KTV", ((TextView) ktv.findViewById(R.id.tv_item_list_name)).getText().toString());
        ktv.performClick();
        picker.findViewById(R.id.btn_dialog_ok).performClick();

        waitFor(() -> room(owner).type == 20 && room.findViewById(R.id.singview).getVisibility() == View.VISIBLE);
        assertEquals("KTV", ((TextView) settings.findViewById(R.id.room_type)).getText().toString());
    }

    /** The owner taps the header's room name once it shows; the settings page it opens. */
    private static View openSettings(VoiceChatActivity room, String name) {
        TextView header = room.findViewById(R.id.header_room_name);
        waitFor(() -> name.contentEquals(header.getText()));
        header.performClick();
        return shown(room, RoomSettingFragment.class);
    }

    private static View shown(VoiceChatActivity room, Class<? extends Fragment> type) {
        View[] view = new View[1];
        waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && (view[0] = f.getView()) != null).count() > 0);
        return view[0];
    }

    private static RoomCoreEndpoints.RoomCore room(State.User owner) {
        return Backend.shared().state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid);
    }
}
