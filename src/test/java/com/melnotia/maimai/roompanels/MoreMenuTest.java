/*
 * Robolectric tests that drive the room owner through the bottom "more" menu of a
 * VoiceChatActivity, backed by the in-process state from Backend.shared(). Each test creates an
 * owner and enters the owner's own room. It waits for the header name, opens the menu with
 * openMenu, and taps an item's row, which is the parent of the matching text view. Dialogs are
 * polled by fragment tag through shown() before their views are touched. The static helpers
 * loggedIn, openMenu and shown are also imported by RoomMusicTest.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs sound quality and sound effects: the room's more menu (bottom bar) lists broadcast, messages,
 * tasks and store, and for the owner the sound quality and the voice effects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class MoreMenuTest {

    /**
     * Path under test: the menu's Standard row opens SQDialogFragment, then the ds option and
     * sq_ok are tapped, then PTPowerDialog's OK is tapped. After that the toast appears, the
     * backend's timbres entry for the owner becomes 1, and the menu label changes.
     */
    @Test
    public void theOwnerSwitchesTheRoomsSoundQuality() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(loggedIn(owner), owner, "Quiet room");
        // Waiting for the header name makes sure the room's info has arrived before the menu is
        // opened.
        waitFor(() -> "Quiet room".contentEquals(((TextView) room.findViewById(R.id.header_room_name)).getText()));
        // the room's news come over its IM subscription
        waitFor(() -> Backend.shared().im.clientsOf(owner.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        // The owner-only items depend on AppState.userInfo carrying the owner's uid, which
        // loggedIn sets before entering.
        RecyclerView menu = openMenu(room);
        for (String item : new String[] {"Broadcast", "Tab name msg", "Tasks", "Store", "Room bottom music"}) {
            assertNotNull(item, Views.withText(menu, item));
        }
        ((View) Views.withText(menu, "Room bottom Standard").getParent()).performClick();

        // The quality dialog is a DialogFragment held by the activity's support fragment manager,
        // so it is found by its tag rather than through ShadowDialog.
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> shown(fragments, "SQDialogFragment"));
        View quality = fragments.findFragmentByTag("SQDialogFragment").getView();
        // The option must be selected before sq_ok is tapped; confirming first would submit the
        // unchanged quality.
        quality.findViewById(R.id.ds).performClick();
        quality.findViewById(R.id.sq_ok).performClick();
        // The toast and the backend change are only awaited after this notice's OK is tapped.
        waitFor(() -> shown(fragments, "PTPowerDialog"));
        fragments.findFragmentByTag("PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();

        waitFor(() -> Views.toastShown("Closed high q music reenter affect"));
        // The cast unboxes the map value so that the numeric assertEquals overload compares it
        // with 1.
        assertEquals(1, (int) state.feature(RoomPanelsEndpoints.PanelsState.class).timbres.get(owner.uid));
        // the room is told (a line in its messages); the menu now shows the data saver
        waitFor(() -> Views.withText(room.findViewById(android.R.id.content), "Ds opened") != null);
        // openMenu opens a fresh menu; the same row that read "Room bottom Standard" is now
        // expected to read "Room bottom Data Saver".
        assertNotNull(Views.withText(openMenu(room), "Room bottom Data Saver"));
    }

    /**
     * The effects picker is a plain Dialog rather than a fragment, so it is reached through
     * ShadowDialog.getLatestDialog.
     */
    @Test
    public void theOwnerPicksAVoiceEffect() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(loggedIn(owner), owner, "Effects room");
        waitFor(() -> "Effects room".contentEquals(((TextView) room.findViewById(R.id.header_room_name)).getText()));

        ((View) Views.withText(openMenu(room), "Room bottom voice").getParent()).performClick();
        // Checking for sound_rv tells the effects dialog apart from any other dialog that was
        // shown last.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sound_rv) != null);
        Dialog effects = ShadowDialog.getLatestDialog();
        RecyclerView list = effects.findViewById(R.id.sound_rv);
        // The effect rows load after the dialog shows, so the test waits for "Voice ktv" before
        // tapping it.
        waitFor(() -> Views.withText(list, "Voice ktv") != null);
        View ktv = (View) Views.withText(list, "Voice ktv").getParent();
        ktv.performClick();
        // a first effect brings a notice
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> shown(fragments, "PTPowerDialog"));
        fragments.findFragmentByTag("PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        // The row is looked up again on each poll instead of reusing ktv, and the effect counts as
        // chosen once its item_sound_select mark is visible.
        waitFor(() -> ((View) Views.withText(list, "Voice ktv").getParent()).findViewById(R.id.item_sound_select).getVisibility() == View.VISIBLE);

        // closing the dialog saves the effect
        effects.onBackPressed();
        // audioType holds strings, so the expected value is compared as the string "103".
        waitFor(() -> "103".equals(state.feature(NetDataEndpoints.UserConfigState.class).audioType.get(owner.uid)));
    }

    /** The user's info a login leaves behind (the menu's owner items ask it). */
    static State.User loggedIn(State.User user) {
        // Only lUid is filled in, on a new UserInfo that replaces whatever AppState held; the same
        // user is returned so the call can sit inline as enter's first argument.
        UserInfo info = new UserInfo();
        info.lUid = user.uid;
        AppState.userInfo.set(info);
        return user;
    }

    /**
     * Each call taps bottom_more again and returns the newly shown menu's list, so callers must
     * not keep an earlier list.
     */
    static RecyclerView openMenu(VoiceChatActivity room) {
        room.findViewById(R.id.bottom_more).performClick();
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> shown(fragments, "BarrageMoreDialog"));
        RecyclerView menu = fragments.findFragmentByTag("BarrageMoreDialog").getView().findViewById(R.id.rcv_room_bottom_more);
        // The items fill in after the dialog shows; "Store" serves as the sign that the list is
        // ready.
        waitFor(() -> Views.withText(menu, "Store") != null);
        return menu;
    }

    /**
     * The result is false while the tag is unknown, while the dialog is missing or hidden, or
     * while the view is not created yet. A fragment under that tag that is not a DialogFragment
     * makes the cast throw.
     */
    static boolean shown(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() && dialog.getView() != null;
    }
}
