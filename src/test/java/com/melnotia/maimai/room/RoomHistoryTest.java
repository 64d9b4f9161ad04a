/*
 * Has the owner say a message in their own room before any guest is there, then enters as a guest
 * and waits for that message in the list.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.RoomMessagesTest.shows;
import static com.melnotia.maimai.room.SeatsTest.request;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Room messages: one entering a room sees the messages said there before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomHistoryTest {

    @Test
    public void earlierMessagesShowOnEntering() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        // The message body carries no room id, so the owner first enters the room for the message
        // to be said there.
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        // eType 0 is the plain text message here; the image message in the messages test uses 1.
        request(owner, "POST", "/room/message", "{\"sContent\":\"Said before you came\",\"eType\":0}");

        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Talk room");

        waitFor(() -> shows(room.findViewById(R.id.message_list), "Said before you came"));
    }
}
