/*
 * Covers the sub rooms listed in the party room's right drawer, in two cases. In the first, the
 * owner is set up with RoomLabelsTest.party and creates "Quiet corner" by a POST before entering
 * the room. The owner then long-presses its row in the drawer and confirms the PTPowerDialog. The
 * name must disappear from the list and from every RoomCore record. In the second, the owner opens
 * the create dialog from the drawer, types a name and sends the keyboard's Done action. The typed
 * name must still be in the field afterwards.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static org.junit.Assert.assertEquals;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.RoomLabelsTest.party;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.dialog.CreateChildRoomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job sub rooms (the right drawer): the party's owner removes a sub room; it goes from the stand-in and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SubRoomDeleteTest {

    @Test
    public void theOwnerRemovesASubRoomFromTheDrawer() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Party Host");
        party(owner);
        // The sub room is created on the server before entering, so the drawer can list it without
        // any in-app creation step.
        request(owner, "POST", "/room/sub/create", "{\"sName\":\"Quiet corner\",\"eType\":1}");
        VoiceChatActivity room = enter(owner, owner, "Party");
        waitForPushedInfo(room);

        ((DrawerLayout) room.findViewById(R.id.voice_chat_drawer)).openDrawer(Gravity.END, false);
        View[] list = new View[1];
        // The list view is looked up inside the poll because the drawer's contents may not exist
        // yet when it opens. The one-element array lets the lambda pass the found view back out.
        waitFor(() -> (list[0] = room.findViewById(R.id.chat_room_list_view)) != null && withText(list[0], "Quiet corner") != null);
        list[0].findViewById(R.id.chat_room_list_rl).performLongClick();
        // The long press opens the confirm dialog, and its OK button is what sends the removal.
        RoomSettingsPageTest.shown(room, PTPowerDialog.class).findViewById(R.id.btn_dialog_ok).performClick();
        // Both conditions are polled together. noneMatch scans every room because the test does
        // not know the key the sub room received in the RoomCore map.
        waitFor(() -> withText(list[0], "Quiet corner") == null
                && state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.values().stream().noneMatch(sub -> "Quiet corner".equals(sub.name)));
    }

    @Test
    public void theOwnerNamesASubRoomAndPressesDone() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Party Host");
        party(owner);
        VoiceChatActivity room = enter(owner, owner, "Party");
        waitForPushedInfo(room);

        ((DrawerLayout) room.findViewById(R.id.voice_chat_drawer)).openDrawer(Gravity.END, false);
        View[] create = new View[1];
        // The create button must be both found and visible before it is clicked, so the click is
        // not made on a button still hidden in the layout.
        waitFor(() -> (create[0] = room.findViewById(R.id.chat_room_list_create)) != null && create[0].getVisibility() == View.VISIBLE);
        create[0].performClick();
        // The field's id comes from com.melnotia.kitolite.R, unlike the other ids in these tests,
        // which come from the app's own R.
        EditText name = RoomSettingsPageTest.shown(room, CreateChildRoomDialog.class).findViewById(com.melnotia.kitolite.R.id.text_edit);
        name.setText("Quiet corner");
        // the keyboard's Done key, which comes with no key event
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only the field's text is asserted after the Done action; no backend state is checked.
        assertEquals("Quiet corner", name.getText().toString());
    }
}
