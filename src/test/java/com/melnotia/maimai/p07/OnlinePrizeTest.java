package com.melnotia.maimai.p07;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4 (room task panel): the online-time prize the user has earned shows as claimable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class OnlinePrizeTest {

    @Test
    public void anEarnedOnlinePrizeShowsClaimable() {
        State state = Backend.shared().state;
        JsonObject reward = new JsonObject();
        reward.addProperty("num", 3);
        JsonObject prize = new JsonObject();
        prize.addProperty("requiredSeconds", 0);
        prize.add("reward", reward);
        state.feature(RoomCoreEndpoints.RoomCoreState.class).onlinePrizes.add(prize);
        VoiceChatActivity room = enter(state.createUser("Guest"), state.createUser("Room Owner"), "Prize room");

        View panel = room.findViewById(R.id.kito_yue);
        waitFor(() -> panel != null && panel.getVisibility() == View.VISIBLE);
        assertEquals("x3", ((TextView) panel.findViewById(R.id.kito_task_num)).getText().toString());
        assertEquals(room.getString(R.string.tasks_get), ((TextView) panel.findViewById(R.id.kito_task_status)).getText().toString());
    }
}
