/*
 * Enters a room as a guest, then has a third user enter it over HTTP. The test finds that
 * newcomer's system line in the message list and taps its button to post a welcome. It then sends
 * two touch taps on the list, 200 ms apart. Finally it waits until the room's interaction count in
 * the backend reaches 2 and the room fragment has logged two lines naming the guest's uid.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.EnterRoomTest.waitForPushedInfo;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.fragment.RoomMultiStyleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Jobs of the room's message list: welcoming one new to the room from their line; taps on the list float hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class MessageTapsTest {

    @Test
    public void aNewcomerIsWelcomedAndTapsFloatHearts() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User me = state.createUser("Guest");
        VoiceChatActivity room = enter(me, owner, "Welcoming room");
        waitForPushedInfo(room);
        // The newcomer enters only through a backend request, never through the app, so the guest
        // sees the entry only as a line arriving in the room's message list.
        request(state.createUser("Newcomer"), "GET", "/room/effective/enter?roomId=" + owner.uid, null);

        ViewGroup list = room.findViewById(R.id.message_list);
        // A one-element array lets the lambda store the matching row. When several children carry
        // the text, the loop keeps the last one.
        View[] line = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), "Newcomer is new here. Say welcome!") != null) {
                    line[0] = list.getChildAt(i);
                }
            }
            return line[0] != null;
        });
        line[0].findViewById(R.id.iv_item_chat_system_btn).performClick();
        waitFor(() -> withText(list, "Welcome, Newcomer!") != null);

        // two taps (one within 150 ms of the last doesn't count): the room floats a heart in the tapper's colour for each
        tap(list);
        // Idling the main looper for 200 ms moves past the 150 ms window, so the second tap
        // counts. Without this step, only one of the two taps would count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(list);
        waitFor(() -> state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid).interactions.get() == 2
                && ShadowLog.getLogsForTag(RoomMultiStyleFragment.TAG).stream().filter(log -> log.msg.contains("[" + me.uid + "]")).count() == 2);
    }

    /**
     * A down and an up at the same instant and the same point (10, 10) inside the list make one
     * tap. The only spacing between taps comes from idling the looper between calls.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
