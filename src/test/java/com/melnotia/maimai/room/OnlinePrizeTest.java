/*
 * Seeds two online-time prizes in the backend, enters a room as a fresh guest, and checks that the
 * earned prize shows in the task panel as claimable. It then opens the task list and looks for
 * both prizes. The prize helper builds the JSON shape each entry has in the backend: the seconds
 * needed and a reward with a name and count.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Room task panel: the online-time prize the user has earned shows as claimable; the panel
 * opens the list of every prize.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class OnlinePrizeTest {

    @Test
    public void anEarnedPrizeShowsClaimableAndTheListShowsEveryPrize() {
        State state = Backend.shared().state;
        // Needs 0 seconds, so a guest who has just entered has already earned it; the 600-second
        // prize below is not yet earned.
        state.feature(RoomCoreEndpoints.RoomCoreState.class).onlinePrizes.add(prize(0, 3));
        state.feature(RoomCoreEndpoints.RoomCoreState.class).onlinePrizes.add(prize(600, 5));
        VoiceChatActivity room = enter(state.createUser("Guest"), state.createUser("Room Owner"), "Prize room");

        View panel = room.findViewById(R.id.kito_yue);
        waitFor(() -> panel != null && panel.getVisibility() == View.VISIBLE);
        // x3 is the num of the zero-second prize, the earned one; the 600-second prize with num 5
        // must not be the one shown here.
        assertEquals("x3", ((TextView) panel.findViewById(R.id.kito_task_num)).getText().toString());
        assertEquals(room.getString(R.string.tasks_get), ((TextView) panel.findViewById(R.id.kito_task_status)).getText().toString());

        // the panel opens the task list: every prize with the time it needs
        panel.findViewById(R.id.kito_task_status).performClick();
        // Both the fragment and its view are required, since the list is looked up inside that
        // view on the next line.
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("KitoTaskListFragment") != null
                && room.getSupportFragmentManager().findFragmentByTag("KitoTaskListFragment").getView() != null);
        View list = room.getSupportFragmentManager().findFragmentByTag("KitoTaskListFragment").getView().findViewById(R.id.kito_task_list);
        // Gold x3 and Gold x5 pair each reward's name with its count; 600 is the time the second
        // prize needs.
        waitFor(() -> Views.withText(list, "Gold x3") != null && Views.withText(list, "Gold x5") != null && Views.withText(list, "600") != null);
    }

    private static JsonObject prize(int requiredSeconds, int num) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardName", "Gold");
        reward.addProperty("num", num);
        JsonObject prize = new JsonObject();
        prize.addProperty("requiredSeconds", requiredSeconds);
        prize.add("reward", reward);
        return prize;
    }
}
