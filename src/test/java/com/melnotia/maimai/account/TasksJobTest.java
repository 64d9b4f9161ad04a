/*
 * Checks the daily task reward. A user follows another through a direct POST to the relation
 * endpoint, which counts as today's task. The task screen's go button is then clicked, and the
 * test waits until the server has credited the user 20 coins.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.post;
import static com.melnotia.maimai.account.Steps.waitFor;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.task.UserTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tasks: the daily task list shows a finished task, and taking its reward pays the coins
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class TasksJobTest {

    @Test
    public void aFinishedDailyTaskPaysItsReward() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Task Doer");
        State.User star = state.createUser("Task Star");
        // following someone is today's daily task
        post(me, "/user/relation/update", "{\"uid\":" + me.uid + ",\"type\":3,\"addIds\":[" + star.uid + "],\"delIds\":[]}");
        loggedInAs(me);
        // Read after the follow and before the screen opens, so the wait below measures only the
        // reward.
        long coins = me.coins;

        UserTaskActivity screen = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
        // findViewById returns the first task_go, so this clicks the first row's button once the
        // list has one.
        waitFor(() -> screen.findViewById(R.id.task_go) != null);
        screen.findViewById(R.id.task_go).performClick();

        // The wait spins the main looper until the backend's user object is credited; 20 is the
        // reward this task is expected to pay.
        waitFor(() -> me.coins == coins + 20);
    }
}
