/*
 * Tests the room rank page by seeding two gifts to the owner's room: 300 from Daily Giver today
 * and 900 from Old Giver three days ago. A guest enters, Navigator starts the rank screen, and the
 * activity is built from that intent. The today list leads with Daily Giver because the older gift
 * falls outside today. The all-time tab leads with Old Giver, whose 900 is above 300.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.rank.room.ChatRoomRankActivity;
import com.melnotia.maimai.module.launch.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** Job room rank: the rank page lists the room's givers of today, and of all time on its second tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomRankTest {

    @Test
    public void todaysAndAllTimeGiversAreListed() {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        RoomPanelsEndpoints.PanelsState panels = state.feature(RoomPanelsEndpoints.PanelsState.class);
        // Gifts are seeded before entering, dated today and three days back, so only one of them
        // falls within today.
        panels.gift(owner.uid, state.createUser("Daily Giver").uid, 300, LocalDate.now());
        panels.gift(owner.uid, state.createUser("Old Giver").uid, 900, LocalDate.now().minusDays(3));
        VoiceChatActivity room = enter(state.createUser("Guest"), owner, "Ranked room");

        // Navigator only starts an intent; the next line builds the activity from it with
        // Robolectric.
        Navigator.openChatRoomRank(room, null, "Rank", owner.uid);
        ChatRoomRankActivity rank = Robolectric.buildActivity(ChatRoomRankActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        ((ViewPager) rank.findViewById(R.id.vp_room_rank)).setCurrentItem(1);
        // ViewPager page 1 is selected first, and firstName reads fragment index 1, the page that
        // holds the list.
        waitFor(() -> firstName(rank).equals("Daily Giver"));

        // the list's second tab: all time
        View tabs = rank.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mi_send_indicator);
        // The tab is found by its string-resource text, so the lookup follows the app's strings.
        withText(tabs, rank.getString(R.string.total_list)).performClick();
        waitFor(() -> firstName(rank).equals("Old Giver"));
    }

    /**
     * An empty string is returned while the page or its first-name view is missing, so waitFor
     * keeps polling instead of throwing.
     */
    private static String firstName(ChatRoomRankActivity rank) {
        View page = rank.getSupportFragmentManager().getFragments().get(1).getView();
        TextView first = page == null ? null : page.findViewById(R.id.tv_roomrank_one_name);
        return first == null ? "" : first.getText().toString();
    }
}
