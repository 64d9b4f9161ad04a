/*
 * Follows a host skill from creation to display. The user is flagged as an official host in the
 * server's login state, and the gift config is loaded the way the home page loads it. The skill
 * screen's add dialog then saves a skill named Singing. The test waits for the server to list it,
 * for the screen's RecyclerView to hold exactly one item showing it, and for the profile to show
 * it with a medal count of zero. hasText counts only visible TextViews, so hidden copies of the
 * text do not satisfy a wait.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.module.user.hostskill.AddSkillDialog;
import com.melnotia.maimai.module.user.hostskill.HostSkillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Job (host skills): a skill added with a gift from the loaded gift list is saved, listed on the
 * skill screen and shown on the profile's skill card (an official host's), with its medal count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HostSkillJobTest {

    @Test
    public void anAddedSkillIsListedAndShownOnTheProfile() {
        State.User me = Backend.shared().state.createUser("Singer");
        // Setting officialHost before login makes the profile carry the skill card that the last
        // check looks for.
        Backend.shared().state.feature(LoginEndpoints.LoginState.class).account(me.uid).officialHost = true;
        loggedInAs(me);
        // what the home page does for a logged-in user: the gift config loads
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        // The gift config must be loaded before the add dialog opens; this waits until the
        // normal-user gift list is non-empty.
        waitFor(() -> !GiftManager.getNormalUserGifts().isEmpty());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), HostSkillActivity.class).putExtra("uid", me.uid);
        HostSkillActivity screen = Robolectric.buildActivity(HostSkillActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_add).performClick();
        idle();
        AddSkillDialog dialog = null;
        // The dialog is found by type among the skill screen's fragments. If several match, the
        // last one wins; if none matches, the next line throws a NullPointerException.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddSkillDialog) {
                dialog = (AddSkillDialog) f;
            }
        }
        ((EditText) dialog.getView().findViewById(R.id.et_skill_name)).setText("Singing");
        dialog.getView().findViewById(R.id.btn_add).performClick();
        // Polls the server rather than the UI, so the dialog is dismissed only after the save is
        // stored.
        waitFor(() -> Steps.getQuietly(me, "/activity/host/skills?uid=" + me.uid).contains("Singing"));
        dialog.dismiss();
        RecyclerView list = screen.findViewById(R.id.talent_recyclerView);
        // Requires exactly one item, so a duplicated entry makes this wait time out.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && hasText(list, "Singing"));

        // an official host's profile carries the skill card
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class,
                new Intent().putExtra(UserZoneActivity.EXTRA_USER_ZONE_UID, me.uid)).setup().get();
        waitFor(() -> hasText(zone.getWindow().getDecorView(), "Singing"));
        // No medals were set up for this account, so the card must read zero.
        assertEquals("0 medals activated", ((TextView) zone.findViewById(R.id.tv_badge_nums)).getText().toString());
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches text that contains the search string, ignoring case. isShown
     * further requires the view and all its ancestors to be visible.
     */
    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && v.isShown()) {
                return true;
            }
        }
        return false;
    }
}
