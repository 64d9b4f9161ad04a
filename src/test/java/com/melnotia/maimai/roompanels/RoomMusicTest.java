package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.roompanels.MoreMenuTest.loggedIn;
import static com.melnotia.maimai.roompanels.MoreMenuTest.openMenu;
import static com.melnotia.maimai.roompanels.MoreMenuTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.mix.MixAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job background music from the room: the owner lets a seat play music from the seat's menu, and
 * the more menu's music item opens the music screen. (Its own class: a room entered by an earlier
 * test of the same class is entered again under the next test's user.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomMusicTest {

    @Test
    public void theOwnerLetsASeatPlayMusicAndOpensTheMusicScreen() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(loggedIn(owner), owner, "Music room");
        waitFor(() -> "Music room".contentEquals(((TextView) room.findViewById(R.id.header_room_name)).getText()));
        // the seat ignores taps in its first second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        room.findViewById(R.id.seat_2).findViewById(R.id.chat_room_avatar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Room open music permissions") != null);
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Room open music permissions").performClick();
        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> Views.toastShown("Permission activated") || shown(fragments, "PTPowerDialog"));
        assertEquals(1, state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).seatMusic[2]);

        ((View) Views.withText(openMenu(room), "Room bottom music").getParent()).performClick();
        Intent music = shadowOf(room).getNextStartedActivity();
        assertEquals(MixAudioActivity.class.getName(), music.getComponent().getClassName());
    }
}
