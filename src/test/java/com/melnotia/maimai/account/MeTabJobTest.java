/*
 * Prepares a user with one fan and the official-host flag, logs in, and hosts
 * MainContainerFragment in a plain FragmentActivity with the bottom bar's Me tab tapped. The
 * MineFragment under the personal tab's tag must show the account's name and a fan count of 1 from
 * the server. Its settings entry must start SettingsActivity and, once visible, its skills entry
 * must start HostSkillActivity. openMeTab is package-visible so other tests can reach the Me page
 * the same way.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.post;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForStart;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.main.MainContainerFragment;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.module.user.hostskill.HostSkillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Me tab and settings: the bottom bar's Me page shows the account's name and fan count from the server,
 * its settings entry opens the settings screen, and an official host's skills entry the skill screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class MeTabJobTest {

    @Test
    public void theMePageShowsTheAccountAndOpensSettings() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Me Tab Owner");
        State.User fan = state.createUser("Tab Fan");
        // Posting as the fan before login gives the owner exactly one follower, so the fan counter
        // must read "1".
        post(fan, "/user/relation/update", "{\"uid\":" + fan.uid + ",\"type\":3,\"addIds\":[" + me.uid + "],\"delIds\":[]}");
        // The account is made an official host, on which the test's final check of the skills
        // entry relies.
        state.feature(LoginEndpoints.LoginState.class).account(me.uid).officialHost = true;
        loggedInAs(me);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        MainContainerFragment container = openMeTab(controller);
        FragmentActivity host = controller.get();
        // The Me page is looked up by the tab's tag in the container's child fragment manager; the
        // instanceof check fails if the tag holds anything else.
        Fragment mine = container.getChildFragmentManager().findFragmentByTag(BottomTab.PersonalTab.tag);
        assertTrue(mine instanceof MineFragment);

        TextView name = mine.getView().findViewById(R.id.mine_name_tv);
        TextView fans = mine.getView().findViewById(R.id.mine_fan_tv);
        // Name and fan count both come from the server, so the test polls until both match at
        // once.
        waitFor(() -> "Me Tab Owner".contentEquals(name.getText()) && "1".contentEquals(fans.getText()));

        mine.getView().findViewById(R.id.mine_setting).performClick();
        waitForStart(host, SettingsActivity.class);
        // an official host's skills entry
        waitFor(() -> mine.getView().findViewById(R.id.mine_talent).isShown());
        mine.getView().findViewById(R.id.mine_talent).performClick();
        waitForStart(host, HostSkillActivity.class);
    }

    /** The home tabs in a host, the bottom bar's Me tab tapped. */
    static MainContainerFragment openMeTab(ActivityController<FragmentActivity> controller) {
        // The theme is set on the activity before setup creates it, so it applies when the
        // fragments' layouts are inflated.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        MainContainerFragment container = MainContainerFragment.newInstance(0);
        // commitNow adds the container synchronously, so its view exists when idle and the bar
        // lookup run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container, "main").commitNow();
        idle();
        ViewGroup bar = container.getView().findViewById(R.id.main_bottom_bar);
        // Child 3 of the bottom bar is taken as the Me tab; reordering the bar's children would
        // change which tab this taps.
        bar.getChildAt(3).performClick();
        idle();
        return container;
    }
}
