/*
 * Seeds 25 rooms, clicks the first home group's row and checks that the HomeTagsActivity it starts
 * shows 20 rooms, then 25 after scrolling to the end. Robolectric neither lays out nor launches by
 * itself, so the test lays the lists out and builds the tags activity from the started intent.
 */
package com.melnotia.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.home2.HomeChatAdapter;
import com.melnotia.maimai.module.main.home2.HomeTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Tags: a home group's "more" opens the group's own list, which shows its first page of
 * rooms and loads the next page when scrolled to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HomeTagsTest {

    @Test
    public void groupListLoadsItsNextPage() throws Exception {
        HomeEndpoints.HomeState rooms = Backend.shared().state.feature(HomeEndpoints.HomeState.class);
        for (int i = 0; i < 25; i++) {
            // Ids 800 to 824, with the last argument falling from 30 to 6, so the first page of 20
            // leaves 5 for the next page.
            rooms.addRoom(800 + i, 800 + i, "Room " + i, "TR", 30 - i);
        }
        // what a login leaves behind
        State.User user = Backend.shared().state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.rcv_home);
            return list != null && list.getAdapter() instanceof HomeChatAdapter
                    && !((HomeChatAdapter) list.getAdapter()).getData().isEmpty()
                    && ((HomeChatAdapter) list.getAdapter()).getItem(0).groupMore;
        });
        RecyclerView list = home.findViewById(R.id.rcv_home);
        // If row 0 has no view holder yet, a 320 by 470 measure and layout makes the list bind its
        // visible rows.
        if (list.findViewHolderForAdapterPosition(0) == null) {
            // the list's rows as the screen lays them out
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 470);
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item_group).performClick();
        Intent next = null;
        // Takes started intents one by one until one is for HomeTagsActivity or none are left;
        // other starts in between are skipped.
        for (Intent i; next == null && (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            next = HomeTagsActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        }
        assertTrue("the group's list opened", next != null);
        HomeTagsActivity tags = Robolectric.buildActivity(HomeTagsActivity.class, next).setup().get();
        RecyclerView page = tags.findViewById(R.id.rcv_home_tags);
        waitFor(() -> page.getAdapter() != null && ((HomeChatAdapter) page.getAdapter()).getData().size() == 20);
        // Load more must be on after a full page of 20.
        assertTrue("more to load", ((HomeChatAdapter) page.getAdapter()).getLoadMoreModule().isEnableLoadMore());

        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // Scrolling to the last row and laying out again brings the end of the list on screen,
        // which is where load more starts.
        page.layout(0, 0, 320, 470);
        // 25 = the first 20 + the 5 left.
        waitFor(() -> ((HomeChatAdapter) page.getAdapter()).getData().size() == 25);
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 s. Each round sleeps in real time and moves the looper
     * clock by 25 ms; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }
}
