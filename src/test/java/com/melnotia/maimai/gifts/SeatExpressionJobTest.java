/*
 * Puts a guest in the owner's room through inRoom. The owner then sends a seat expression to the
 * Backend, and the test waits until the expression view inside the host seat turns visible.
 */
package com.melnotia.maimai.gifts;

import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static com.melnotia.maimai.gifts.RoomSeesGiftsJobTest.inRoom;

import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Seat expressions: an expression the owner sends reaches the room over IM and shows on the owner's seat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SeatExpressionJobTest {

    @Test
    public void anExpressionShowsOnTheSendersSeat() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = inRoom(state.createUser("Guest"), owner);

        // 2001: laugh
        request(owner, "POST", "/room/games/singleRand", "{\"lRoomId\":" + owner.uid + ",\"eType\":0,\"iEmojiId\":2001}");
        // The view is looked up once, inside seat_host, so only the owner's seat can satisfy the
        // wait.
        View expression = room.findViewById(R.id.seat_host).findViewById(R.id.chat_room_expression);
        waitFor(() -> expression.getVisibility() == View.VISIBLE);
    }
}
