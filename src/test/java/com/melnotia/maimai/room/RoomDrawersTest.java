package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.RoomMessagesTest.shows;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Drawers: the left drawer lists the members the stand-in has in the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomDrawersTest {

    @Test
    public void theLeftDrawerListsTheRoomsMembers() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Busy room");
        request(state.createUser("Listener"), "GET", "/room/effective/enter?roomId=" + owner.uid, null);

        // the user swipes the drawer open (without drawing, DrawerLayout's slide animation never
        // ends here, so it is opened at once)
        ((DrawerLayout) room.findViewById(R.id.voice_chat_drawer)).openDrawer(Gravity.START, false);
        waitFor(() -> shows(room.findViewById(R.id.voice_chat_content_left_drawer), "Listener"));
    }
}
