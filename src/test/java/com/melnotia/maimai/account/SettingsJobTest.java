/*
 * Checks the aristocrat-only settings. A user is given aristocracy level 5 in the backend's login
 * state and signed in, so the app holds that user's info. The settings screen waits until both
 * switches show, then turns each on and waits for its state. Finally the settings are read back
 * from the server as another client would, to confirm both flags were stored.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.waitFor;
import static org.junit.Assert.assertTrue;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.ui.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job (settings of an aristocrat): the colourful name and rank stealth switches turn on for a user
 * of a high enough aristocracy level, and the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SettingsJobTest {

    @Test
    public void anAristocratTurnsOnTheColourfulNameAndRankStealth() throws Exception {
        State.User me = Backend.shared().state.createUser("Noble");
        // Set before signing in, so the user info the login fetches already carries the level.
        Backend.shared().state.feature(LoginEndpoints.LoginState.class).account(me.uid).aristocracyLevel = 5;
        Steps.signedIn(me);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingItemView colourfulName = screen.findViewById(R.id.setting_colorful_name);
        SettingItemView rankStealth = screen.findViewById(R.id.setting_rank_stealth);
        waitFor(() -> colourfulName.getSwitchButton().isShown() && rankStealth.getSwitchButton().isShown());
        colourfulName.getSwitchButton().performClick();
        // Waiting until the switch reports on before clicking the next one keeps the two changes
        // in order.
        waitFor(colourfulName::getSwitch);
        rankStealth.getSwitchButton().performClick();
        waitFor(rankStealth::getSwitch);

        // A plain GET with the user's token, made outside the app, so the JSON shows what the
        // server kept. It is also the assertion message if either flag is missing.
        String kept = Steps.get(me, "/user/setting/getConfig");
        assertTrue(kept, kept.contains("\"showNickColor\":true") && kept.contains("\"rankHide\":true"));
    }
}
