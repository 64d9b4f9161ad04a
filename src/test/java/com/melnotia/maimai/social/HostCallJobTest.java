/*
 * Checks that entering a voice room during a 1v1 call first asks and then ends the call. A host
 * taking orders and a room in the home list are set up on the backend, home opens on the Live tab
 * with that host, and the host's call button is pressed. Tapping the room then shows the
 * PTPowerDialog with the warning. roomStarted drains the started intents to see whether
 * VoiceChatActivity was started, both before and after OK.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.LiveJobTest.homeWithHost;
import static com.melnotia.maimai.social.LiveJobTest.hostTakingOrders;
import static com.melnotia.maimai.social.LiveJobTest.tab;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Live tab, 1v1 call: the call button of a host on the tab's 1v1 page places the call; a
 * room tapped in home during it asks first, and OK ends the call and enters the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HostCallJobTest {

    @Test
    public void aRoomEnteredDuringACallEndsItAfterAsking() throws Exception {
        hostTakingOrders("Host Rosa");
        State.User owner = Backend.shared().state.createUser("Room Owner");
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(owner.uid, owner.uid, "Evening talk", "TR", 3);
        HomePageActivity home = homeWithHost("Host Rosa");
        View root = home.getWindow().getDecorView();
        // host_connect in the host's row places the 1v1 call.
        row(withText(root, "Host Rosa")).findViewById(R.id.host_connect).performClick();

        tab(home, BottomTab.HomeTab);
        waitFor(() -> withText(home.findViewById(R.id.rcv_home), "Evening talk") != null);
        row(withText(home.findViewById(R.id.rcv_home), "Evening talk")).performClick();
        String asked = home.getString(R.string.sure_enter_room_will_disconnect_chat);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                && withText(home.getSupportFragmentManager().findFragmentByTag("PTPowerDialog").getView(), asked) != null);
        // This first look also drains any intent the call button started, so the next look sees
        // only what OK starts.
        assertFalse(roomStarted(home));

        home.getSupportFragmentManager().findFragmentByTag("PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(roomStarted(home));
        // ComponentLauncher.isChatting() being false shows the call was ended.
        assertFalse(ComponentLauncher.isChatting());
    }

    /** The list row that holds this view. */
    private static View row(View view) {
        // Climbs the parents until one is a RecyclerView and returns the child just below it; the
        // view must lie inside a RecyclerView.
        return view.getParent() instanceof RecyclerView ? view : row((View) view.getParent());
    }

    /** Whether the room screen was started since the last look. */
    private static boolean roomStarted(HomePageActivity home) {
        boolean started = false;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a later call sees only newer starts.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped rather than dereferenced; a single
            // VoiceChatActivity intent among them makes the result true.
            started |= next.getComponent() != null
                    && VoiceChatActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }
}
