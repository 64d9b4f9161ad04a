package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mic and audio engine: entering a room joins the audio engine's channel of
 * that room; on a seat the mic opens, and the bottom bar's mic button mutes and unmutes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomMicTest {

    @Test
    public void seatedTheMicOpensAndTheMicButtonMutesIt() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Mic room");
        String channel = String.valueOf(owner.uid);
        waitFor(() -> channel.equals(OpenCallManager.getInstance().getCurrentAgoraChannel()));
        waitFor(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        // the user takes seat 3 (as the app's PK box does); the seat notice opens the mic
        request(me, "POST", "/room/seat/member/update", "{\"lTid\":" + me.uid + ",\"iSeatId\":3,\"state\":1}");
        waitFor(() -> !KitoAudioEngine.Companion.getInstance().localAudioIsStop()
                && RoomManagerUtils.getCurrentRoomState().getState() == 1);

        room.findViewById(R.id.bottom_mic).performClick();
        waitFor(() -> KitoAudioEngine.Companion.getInstance().localAudioIsStop());
        room.findViewById(R.id.bottom_mic).performClick();
        waitFor(() -> !KitoAudioEngine.Companion.getInstance().localAudioIsStop());
    }
}
