package com.melnotia.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.module.main.MainFragment;
import com.melnotia.maimai.module.main.home2.HomeChatAdapter;
import com.melnotia.maimai.module.main.home2.HomeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 4: the home tab's room list shows the rooms the stand-in has, busiest group first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HomeFeedTest {

    @Test
    public void homeListShowsTheStandInsRooms() throws Exception {
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(701, 701, "Evening talk", "TR", 12);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        MainFragment home = new MainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home, "home").commitNow();

        RecyclerView list = null;
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = home.getView().findViewById(R.id.rcv_home);
            if (list != null && list.getAdapter() instanceof HomeChatAdapter) {
                for (HomeItem item : ((HomeChatAdapter) list.getAdapter()).getData()) {
                    shown |= item.getHomeInfo() != null && item.getHomeInfo().roomId == 701;
                }
            }
        }
        assertTrue("room 701 in the home list", shown);
    }
}
