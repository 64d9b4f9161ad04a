/*
 * Runs two tests on HomePageActivity against Backend.shared(). One polls the home list until room
 * 701 appears. The other follows a room host from the recommended strip and waits for that cell's
 * add button to go. recommended finds the cell by the user's uid and returns null until the cell
 * is laid out, so it can serve as a waitFor condition.
 */
package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.home2.HomeChatAdapter;
import com.melnotia.maimai.module.main.home2.HomeItem;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home page a logged-in user reaches shows on its home tab the rooms the stand-in has,
 * busiest group first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HomeFeedTest {

    @Test
    public void homeListShowsTheStandInsRooms() throws Exception {
        // Room 701 is added before the session and the page exist, so the first fetch can include
        // it.
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(701, 701, "Evening talk", "TR", 12);
        // what a login leaves behind
        State.User user = Backend.shared().state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        RecyclerView list = null;
        boolean shown = false;
        // Up to 100 rounds of a 50 ms real sleep, each followed by idle, which runs only tasks
        // already due and does not advance the clock.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = home.findViewById(R.id.rcv_home);
            // The null and type checks let early rounds pass before the list is set up.
            if (list != null && list.getAdapter() instanceof HomeChatAdapter) {
                for (HomeItem item : ((HomeChatAdapter) list.getAdapter()).getData()) {
                    // |= keeps shown true once any item has room 701, so the loop stops after that
                    // round.
                    shown |= item.getHomeInfo() != null && item.getHomeInfo().roomId == 701;
                }
            }
        }
        assertTrue("room 701 in the home list", shown);
    }

    @Test
    public void followingARecommendedUserHidesItsAddButton() throws Exception {
        State.User host = Backend.shared().state.createUser("Host Mia");
        // The host's uid goes into the room, and the strip is searched for that uid below.
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(802, host.uid, "Mia's room", "TR", 30);
        State.User user = Backend.shared().state.createUser("bob");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(() -> recommended(home, host.uid) != null);
        recommended(home, host.uid).findViewById(R.id.iv_home_focus_add).performClick();
        // the followed user's cell in the recommended strip drops its add button
        waitFor(() -> recommended(home, host.uid) != null
                && recommended(home, host.uid).findViewById(R.id.iv_home_focus_add).getVisibility() == View.GONE);
    }

    /** The shown cell of the recommended strip for this user, or null. */
    private static View recommended(HomePageActivity home, long uid) {
        RecyclerView strip = home.findViewById(R.id.rcv_home_focus);
        // Returns null while the strip or its BaseQuickAdapter is missing, so waitFor simply tries
        // again.
        if (strip == null || !(strip.getAdapter() instanceof BaseQuickAdapter)) {
            return null;
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) strip.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            HomeTopRecBean bean = (HomeTopRecBean) adapter.getData().get(i);
            if (bean.user != null && bean.user.userid == uid) {
                // Data index i sits after the adapter's header rows: with one header, data 0 is
                // adapter position 1.
                RecyclerView.ViewHolder cell = strip.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount());
                // Null when the row is not laid out yet.
                return cell == null ? null : cell.itemView;
            }
        }
        return null;
    }
}
