package com.melnotia.maimai.p06;

import static com.melnotia.maimai.p06.Steps.loggedInAs;
import static com.melnotia.maimai.p06.Steps.waitFor;
import static com.melnotia.maimai.p06.Steps.withText;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.tablive.TabLiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 5 (Live tab): the tab shows the users' activities and, on its 1v1 page, the hosts taking
 * paid 1v1 chats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LiveJobTest {

    @Test
    public void theTabShowsActivitiesAndHosts() throws Exception {
        State.User host = Backend.shared().state.createUser("Host Anna");
        Steps.post(host, "/wallet/host/uploadVoice", "{\"voiceUrl\":\"/voice/1.aac\",\"voiceDuration\":5}");
        Steps.post(host, "/room/chat/single/updateOrderSwitch", "{\"orderSwitch\":true}");
        Steps.post(host, "/room/host/activity/publish", "{\"topicId\":2,\"description\":\"Sing with me tonight\"}");
        State.User me = Backend.shared().state.createUser("Me");
        loggedInAs(me);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabLiveFragment(), "live").commitNow();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> withText(root, "Host Anna") != null);
        // the Party page, where the users' activities are
        ((ViewPager) activity.findViewById(R.id.live_viewpager)).setCurrentItem(2);
        waitFor(() -> withText(root, "Sing with me tonight") != null);
    }
}
