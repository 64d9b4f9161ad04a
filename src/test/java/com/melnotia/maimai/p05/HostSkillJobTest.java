package com.melnotia.maimai.p05;

import static com.melnotia.maimai.p05.Steps.idle;
import static com.melnotia.maimai.p05.Steps.loggedInAs;
import static com.melnotia.maimai.p05.Steps.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.user.UserSkillFragment;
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
 * skill screen and shown on the profile's skill card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class HostSkillJobTest {

    @Test
    public void anAddedSkillIsListedAndShownOnTheProfile() {
        State.User me = Backend.shared().state.createUser("Singer");
        loggedInAs(me);
        // what the home page does for a logged-in user: the gift config loads
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        waitFor(() -> !GiftManager.getNormalUserGifts().isEmpty());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), HostSkillActivity.class).putExtra("uid", me.uid);
        HostSkillActivity screen = Robolectric.buildActivity(HostSkillActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_add).performClick();
        idle();
        AddSkillDialog dialog = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddSkillDialog) {
                dialog = (AddSkillDialog) f;
            }
        }
        ((EditText) dialog.getView().findViewById(R.id.et_skill_name)).setText("Singing");
        dialog.getView().findViewById(R.id.btn_add).performClick();
        waitFor(() -> Steps.getQuietly(me, "/activity/host/skills?uid=" + me.uid).contains("Singing"));
        dialog.dismiss();
        RecyclerView list = screen.findViewById(R.id.talent_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && hasText(list, "Singing"));

        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSkillFragment card = new UserSkillFragment();
        card.setArguments(UserSkillFragment.Companion.getBundle(me.uid));
        profile.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        waitFor(() -> card.getView() != null && hasText(card.getView(), "Singing"));
    }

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
