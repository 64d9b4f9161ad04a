package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.View;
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
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of the room's settings page (the header's name opens it): the room's chat switch, clearing its messages and
 * like values, opening its sub rooms. Renaming the room and picking its theme have classes of their own
 * (RoomRenameTest, RoomThemeTest), each entering its room in a fresh process as the app does on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomSettingsPageTest {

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
    static View openSettings(VoiceChatActivity room, String name) {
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

    static RoomCoreEndpoints.RoomCore room(State.User owner) {
        return Backend.shared().state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid);
    }
}
