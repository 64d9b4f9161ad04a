/*
 * Seeds two rooms in the backend's HomeState and logs a user in. It then opens the home page,
 * clicks the explore title and polls the country list until it reads EG then TR.
 */
package com.melnotia.home;

import static com.melnotia.launch.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.home.HomeCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Explore: the explore page of the home tab lists the countries of the stand-in's rooms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ExploreTabTest {

    @Test
    public void exploreListsTheRoomsCountries() throws Exception {
        HomeEndpoints.HomeState rooms = Backend.shared().state.feature(HomeEndpoints.HomeState.class);
        // EG's room has 30 in the last argument and TR's has 12; the expected order, EG first,
        // follows the larger value.
        rooms.addRoom(701, 701, "Evening talk", "TR", 12);
        rooms.addRoom(702, 702, "Tea time", "EG", 30);
        // what a login leaves behind
        State.User user = Backend.shared().state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View title = withText(home.findViewById(R.id.main_indicator), home.getString(R.string.explore));
        assertNotNull(title);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page index 1 of main_viewpager is the explore page that the title click selects.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.main_viewpager)).getCurrentItem());

        String codes = "";
        // At most 100 rounds of 50 ms, about 5 s. Each round sleeps in real time for work off the
        // main thread, then advances the looper so that posted UI updates run.
        for (int i = 0; i < 100 && !codes.equals("EG TR "); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView countries = home.findViewById(R.id.rcv_explore_country);
            // Reset each round so the string holds only the current list, with each code followed
            // by a space, as in "EG TR ".
            codes = "";
            for (Object c : ((BaseQuickAdapter<?, ?>) countries.getAdapter()).getData()) {
                codes += ((HomeCountry) c).countryCode + " ";
            }
        }
        assertEquals("EG TR ", codes);
    }
}
