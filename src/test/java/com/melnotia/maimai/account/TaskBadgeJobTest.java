package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.MeTabJobTest.openMeTab;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.post;
import static com.melnotia.maimai.account.Steps.waitFor;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.main.MainContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The task badge: a task reward waiting shows as a count on the Me tab until it is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class TaskBadgeJobTest {

    @Test
    public void aTaskRewardWaitingShowsOnTheMeTabUntilTaken() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Badge Owner");
        State.User star = state.createUser("Badge Star");
        // following someone is today's daily task: its reward waits
        post(me, "/user/relation/update", "{\"uid\":" + me.uid + ",\"type\":3,\"addIds\":[" + star.uid + "],\"delIds\":[]}");
        loggedInAs(me);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        MainContainerFragment container = openMeTab(controller);
        ViewGroup bar = container.getView().findViewById(R.id.main_bottom_bar);
        TextView badge = bar.getChildAt(3).findViewById(R.id.bottom_nav_num_tip);
        waitFor(() -> badge.isShown() && "1".contentEquals(badge.getText()));

        // the reward taken on the task screen, the Me page shows again
        post(me, "/wallet/task/finish", "{\"taskId\":1}");
        controller.pause().resume();
        waitFor(() -> !badge.isShown());
    }
}
