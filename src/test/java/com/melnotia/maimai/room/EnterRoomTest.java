package com.melnotia.maimai.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * Room core: a room from a room list is entered; the stand-in's name, owner and online
 * count show with the seats, and back leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class EnterRoomTest {

    @Test
    public void aListedRoomIsEnteredAndLeft() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Evening talk");

        TextView name = room.findViewById(R.id.header_room_name);
        waitFor(() -> "Evening talk".contentEquals(name.getText()));
        TextView hostNick = room.findViewById(R.id.seat_host).findViewById(R.id.chat_room_nick);
        waitFor(() -> "Room Owner".contentEquals(hostNick.getText()));
        assertEquals("1", ((TextView) room.findViewById(R.id.header_online_num)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.seat_7).getVisibility());

        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    /** Enters the owner's listed room as the user, the way a room list does. */
    public static VoiceChatActivity enter(State.User me, State.User owner, String roomName) {
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(owner.uid, owner.uid, roomName, "TR", 1);
        UserSession.setUid(me.uid);
        UserSession.setToken(me.token);
        UserSession.setLastUid(me.uid);
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomLauncher.enterRoom(list, owner.uid);
        // the IM socket a login opens (a change of user logs the last one out first); on connecting
        // it subscribes to the room being entered
        WebSocketManager.getImManager().logout();
        WebSocketManager.getImManager().login();
        Intent intent = shadowOf(list).getNextStartedActivity();
        VoiceChatActivity room = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup().get();
        waitFor(() -> Backend.shared().state.requests().contains("GET /room/effective/enter"));
        return room;
    }

    /**
     * Waits until the room has taken the info pushed when it joined its channel (its game config
     * brings the games button); until then the room may reload under the test.
     */
    public static void waitForPushedInfo(VoiceChatActivity room) {
        waitFor(() -> room.findViewById(R.id.bottom_game).getVisibility() == android.view.View.VISIBLE);
    }

    public static void waitFor(BooleanSupplier condition) {
        com.melnotia.launch.Waiting.waitFor(condition);
    }
}
