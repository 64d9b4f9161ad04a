/*
 * Prepares a popup and clears rewardPercents in the backend's HomeState, then logs a user in. It
 * switches the home pager to explore and back, closes the popup dialog and confirms the daily
 * sign-in. Dialogs are found by fragment tag through dialog, and each wait rechecks the tag
 * because the fragment may not exist yet.
 */
package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.launch.AppStart;
import com.melnotia.launch.Views;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launch popups and the daily sign-in at home. With no reward on offer, the start goes
 * on to the stand-in's popup activities and, once the popup is closed, the daily sign-in, which
 * pays the day's coins; they reach the room list page also after it was left for explore and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LaunchPopupTest {

    @Test
    public void popupThenDailySignInShowAfterAPageSwitch() throws Exception {
        HomeEndpoints.HomeState home = Backend.shared().state.feature(HomeEndpoints.HomeState.class);
        // An empty rewardPercents is the no-reward case, so the start moves on to the popups.
        home.rewardPercents.clear();
        JsonObject popup = new JsonObject();
        popup.addProperty("content", "Spring festival tonight");
        popup.addProperty("jumpType", 0);
        // The popup has jumpType 0 and only content; the test closes it rather than following it.
        home.popups.add(popup);
        State.User user = Backend.shared().state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);
        AppStart.grantPermissions();

        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.main_viewpager);
        pages.setCurrentItem(1);
        // Page 1, then back to 0: the popups must still reach the room list after this switch.
        pages.setCurrentItem(0);

        waitFor(() -> dialog(activity, "PopupActDialog") != null && dialog(activity, "PopupActDialog").getView() != null
                && Views.withText(dialog(activity, "PopupActDialog").getView(), "Spring festival tonight") != null);
        // The cancel id comes from the kitolite module's R, not the app's.
        dialog(activity, "PopupActDialog").getView().findViewById(com.melnotia.kitolite.R.id.cancel).performClick();

        waitFor(() -> dialog(activity, "SignTaskDialog") != null && dialog(activity, "SignTaskDialog").getView() != null);
        // Read once the sign-in dialog is shown, so only the sign-in's payment counts.
        long before = user.coins;
        dialog(activity, "SignTaskDialog").getView().findViewById(R.id.task_daily_confirm).performClick();
        waitFor(() -> dialog(activity, "SignTaskRewardDialog") != null);
        // Checks only that the coins rose, not by how many.
        assertEquals(true, user.coins > before);
    }

    /**
     * Returns null when no fragment has the tag; a fragment under that tag that is not a
     * DialogFragment would throw on the cast.
     */
    private static DialogFragment dialog(HomePageActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
