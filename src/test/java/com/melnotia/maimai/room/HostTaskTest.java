/*
 * Puts a host task record for the room owner into the backend state, enters the owner's room as a
 * guest, and waits for the host seat's task badge to show the level before tapping it. The tap is
 * checked by waiting for a fragment tagged HalfWebViewDialog in the room's fragment manager.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;

import android.view.View;
import android.view.ViewGroup;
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

/** Host tasks: the host's task level shows on the host seat; a tap opens the task page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HostTaskTest {

    @Test
    public void theHostsTaskLevelShowsAndOpensItsPage() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        JsonObject task = new JsonObject();
        task.addProperty("official", true);
        task.addProperty("star", 4);
        task.addProperty("maxStar", 6);
        // Keyed by the owner's uid, which enter also uses as the room id, and stored before
        // entering so the record exists from the room's first request onward.
        state.feature(RoomCoreEndpoints.RoomCoreState.class).hostTasks.put(owner.uid, task);
        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Task room");

        ViewGroup level = room.findViewById(R.id.seat_host).findViewById(R.id.htv_hosttask);
        // 4 of 6 stars: level 2
        waitFor(() -> level.getVisibility() == View.VISIBLE && "2".contentEquals(((TextView) level.getChildAt(1)).getText()));
        // The page opens as a fragment, so the wait below polls the fragment manager rather than
        // the view tree.
        level.performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("HalfWebViewDialog") != null);
    }
}
