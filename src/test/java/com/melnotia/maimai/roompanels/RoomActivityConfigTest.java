package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static org.junit.Assert.assertEquals;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job activity config: a room entered takes the stand-in's activity config, once for all its room info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomActivityConfigTest {

    @Test
    public void theRoomTakesTheActivityConfigOnce() {
        State state = Backend.shared().state;
        VoiceChatActivity room = enter(state.createUser("Guest"), state.createUser("Room Owner"), "Evening talk");
        waitForPushedInfo(room);
        waitFor(() -> AppState.activityConfig != null);
        // taken, it is not asked for again with the room's next info
        assertEquals(1, state.requests().stream().filter("GET /activity/configs"::equals).count());
    }
}
