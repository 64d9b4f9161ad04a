package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.fragment.RoomEditNameFragment;
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of the room's settings page (the header's name opens it): the room's id, renaming the room, picking its theme,
 * the room's chat switch, clearing its messages and like values, opening its sub rooms.
 */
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

    /** The owner closes the party room's chat (the room is told), clears its messages and the like values its users got, and opens its sub rooms. */
    @Test
    public void theOwnerClosesAndClearsTheChatAndOpensSubRooms() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // the sub rooms' switch needs aristocracy level 2
        UserInfo me = AppState.userInfo.get();
        me.aristocracyLevel = 2;
        AppState.userInfo.set(me);
        VoiceChatActivity room = enter(owner, owner, "Party");
        waitForPushedInfo(room);
        room(owner).template = 1;
        State.User guest = state.createUser("Guest");
        guest.coins = 1000;
        request(guest, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        request(guest, "POST", "/room/member/gift", "{\"iGiftId\":1,\"iGiftNum\":1,\"vTids\":[" + owner.uid + "],\"lRoomId\":" + owner.uid + "}");
        View likes = room.findViewById(R.id.seat_host).findViewById(R.id.view_chatroom_seat_likevalue);
        waitFor(() -> likes.isShown() && withText(likes, "0") == null);
        request(guest, "POST", "/room/message", "{\"sContent\":\"Hello all\"}");
        RecyclerView list = room.findViewById(R.id.message_list);
        waitFor(() -> showsNewest(list, "Hello all"));

        View settings = openSettings(room, "Party");
        settings.findViewById(R.id.chat_right_container).performClick();
        waitFor(() -> showsNewest(list, "Room Owner closed the room's chat"));
        settings.findViewById(R.id.clear_chat).performClick();
        shown(room, PTPowerDialog.class).findViewById(R.id.btn_dialog_ok).performClick();
        // only the system lines stay
        waitFor(() -> ((ChatAdapter) list.getAdapter()).getData().stream().allMatch(line -> line.getType() == MessageInfo.TYPE_SYSTEM)
                && room(owner).history.isEmpty());
        settings.findViewById(R.id.clear_heart).performClick();
        waitFor(() -> withText(likes, "0") != null);
        settings.findViewById(R.id.subroom_container).performClick();
        waitFor(() -> RoomManagerUtils.getRoomInfo().subState == 1
                && state.feature(RoomPanelsEndpoints.PanelsState.class).subStates.get(owner.uid) == 1);
    }

    /** The message list, scrolled to its newest line, shows this one. */
    private static boolean showsNewest(RecyclerView list, String text) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return withText(list, text) != null;
    }

    /** The owner taps the header's room name once it shows and the room has taken its pushed info; the settings page it opens. */
    private static View openSettings(VoiceChatActivity room, String name) {
        waitForPushedInfo(room);
        TextView header = room.findViewById(R.id.header_room_name);
        waitFor(() -> name.contentEquals(header.getText()));
        header.performClick();
        return shown(room, RoomSettingFragment.class);
    }

    /** The view of the fragment of this type once the room shows it. */
    static View shown(VoiceChatActivity room, Class<? extends Fragment> type) {
        View[] view = new View[1];
        waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && (view[0] = f.getView()) != null).count() > 0);
        return view[0];
    }

    private static RoomCoreEndpoints.RoomCore room(State.User owner) {
        return Backend.shared().state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid);
    }
}
