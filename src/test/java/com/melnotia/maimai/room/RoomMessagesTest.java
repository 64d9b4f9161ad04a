/*
 * Drives chat in a room from both sides: one test types and sends a message from the screen, the
 * other has the owner post an image message through the backend. Both wait for the text to appear
 * in the message list, searched by the shows helper.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Room messages: a message typed in the room is sent and comes back into the message list; an
 * image another member sends shows as its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomMessagesTest {

    @Test
    public void aSentMessageShowsInTheList() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Chat room");
        // Sending waits until the backend's IM server has a client of this user joined to the
        // owner's room, so the message pushed back can reach the screen.
        waitFor(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        ((EditText) room.findViewById(R.id.input_text)).setText("Hello room");
        room.findViewById(R.id.input_send).performClick();

        View list = room.findViewById(R.id.message_list);
        waitFor(() -> shows(list, "Hello room"));
    }

    @Test
    public void anImageSaidInTheRoomShowsItsLink() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Chat room");
        waitFor(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        String url = Backend.shared().baseUrl() + "/files/photo.jpg";
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        // eType 1 marks the content as an image; the test expects its URL as text in the list.
        request(owner, "POST", "/room/message", "{\"sContent\":\"" + url + "\",\"eType\":1}");

        waitFor(() -> shows(room.findViewById(R.id.message_list), url));
    }

    /**
     * Searches the view tree depth first and returns true as soon as any TextView's text contains
     * the string. EditText is a TextView too, so a search from above the input box would match
     * typed text; the tests pass only the message list, which keeps the input box out of the
     * search.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
