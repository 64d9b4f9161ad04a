package com.melnotia.maimai.gifts;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Waiting;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.room.EnterRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A gift sent as the rest of the room sees it: a gift another user sends in the room comes over the IM
 * socket and plays in the gift layer, with its line in the room's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomSeesGiftsJobTest {

    @Test
    public void aGiftAnotherUserSendsPlaysInTheRoom() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Amira");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = inRoom(me, owner);

        owner.coins = 1000;
        request(owner, "POST", "/room/member/gift",
                "{\"iGiftId\":1,\"iGiftNum\":1,\"vTids\":[" + me.uid + "],\"lRoomId\":" + owner.uid + "}");
        waitFor(() -> shows(room.findViewById(R.id.chat_room_gift_layout), "Amira"));
        waitFor(() -> shows(room.findViewById(R.id.message_list), "Amira"));
    }

    /** The user is in the owner's room, its IM socket subscribed to it; the owner is there too. */
    static VoiceChatActivity inRoom(State.User me, State.User owner) throws Exception {
        VoiceChatActivity room = enter(me, owner, "Gift room");
        // the first IM connection of a test JVM can take a while
        Waiting.waitInRealTime(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        EnterRoomTest.waitForPushedInfo(room);
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        return room;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
