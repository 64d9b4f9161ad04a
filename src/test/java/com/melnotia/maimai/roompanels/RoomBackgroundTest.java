package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.ObjectStorageEndpoints;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.room.EnterRoomTest;
import com.melnotia.maimai.module.chatroom.fragment.RoomEditBGFragment;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.account.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job room settings (background): the owner taps the room's name, the settings page's background row, picks a
 * picture; it is uploaded, saved on the room, and the room shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomBackgroundTest {

    @Test
    public void theOwnersPickedPictureBecomesTheRoomsBackground() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // a background needs aristocracy level 2 (the aristocracy page stores the level bought here)
        UserInfo me = AppState.userInfo.get();
        me.aristocracyLevel = 2;
        AppState.userInfo.set(me);
        VoiceChatActivity room = enter(owner, owner, "Garden");
        EnterRoomTest.waitForPushedInfo(room);

        room.findViewById(R.id.header_room_name).performClick();
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> shown(fragments, "RoomSettingFragment"));
        fragments.findFragmentByTag("RoomSettingFragment").getView().findViewById(R.id.room_bg).performClick();
        waitFor(() -> shown(fragments, "RoomEditBGFragment"));
        Fragment edit = fragments.findFragmentByTag("RoomEditBGFragment");
        edit.getView().findViewById(R.id.image).performClick();

        // the photo sheet's "select photo", then the system picker hands back a picture
        Steps.pickPhoto(room, "garden.png");
        // the page holds the uploaded picture's address (the app's upload callback, not only the server)
        waitFor(() -> !((RoomEditBGFragment) edit).getUrl().isEmpty());
        edit.getView().findViewById(R.id.ok).performClick();

        String stored = state.feature(ObjectStorageEndpoints.Objects.class).byPath.keySet().iterator().next();
        waitFor(() -> state.feature(RoomPanelsEndpoints.PanelsState.class).backgrounds.containsKey(owner.uid));
        String background = state.feature(RoomPanelsEndpoints.PanelsState.class).backgrounds.get(owner.uid);
        assertTrue(background, background.endsWith(stored));
        // the room's new info comes back over the room's channel and the room shows the background
        waitFor(() -> background.equals(AppState.roomBgs.get().get(owner.uid)));
        assertEquals(background, com.melnotia.maimai.utils.roomManager.RoomManagerUtils.getRoomInfo().sCoverUrl);
    }

    private static boolean shown(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() && dialog.getView() != null;
    }
}
