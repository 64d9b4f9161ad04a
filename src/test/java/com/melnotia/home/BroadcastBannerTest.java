/*
 * Runs HomePageActivity under Robolectric against Backend.shared() and checks the broadcast
 * banner, which is fed two ways: a message pushed over the IM socket, and items the app's poll
 * fetches from BroadcastState. Both tests store a session with signIn and wait for
 * AppState.commonConfig before they build the page.
 */
package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;


/**
 * A broadcast the stand-in sends over the IM socket shows in the home page's banner; a tap
 * on it enters the room it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BroadcastBannerTest {

    @Test
    public void imBroadcastShowsAndOpensItsRoom() {
        signIn("ada");
        // the common config the app fetches at its start decides whether the banner runs
        waitFor(() -> AppState.commonConfig.get() != null);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        WebSocketManager.getImManager().login();
        // Without this wait, notifyAll could run while no client of the app is connected yet, and
        // the banner would never get the message.
        waitFor(() -> Backend.shared().im.connectionCount() > 0);

        JsonObject notify = new JsonObject();
        notify.addProperty("broadcastId", 9);
        notify.addProperty("broadcastType", 1);
        // jumpType 1 with roomId 701 is what the tap below turns into a VoiceChatActivity start
        // carrying roomId 701.
        notify.addProperty("jumpType", 1);
        notify.addProperty("roomId", 701);
        notify.addProperty("content", "Party in room 701");
        notify.addProperty("showDuration", 10);
        Backend.shared().im.notifyAll(2100L, notify);

        TextView text = home.findViewById(R.id.bd_content);
        waitFor(() -> "Party in room 701".contentEquals(text.getText()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.room_bd_view).getVisibility());

        text.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read as a long with 0 as the default, so a missing extra fails the test as
        // 0 instead of throwing.
        assertEquals(701L, next.getLongExtra("roomId", 0));
    }

    @Test
    public void pollKeepsShowingNewBroadcastsAfterTheFirst() {
        signIn("bea");
        waitFor(() -> AppState.commonConfig.get() != null);
        HomeEndpoints.BroadcastState sent = Backend.shared().state.feature(HomeEndpoints.BroadcastState.class);
        // Queued before the activity is built, so the first fetch already finds it.
        sent.sent.add(polledItem(1, "First broadcast"));

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TextView text = home.findViewById(R.id.bd_content);
        waitFor(() -> "First broadcast".contentEquals(text.getText()));

        // the first one hides after 5 s; the poll 20 s after the first fetches the next one
        sent.sent.add(polledItem(2, "Second broadcast"));
        // idleFor advances the main looper's clock by 20 s and runs the tasks due in that span
        // without real waiting; the second item is queued first so that this poll finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> "Second broadcast".contentEquals(text.getText()));
    }

    /**
     * Creates the user on the backend and stores its uid and token in UserSession, as a login
     * would.
     */
    private static void signIn(String name) {
        State.User user = Backend.shared().state.createUser(name);
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);
    }

    /**
     * A broadcast item shaped like the IM one, but with a 5 s showDuration and no jumpType or
     * roomId.
     */
    private static JsonObject polledItem(long id, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("broadcastId", id);
        item.addProperty("broadcastType", 1);
        item.addProperty("content", content);
        item.addProperty("showDuration", 5);
        return item;
    }
}
